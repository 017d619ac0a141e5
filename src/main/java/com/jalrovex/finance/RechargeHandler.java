package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.BankCard;
import com.jalrovex.data.LianDongChargeInfo;
import com.jalrovex.financemaster.R;

/**
 * Answers of the e-bat recharge screen: the bound card, the SMS code's order, the recharge.
 */
final class RechargeHandler extends Handler {

    final EBatRechargeActivity activity;

    RechargeHandler(EBatRechargeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Answers can arrive after the screen began closing. They are dropped then, progress
        // dialog included.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1048588:
                // the bound card
                hideProgress();
                activity.bankInfo = (BankCard) msg.obj;
                activity.showBankCard(activity.bankInfo.getBankName(), activity.bankInfo.getCardNumber());
                // Within this handler, only a card answer makes the main layout visible.
                activity.mainLayout.setVisibility(android.view.View.VISIBLE);
                break;
            case 1048591:
                hideProgress();
                activity.showTipDialog((String) msg.obj);
                break;
            case 1048602:
                // the code was sent; its order goes with the recharge
                activity.rechargeOrder = (LianDongChargeInfo) msg.obj;
                activity.showToast("验证码已发送");
                break;
            case 1048603:
                // A failed send stops the countdown and frees the button, so the user can ask for
                // a code again.
                activity.countDownTimer.cancel();
                activity.enableGetCode();
                activity.showTipDialog((String) msg.obj);
                break;
            case 1048581:
                hideProgress();
                // The order is used up, so the next recharge needs a new code.
                activity.rechargeOrder = null;
                activity.showTipDialog("存钱成功");
                // Both assets and user info changed, so both refresh broadcasts go out.
                activity.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
                activity.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
                break;
            case 1048576:
            case 10000:
                hideProgress();
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    activity.showTipDialog(msg.obj.toString());
                } else {
                    activity.showTipDialog(activity.getString(R.string.friendly_error_toast));
                }
                break;
            default:
                // Any other code still closes the progress dialog.
                hideProgress();
                break;
        }
    }

    private void hideProgress() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
