/*
 * Handler callback for ShouyiListActivity that does nothing once the activity is stopped.
 * Otherwise it toasts error text for 1048576, passes obj to showIncome for 1048585, and dismisses
 * progress for every code. Returning false lets the Handler's own handleMessage run as well.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.EarnDetail;
import com.jalrovex.financemaster.R;

final class ShouyiListCallback implements Handler.Callback {

    final ShouyiListActivity activity;

    ShouyiListCallback(ShouyiListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // When the activity is stopped, dismissProgress is skipped as well, so the progress
        // display stays.
        if (!this.activity.isStopped()) {
            switch (message.what) {
                case 1048576:
                    // A null obj shows no toast; an empty text shows the generic error.
                    if (message.obj != null) {
                        if (TextUtils.isEmpty(message.obj.toString())) {
                            this.activity.showToast(this.activity.getString(R.string.friendly_error_toast));
                        } else {
                            this.activity.showToast(message.obj.toString());
                        }
                    }
                    this.activity.dismissProgress();
                    return false;
                case 1048585:
                    // obj must be an EarnDetail or null, otherwise the cast throws.
                    this.activity.showIncome((EarnDetail) message.obj);
                    this.activity.dismissProgress();
                    return false;
                default:
                    this.activity.dismissProgress();
                    return false;
            }
        }
        return false;
    }
}
