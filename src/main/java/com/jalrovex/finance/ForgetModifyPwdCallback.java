/*
 * Handles ForgetModifyPwdActivity's request results on the main thread. A message arriving while
 * the activity is finishing is dropped; any other first dismisses the progress dialog. arg1 tells
 * which request replied: type 2 sends a verification code, type 4 leads on to SetupPayPwdActivity
 * with the entered code. On failure, type 2 re-enables the send button and the error is toasted.
 * On success, type 2 records sendTime and starts retryTask, the countdown. A third code fills the
 * code field with obj's text.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.financemaster.R;

final class ForgetModifyPwdCallback implements Handler.Callback {
    final ForgetModifyPwdActivity activity;

    ForgetModifyPwdCallback(ForgetModifyPwdActivity activity) {
        this.activity = activity;
    }

    public final boolean handleMessage(Message msg) {
        if (this.activity.isFinishing()) {
            return true;
        }
        this.activity.dismissProgress();
        int payType = msg.arg1;
        switch (msg.what) {
            case 1048576:
                // Only the send-code request disabled the button, so only it re-enables it here.
                if (payType == 2)
                    this.activity.sendCodeView.setEnabled(true);
                if (msg.obj != null) {
                    String errTips = msg.obj.toString();
                    if (TextUtils.isEmpty(errTips))
                        this.activity.showToast(this.activity
                                .getString(R.string.friendly_error_toast));
                    else {
                        this.activity.showToast(errTips);
                    }
                } else {
                    this.activity.showToast(this.activity
                            .getString(R.string.friendly_error_toast));
                }

                break;
            case 1048581:
                if (payType == 2) {
                    this.activity.sendCodeView.setKeepScreenOn(true);
                    // sendTime is the base ForgetPwdCountdownTask counts 60 seconds from;
                    // elapsedRealtime is not moved by wall-clock changes.
                    this.activity.sendTime = SystemClock
                            .elapsedRealtime();
                    this.activity.handler.post(this.activity.retryTask);
                    this.activity.showToast("验证码发送成功！");
                } else if (payType == 4) {
                    Intent intent = SetupPayPwdActivity.forgetPwdIntent(
                            this.activity, this.activity.verifyCode);
                    this.activity.startActivity(intent);
                } else {
                    Log.e("ForgetModifyPwdActivity", "unSupport type!!!!!");
                }
                break;
            case 1048584:
                if (msg.obj != null) {
                    String code = msg.obj.toString();
                    activity.verifyCodeEdit.setText(code);
                }

        }

        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // runs for them.
        return true;
    }
}
