/*
 * Reacts to the login outcome on LoginActivity. On success it empties the stored user info and
 * then saves only the logged-in phone. It sends two refresh broadcasts and starts a StartRequest
 * unless one is already updating. It then either opens LianDongChargeActivity (when arg1 is 1) or
 * opens the lock-password and charge screens as needed, and finishes in both branches. On failure
 * it hides progress and shows the message text or a fallback.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.StartRequest;
import com.jalrovex.ui.RegActivityPop;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

final class LoginActivityHandler extends Handler {

    /**
     * The screen whose phone, lockType and fromExtra fields steer the success path.
     */
    final LoginActivity loginActivity;

    LoginActivityHandler(LoginActivity loginActivity) {
        super();

        this.loginActivity = loginActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1048583:
                loginActivity.hideProgress();
                Log.v("LoginActivity", "MSG_ACCIVE");

                // 成功
                AppConfig.getInstance(loginActivity).clearUserInfo();
                AppConfig.getInstance(loginActivity)
                        .setUserPhone(loginActivity.phone);

                loginActivity.showToast(loginActivity
                        .getString(R.string.login_success));
                // Both broadcasts go out before any navigation or finish, so receivers registered
                // for these actions hear of the login even though this screen closes.
                loginActivity.sendBroadcast(new Intent(
                        "com.jinding.USERINFO_REFRESH_BCAST"));
                loginActivity.sendBroadcast(new Intent(
                        "com.jinding.PROPERTY_REFRESH_BCAST"));
                // 开始获取公共参数
                if (!StartRequest.isUpdating()) {
                    // The isUpdating guard keeps a second StartRequest from starting while one is
                    // running. The Handler passed in is a plain Handler with no override.
                    StartRequest req = new StartRequest(loginActivity,
                            new Handler());
                    req.start();
                }

                // arg1 为 1 时跳转到绑卡充值界面
                if (msg.arg1 == 1) {
                    // This toast appears only when the login came from the registration flow. The
                    // charge screen opens either way.
                    if (RegActivityPop.isFromRegActivity(loginActivity)) {
                        loginActivity.showToast("完成身份绑定可以激活红包");
                    }
                    Intent intent = new Intent(loginActivity,
                            LianDongChargeActivity.class);
                    // The intent is marked by RegActivityPop before it starts. finish() right
                    // after removes the login screen from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RegActivityPop.setFromRegActivity(intent);
                    loginActivity.startActivity(intent);
                    loginActivity.finish();
                } else {
                    // 没有锁定密码或锁定类型为 2 时显示锁定界面
                    boolean hasLockPwd = !TextUtils.isEmpty(AppUtils.getLockPassword(
                            loginActivity, loginActivity.phone));
                    // For example, a stored lock password with lockType 1 skips openLockPwd, while
                    // lockType 2 opens it even when a password exists. No stored password always
                    // opens it.
                    if (!hasLockPwd || 2 == loginActivity.lockType) {
                        loginActivity.openLockPwd();
                    }

                    // The charge screen opens only when the screen was opened with the extra.
                    if (loginActivity.fromExtra) {
                        loginActivity.openCharge();
                    }

                    // finish the activity
                    loginActivity.finish();
                }
                break;
            case 1048576:
                loginActivity.hideProgress();

                // 失败
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        loginActivity.showToast(msg.obj.toString());
                    } else {
                        loginActivity.showToast(loginActivity
                                .getString(R.string.friendly_error_toast));
                    }
                }
                break;
            default:
                break;
        }
    }
}
