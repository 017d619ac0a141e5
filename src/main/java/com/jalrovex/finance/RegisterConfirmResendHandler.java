package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

/**
 * Answers of ResendBindCodeRequest: a new binding code was sent under a new request number, which
 * the confirm step must send; or the error to show.
 */
final class RegisterConfirmResendHandler extends Handler {
    final RegisterConfirmActivity activity;

    RegisterConfirmResendHandler(RegisterConfirmActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Answers that arrive after the screen stopped are dropped.
        if (activity.isStopped()) {
            return;
        }
        switch (msg.what) {
            case 1048583:
                // Without a new number the old requestNo stays, and the toast still reports the
                // code as sent.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    activity.requestNo = msg.obj.toString();
                }
                activity.showToast("验证码已发送");
                break;
            case 1048576:
                activity.hideProgress();
                // The server's message is shown if there is one, else the generic error.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    activity.showToast(msg.obj.toString());
                } else {
                    activity.showToast(activity.getString(R.string.friendly_error_toast));
                }
                break;
            default:
                break;
        }
    }
}
