package com.jalrovex.finance;

import android.os.CountDownTimer;

/**
 * The 60 second wait before another SMS code may be asked for.
 */
final class SmsCodeCountDownTimer extends CountDownTimer {

    final EBatRechargeActivity activity;

    SmsCodeCountDownTimer(EBatRechargeActivity activity) {
        // 60000 ms in all with a tick each 1000 ms, so the label counts down in seconds.
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division shows whole seconds, e.g. 59400 ms remaining shows 59.
        activity.getCodeButton.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
    }

    @Override
    public final void onFinish() {
        activity.enableGetCode();
    }
}
