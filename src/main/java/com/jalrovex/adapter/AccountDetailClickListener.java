/*
 * Opens the investment detail screen for an account record and passes it the memo segment that
 * follows the first "|". For memo "abc|42" the id is "42"; a null memo or one without "|" throws
 * inside the try, and the click only logs.
 */
package com.jalrovex.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.finance.InvestDetailActivity;

final class AccountDetailClickListener implements View.OnClickListener {
	final AccountDetailAdapter adapter;
    final AccountDetail record;

    AccountDetailClickListener(AccountDetailAdapter adapter,
                               AccountDetail record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        // 查看详情：取出"|"之后的部分传给详情页
        try {
            String[] parts = record.getMemo().split("\\|");
            Intent intent = InvestDetailActivity.createIntent(adapter.context,
                    parts[1]);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            Log.d("AccountDetailAdapter", "do nothing");
        }
    }
}
