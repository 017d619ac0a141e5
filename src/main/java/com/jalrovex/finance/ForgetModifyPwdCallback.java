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

    ForgetModifyPwdCallback(ForgetModifyPwdActivity forgetPhoneActivity) {
        this.activity = forgetPhoneActivity;
    }

    public final boolean handleMessage(Message paramMessage) {
        if (this.activity.isFinishing()) {
            return true;
        }
        this.activity.dismissProgress();
        int ss = paramMessage.arg1;
        switch (paramMessage.what) {
            case 1048576:
                if (ss == 2)
                    this.activity.sendCodeView.setEnabled(true);
                if (paramMessage.obj != null) {
                    String errTips = paramMessage.obj.toString();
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
                if (ss == 2) {
                    this.activity.sendCodeView.setKeepScreenOn(true);
                    this.activity.sendTime = SystemClock
                            .elapsedRealtime();
                    this.activity.handler.post(this.activity.retryTask);
                    this.activity.showToast("验证码发送成功！");
                } else if (ss == 4) {
                    Intent intent = SetupPayPwdActivity.forgetPwdIntent(
                            this.activity, this.activity.verifyCode);
                    this.activity.startActivity(intent);
                } else {
                    Log.e("ForgetModifyPwdActivity", "unSupport type!!!!!");
                }
                break;
            case 1048584:
                if (paramMessage.obj != null) {
                    String descStrings = paramMessage.obj.toString();
                    activity.verifyCodeEdit.setText(descStrings);
                }

        }

        return true;
    }
}
