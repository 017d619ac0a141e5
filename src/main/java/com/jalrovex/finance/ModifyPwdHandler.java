/*
 * Turns password-change results into UI on ModifyPwdActivity. Either of two success codes shows
 * the success text, hides loading and calls onPwdModified. The error code hides loading and shows
 * the message or a fallback.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.financemaster.R;

final class ModifyPwdHandler extends Handler {

    final ModifyPwdActivity modifyPwdActivity;

    ModifyPwdHandler(ModifyPwdActivity modifyPwdActivity) {
        super();

        this.modifyPwdActivity = modifyPwdActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // 1048580 has no body and falls through, so both codes run the same success steps.
            case 1048580:
            case 1048581:
                Log.v("ModifyPwdActivity", "pwd modify success!");

                // 成功
                modifyPwdActivity.showToast(modifyPwdActivity
                        .getString(R.string.settings_pwd_modifysucc));
                modifyPwdActivity.hideLoading();

                // onPwdModified runs last, after the toast is queued and loading is hidden.
                modifyPwdActivity.onPwdModified();
                break;
            case 1048576:
                modifyPwdActivity.hideLoading();

                // A null obj hides loading but shows no toast. An empty text uses
                // friendly_error_toast.
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        modifyPwdActivity.showToast(msg.obj.toString());
                    } else {
                        modifyPwdActivity.showToast(modifyPwdActivity.getString(R.string.friendly_error_toast));
                    }
                }
                break;
            default:
                break;
        }
    }
}
