/*
 * Handles activation results on SecurityMgrActivity. Success hides progress, sends the user-info
 * and property refresh broadcasts, opens the lock-password screen and finishes. Failure hides
 * progress and toasts the message or a fallback.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.financemaster.R;

final class SecurityMgrActiveHandler extends Handler {

    /**
     * The security screen that both result paths update.
     */
    final SecurityMgrActivity securityMgrActivity;

    SecurityMgrActiveHandler(SecurityMgrActivity securityMgrActivity) {
        super();

        this.securityMgrActivity = securityMgrActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1048583:
                securityMgrActivity
                        .hideProgress();

                Log.v("SecurityMgrActivity", "MSG_ACCIVE");

                // Both broadcasts go out before openLockPwd and finish, so receivers registered
                // for these actions are told even though this screen closes.
                securityMgrActivity.sendBroadcast(new Intent(
                        "com.jinding.USERINFO_REFRESH_BCAST"));
                securityMgrActivity.sendBroadcast(new Intent(
                        "com.jinding.PROPERTY_REFRESH_BCAST"));
                securityMgrActivity
                        .openLockPwd();

                // finish the activity
                securityMgrActivity.finish();
                break;
            case 1048576:
                securityMgrActivity
                        .hideProgress();
                // A null obj shows no toast. An empty text uses friendly_error_toast.
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        securityMgrActivity.showToast(msg.obj.toString());
                    } else {
                        securityMgrActivity.showToast(securityMgrActivity.getString(R.string.friendly_error_toast));
                    }
                }
                break;
            default:
                break;
        }
    }
}
