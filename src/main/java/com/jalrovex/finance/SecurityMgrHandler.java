/*
 * Handles SecurityMgrActivity results with the same message codes as SecurityMgrActiveHandler but
 * a different success action: it opens the forgot-password screen and then hides progress. Each
 * handler must therefore receive only its own request's messages. Failure hides progress and
 * toasts the message or a fallback.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

final class SecurityMgrHandler extends Handler {

    final SecurityMgrActivity securityMgrActivity;

    SecurityMgrHandler(SecurityMgrActivity securityMgrActivity) {
        super();

        this.securityMgrActivity = securityMgrActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1048583:
                // 到修改支付密码界面
                securityMgrActivity
                        .openForgotPwd();
                // Progress is hidden after openForgotPwd has been called.
                securityMgrActivity.hideProgress();
                break;
            case 1048576:
                securityMgrActivity.hideProgress();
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
