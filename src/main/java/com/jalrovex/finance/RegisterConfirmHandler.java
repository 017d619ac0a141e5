/*
 * Runs the registration-confirm screen's message flow while the activity is not stopped. It hides
 * progress for request results and counts the resend button down on each tick. It fills an
 * incoming code into the input and finishes and navigates on two results. On registration success
 * it stores the guide data, clears user info, calls the success hook, opens the register guide and
 * finishes. Another result shows a tip dialog.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.CouponList;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

final class RegisterConfirmHandler extends Handler {

    /**
     * The activity holding countdown, sendCodeView and guideData, which this handler reads and
     * changes.
     */
    final RegisterConfirmActivity registerConfirmActivity;

    RegisterConfirmHandler(RegisterConfirmActivity registerConfirmActivity) {
        super();

        this.registerConfirmActivity = registerConfirmActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (registerConfirmActivity.isStopped()) {
            return;
        }

        switch (msg.what) {
            case 1048583:
                // SendYzmRequest's "code sent": the countdown already runs since the tap.
                registerConfirmActivity.hideProgress();
                break;
            case RegisterCountdownTask.MSG_TICK:
                // Each tick takes one off the countdown. At 0 or below the button text
                // reads send again, so 3 ticks from 3 ends it.
                registerConfirmActivity.countdown--;
                if (registerConfirmActivity.countdown <= 0) {
                    // 倒计时结束
                    registerConfirmActivity.sendCodeView.setText(registerConfirmActivity.getString(R.string.send_again));
                } else {
                    // For example, countdown 60 becomes 59 and the view shows 59 followed by the
                    // seconds suffix.
                    registerConfirmActivity.sendCodeView.setText(registerConfirmActivity.countdown + "秒");
                }
                // This runs on every tick, including the last, so the button state follows the new
                // countdown value.
                registerConfirmActivity.updateSendButton();
                break;
            case 1048584:
                // obj must be non-null. Surrounding whitespace is trimmed before the code is
                // filled in.
                registerConfirmActivity.fillCodeInput(msg.obj.toString().trim());
                break;
            case 1048580:
                // This code and 1048582 end the same way: progress is hidden, then
                // finishAndNavigate runs.
                registerConfirmActivity.hideProgress();
                registerConfirmActivity.finishAndNavigate();
                break;
            case 1048582:
                registerConfirmActivity.hideProgress();
                registerConfirmActivity.finishAndNavigate();
                break;
            case 1048576:
                registerConfirmActivity.hideProgress();

                // A null obj shows no toast. An empty text uses friendly_error_toast.
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        registerConfirmActivity.showToast(msg.obj.toString());
                    } else {
                        registerConfirmActivity.showToast(registerConfirmActivity.getString(R.string.friendly_error_toast));
                    }
                }
                break;
            case 1048586:
                registerConfirmActivity.hideProgress();
                registerConfirmActivity.showToast(registerConfirmActivity.getString(R.string.reg_success));
                // obj is cast to CouponList and stored before clearUserInfo, onRegisterSuccess and
                // openRegisterGuide run.
                registerConfirmActivity.guideData = (CouponList)msg.obj;

                // 注册成功后，先清除用户信息
                AppConfig.getInstance(registerConfirmActivity).clearUserInfo();
                // 注册成功的回调
                registerConfirmActivity.onRegisterSuccess();
                // 打开注册红包引导
                registerConfirmActivity.openRegisterGuide();

                // finish the activity
                registerConfirmActivity.finish();
                break;
            case 1048602:
                registerConfirmActivity.hideProgress();
                // A fixed tip text is shown in a dialog instead of a toast.
                registerConfirmActivity.showTipDialog("稍后系统将会拨打您的手机，请不要拒接。");
                break;
            default:
                break;
        }
    }
}
