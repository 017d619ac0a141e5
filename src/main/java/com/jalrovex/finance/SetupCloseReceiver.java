package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver of every step of the pay-password chain: closes the chain, sends a mismatched
 * repeat back to the new-password step, and closes a first setup once a password is known to be set.
 */
final class SetupCloseReceiver extends BroadcastReceiver {

    final SetupPayPwdActivity activity;

    SetupCloseReceiver(SetupPayPwdActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the main thread for each broadcast; actions other than the three constants are
     * ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SetupPayPwdActivity.ACTION_CLOSE_SELF.equals(action)) {
            activity.finish();
        } else if (SetupPayPwdActivity.ACTION_REINPUT_NEW_PWD.equals(action)) {
            // The repeat step closes itself, so the user is back on the new-password step
            // underneath, which clears its own input.
            if (activity.showType == SetupPayPwdActivity.ShowType.reNewPwd) {
                activity.finish();
            } else if (activity.showType == SetupPayPwdActivity.ShowType.newPwd) {
                activity.pwdInput.setText("");
            }
        } else if (SetupPayPwdActivity.ACTION_PAY_PWD_SET.equals(action)) {
            // Only a first setup closes here; other modes keep their screen open.
            if (activity.setupType == SetupPayPwdActivity.PayPwdMode.newSet) {
                activity.finish();
            }
        }
    }
}
