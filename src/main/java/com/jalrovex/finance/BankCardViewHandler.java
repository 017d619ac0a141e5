/*
 * Sends bank card load results back to BankCardViewActivity on the thread whose looper this
 * handler was created on. Each of the two known message codes hides the progress indicator first.
 * Messages that arrive while the activity is finishing are dropped.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrovex.data.BankCard;
import com.jalrovex.util.AppUtils;

final class BankCardViewHandler extends Handler {

    /**
     * The screen that every handled message updates. It is held for as long as the handler lives.
     */
    final BankCardViewActivity bankCardViewActivity;

    BankCardViewHandler(BankCardViewActivity bankCardViewActivity) {
        super();

        this.bankCardViewActivity = bankCardViewActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Skips all UI work on a screen that is closing, so a late result never touches a
        // finishing activity.
        if (bankCardViewActivity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            case 1048576:
                bankCardViewActivity.hideProgress();
                AppUtils.showToast(bankCardViewActivity, "粗错了：" + msg.obj);
                break;
            case 1048583:
                bankCardViewActivity.hideProgress();
                // A null obj fails at toString, and a wrong obj type fails at the cast. Both
                // cases, and any failure in displayBankCard, are caught and only logged, so
                // nothing is shown and the progress stays hidden.
                try {
                    BankCard bankCard = (BankCard) msg.obj;
                    Log.v("BankCardViewActivity", bankCard.toString());
                    BankCardViewActivity.displayBankCard(bankCardViewActivity, bankCard);
                } catch (Exception e) {
                    Log.e("BankCardViewActivity", e.toString());
                }
                break;
            default:
                break;
        }

    }
}
