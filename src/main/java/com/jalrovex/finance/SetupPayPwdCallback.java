/*
 * Handler callback for SetupPayPwdActivity. While the activity is not finishing, every message
 * first dismisses progress. Code 1048576 toasts obj's text, or a generic error when obj is null or
 * empty. Code 1048581 calls onSetupSuccess when arg1 is 0, 1 or 3. It always returns true, so the
 * Handler's own handleMessage never runs.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.financemaster.R;

final class SetupPayPwdCallback implements Handler.Callback {

    final SetupPayPwdActivity activity;

    SetupPayPwdCallback(SetupPayPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // A finishing activity gets nothing, not even dismissProgress.
        if (!this.activity.isFinishing()) {
            this.activity.dismissProgress();
            switch (message.what) {
                case 1048576:
                    if (message.obj == null || TextUtils.isEmpty(message.obj.toString())) {
                        this.activity.showToast(this.activity.getString(R.string.friendly_error_toast));
                    } else {
                        this.activity.showToast(message.obj.toString());
                    }
                    break;
                case 1048581:
                    SetupPayPwdActivity.PayPwdMode mode;
                    // arg1 selects the mode; any other value, for example 2, is logged as
                    // unsupported and returns before onSetupSuccess.
                    switch (message.arg1) {
                        case 0:
                            mode = SetupPayPwdActivity.PayPwdMode.newSet;
                            break;
                        case 1:
                            mode = SetupPayPwdActivity.PayPwdMode.reset;
                            break;
                        case 3:
                            mode = SetupPayPwdActivity.PayPwdMode.forget;
                            break;
                        default:
                            Log.e("SetupPayPwdActivity", "unSupport type ->" + message.arg1);
                            return true;
                    }
                    if (message.obj != null) {
                        message.obj.toString();
                    }
                    this.activity.onSetupSuccess();
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
