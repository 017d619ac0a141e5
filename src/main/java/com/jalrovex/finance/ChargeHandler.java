package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.BankCard;
import com.jalrovex.financemaster.R;

/**
 * Answers of the card's bank lookup and of the bind request. A lookup that arrives while a submit
 * waits for it (pendingCardQuery) submits again; a sent bind code opens the code step.
 */
final class ChargeHandler extends Handler {

    final ChargeWithBindingActivity activity;

    ChargeHandler(ChargeWithBindingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Answers that arrive after the screen closed are dropped before any view is touched.
        if (activity.isFinishing()) {
            return;
        }
        // The spaces added by the grouping are removed, so lastCardNumber and
        // unsupportedCardNumber hold digits only.
        String cardNum = activity.bankCardInput.getText().toString().replace(" ", "").trim();
        switch (msg.what) {
            case 1048583: {
                // the bank of the card number
                BankCard card = (BankCard) msg.obj;
                activity.lastCardNumber = cardNum;
                // An unsupported card is not rejected here. Its number and error text are kept,
                // and its bank is still applied below.
                if (!card.isSupport()) {
                    activity.unsupportedCardNumber = cardNum;
                    activity.cardErrorMessage = "暂不支持" + card.getBankName() + "的银行卡";
                } else {
                    // A supported card clears the mark left by an earlier unsupported number.
                    activity.unsupportedCardNumber = null;
                }
                activity.bankLookupState = 1;
                activity.bankOrgName = card.getBankName();
                ChargeWithBindingActivity.applyBankCard(activity, card);
                activity.updateNextStepButton();
                // A submit that was waiting for the bank goes on now. The flag is cleared first,
                // so submit does not find itself still waiting.
                if (activity.pendingCardQuery) {
                    ChargeWithBindingActivity.clearPendingCardQuery(activity);
                    activity.submit();
                }
                break;
            }
            case 1048577:
                // the lookup did not recognise the card: the bank is picked by hand
                activity.lastCardNumber = cardNum;
                activity.bankLookupState = 0;
                activity.bankOrgName = null;
                // Only a waiting submit gets a toast. A lookup run on its own fails silently.
                if (activity.pendingCardQuery) {
                    ChargeWithBindingActivity.clearPendingCardQuery(activity);
                    activity.hideProgress();
                    activity.showToast(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())
                            ? msg.obj.toString() : "未能识别该卡所在的开户行，请选择银行名称!");
                }
                break;
            case 1048594: {
                // the bind code was sent to the bank's phone
                activity.hideProgress();
                BankCard card = activity.bankCardInfo;
                Intent intent = new Intent(activity, RegisterConfirmActivity.class);
                // The code screen reads its mode from the ordinal, so the order of RegisterType's
                // constants must not change.
                intent.putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.RegisterType.addBankCard.ordinal());
                intent.putExtra("REG_PHONE_NUM", card.getPhone());
                intent.putExtra("ADD_BANK_CHANNEL", card.getPayChannel());
                intent.putExtra("ADD_BANK_REQUEST_NO", (String) msg.obj);
                // The whole card goes along under ADD_BANK_RESEND_DATA.
                intent.putExtra("ADD_BANK_RESEND_DATA", card);
                activity.startActivity(intent);
                // Finished, so back from the code step does not return to this form.
                activity.finish();
                break;
            }
            case 1048576:
                activity.hideProgress();
                // An error also ends any wait for the lookup, so the next submit does not resume
                // on a later answer.
                ChargeWithBindingActivity.clearPendingCardQuery(activity);
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    activity.showToast(msg.obj.toString());
                } else {
                    activity.showToast(activity.getString(R.string.friendly_error_toast));
                }
                break;
            case 10000:
                activity.hideProgress();
                activity.showToast(String.valueOf(msg.obj));
                break;
            default:
                break;
        }
    }
}
