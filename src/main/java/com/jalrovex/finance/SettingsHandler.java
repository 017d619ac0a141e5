/*
 * Message handler for SettingsActivity. For what 1048576 it dismisses progress and toasts obj's
 * text, or a generic error when that text is empty. For what 1048583 it runs forgotPassword and
 * then dismisses progress, and it ignores other codes.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

final class SettingsHandler extends Handler {

    final SettingsActivity activity;

    SettingsHandler(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1048576:
                this.activity.dismissProgress();
                // A null obj only dismisses progress, with no toast.
                if (message.obj != null) {
                    if (TextUtils.isEmpty(message.obj.toString())) {
                        this.activity.showToast(this.activity.getString(R.string.friendly_error_toast));
                        return;
                    } else {
                        this.activity.showToast(message.obj.toString());
                        return;
                    }
                }
                return;
            case 1048583:
                this.activity.forgotPassword();
                this.activity.dismissProgress();
                return;
            default:
                return;
        }
    }
}
