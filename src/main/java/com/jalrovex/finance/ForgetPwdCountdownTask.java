package com.jalrovex.finance;

import android.os.SystemClock;

import com.jalrovex.financemaster.R;

final class ForgetPwdCountdownTask implements Runnable {
    final ForgetModifyPwdActivity result;

    ForgetPwdCountdownTask(ForgetModifyPwdActivity forgetEmailActivity) {
        this.result = forgetEmailActivity;
    }

    public final void run() {
        int i = 60 - (int) ((SystemClock.elapsedRealtime() - result.sendTime) / 1000L);
        if (i > 0) {
            this.result.sendCodeView.setText(i + "秒");
            result.handler.postDelayed(this, 1000L);
        } else {
            this.result.sendCodeView.setText(R.string.send_again);
            this.result.sendCodeView.setEnabled(true);
        }
    }
}
