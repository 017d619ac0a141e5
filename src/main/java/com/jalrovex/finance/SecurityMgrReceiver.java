/*
 * Maps three broadcasts onto SecurityMgrActivity. A login-password change and a logout both finish
 * the screen, while a pay-password change calls onPayPwdModified. Other actions do nothing.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles password-change and logout broadcasts for the security screen and ignores null intents.
 */
final class SecurityMgrReceiver extends BroadcastReceiver {

    /**
     * The screen finished or updated by these broadcasts.
     */
    final SecurityMgrActivity securityMgrActivity;

    SecurityMgrReceiver(SecurityMgrActivity securityMgrActivity) {
        super();

        this.securityMgrActivity = securityMgrActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // getAction() is called directly here, so any intent that passes the null check must carry
        // an action.
        if (intent.getAction()
                .equals("Constants.MSG_TYPE_PWD_MODIFY_SUCS")) {
            Log.v("SecurityMgrActivity", "修改密码成功，重新登录");
            securityMgrActivity
                    .finish();
        } else if ("Constants.MSG_TYPE_PAY_PWD_MODIFY_SUCS"
                .equals(intent.getAction())) {
            // 修改支付密码成功
            securityMgrActivity.onPayPwdModified();
        } else if ("Constants.MSG_EXIT".equals(intent.getAction())) {
            // 退出登录
            securityMgrActivity.finish();
        }

    }
}
