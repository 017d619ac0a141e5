/*
 * Acts as a Handler.Callback that applies bank-list load results to BankListSelectionActivity. A
 * list message replaces the adapter data and sets the last-update key on listLayout. An error
 * message may show a toast. Both paths end the pull-to-refresh state on listLayout.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

import java.util.ArrayList;

/**
 * Loads the bank list. It returns false once finishing, leaving the message to the handler.
 */
final class BankListSelectionCallback implements Handler.Callback {

    final BankListSelectionActivity bankListSelectionActivity;

    BankListSelectionCallback(BankListSelectionActivity bankListSelectionActivity) {
        super();

        this.bankListSelectionActivity = bankListSelectionActivity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // This is never set to false. Any message that reaches the switch, known code or not, is
        // reported as consumed, so the Handler's own handleMessage does not run for it.
        boolean isConsumed = true;

        if (bankListSelectionActivity.isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case 1048585:
                // obj must be an ArrayList. Otherwise the cast throws before refreshComplete is
                // reached.
                ArrayList banks = (ArrayList) msg.obj;
                bankListSelectionActivity.adapter.updateData(banks, false);
                // 更新最后刷新时间
                bankListSelectionActivity.listLayout.setLastUpdateTimeKey("BankListSelectionActivity_update");
                bankListSelectionActivity.listLayout.refreshComplete();
                break;
            case 1048576:
                // 刷新失败
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        bankListSelectionActivity.showToast(msg.obj.toString());
                    } else {
                        bankListSelectionActivity.showToast(bankListSelectionActivity.getString(R.string.friendly_error_toast));
                    }
                }
                // This runs whether or not obj was null, so the refresh indicator stops after
                // every failure message.
                bankListSelectionActivity.listLayout.refreshComplete();
                break;
            default:
                break;
        }

        return isConsumed;
    }
}
