/*
 * Handles ForgotPasswordActivity's request results on the main thread. The failure code dismisses
 * progress and toasts obj's text, or the generic error when that text is empty, and shows nothing
 * when obj is null. The success code moves on through goToConfirmPage before dismissing progress.
 * Other codes are ignored.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

final class ForgotPasswordHandler extends Handler {
    final ForgotPasswordActivity activity;

    ForgotPasswordHandler(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1048576:
                this.activity.dismissProgress();
                if (msg.obj != null) {
                    String errTips = msg.obj.toString();
                    if (TextUtils.isEmpty(errTips))
                        this.activity.showToast(this.activity
                                .getString(R.string.friendly_error_toast));
                    else {
                        this.activity.showToast(errTips);
                    }
                }
                break;
            case 1048583:
                this.activity.goToConfirmPage();
                this.activity.dismissProgress();
                break;
        }
    }
}
