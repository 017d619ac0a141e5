/*
 * Ticks the resend countdown on the send-code button. It reschedules itself each second until 60
 * seconds after sendTime have passed, then restores the resend text and re-enables the button.
 */
package com.jalrovex.finance;

import android.os.SystemClock;

import com.jalrovex.financemaster.R;

final class ForgetPwdCountdownTask implements Runnable {
    final ForgetModifyPwdActivity activity;

    ForgetPwdCountdownTask(ForgetModifyPwdActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Integer division floors the elapsed time: 12.5 s after sendTime gives 12, so "48" shows;
        // at 60 s or later secondsLeft is 0 or less and the loop stops.
        int secondsLeft = 60 - (int) ((SystemClock.elapsedRealtime() - activity.sendTime) / 1000L);
        if (secondsLeft > 0) {
            this.activity.sendCodeView.setText(secondsLeft + "秒");
            activity.handler.postDelayed(this, 1000L);
        } else {
            this.activity.sendCodeView.setText(R.string.send_again);
            this.activity.sendCodeView.setEnabled(true);
        }
    }
}
