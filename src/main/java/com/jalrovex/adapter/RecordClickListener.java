package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.finance.TikuanJingduActivity;

/**
 * A withdrawal row: opens its progress, shown from the record itself.
 */
final class RecordClickListener implements View.OnClickListener {
	final AccountDetailAdapter adapter;
	final AccountDetail record;

	RecordClickListener(AccountDetailAdapter adapter, AccountDetail record) {
		this.adapter = adapter;
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		// The record goes in the intent by value, so later changes to the list's copy do not reach
		// the opened screen.
		adapter.context.startActivity(TikuanJingduActivity.createProgressIntent(adapter.context, record, false));
	}
}
