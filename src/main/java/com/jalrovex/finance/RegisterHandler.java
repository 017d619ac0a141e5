/*
 * Handles registration request results on RegisterActivity. Success goes to the confirm screen. An
 * error either opens showYqmFailDialog when arg1 is -1500 or shows the message or a fallback
 * toast. Progress is hidden in both cases.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

final class RegisterHandler extends Handler {

    /**
     * The registration screen this handler updates.
     */
    final RegisterActivity registerActivity;

    RegisterHandler(RegisterActivity registerActivity) {
        super();

        this.registerActivity = registerActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1048576:
                registerActivity.hideProgress();
                // 邀请码无效时弹出提示，否则提示错误信息
                if (msg.arg1 == -1500) {
                    registerActivity.showYqmFailDialog();
                } else if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        registerActivity.showToast(msg.obj.toString());
                    } else {
                        registerActivity.showToast(registerActivity.getString(R.string.friendly_error_toast));
                    }
                }
                break;
            case 1048583:
                // 去确认页面
                registerActivity.goToConfirm();
                registerActivity.hideProgress();
                break;
            default:
                break;
        }

    }
}
