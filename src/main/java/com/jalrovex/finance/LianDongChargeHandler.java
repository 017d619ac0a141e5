/*
 * Reacts to the results of the charge, withdraw and bank-card requests on LianDongChargeActivity.
 * Each case ends the loading state it needs and then updates the activity: it stores an order or
 * bank card, fills in the SMS code, shows a confirm dialog or success tip, or leaves for another
 * screen. Nothing is done once the activity is finishing, and the withdraw-progress and
 * charge-success cases broadcast a property refresh for other screens.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.data.BankCard;
import com.jalrovex.data.LianDongChargeInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

final class LianDongChargeHandler extends Handler
{
    final LianDongChargeActivity activity;

    LianDongChargeHandler(LianDongChargeActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if(activity.isFinishing())
            return;
        switch(message.what)
        {
        default:
            return;

        case 1048600:
            // obj must be a String array of at least three items; items 0 and 2 feed the withdraw
            // confirmation.
            String withdrawInfo[] = (String[])message.obj;
            activity.hideLoading();
            activity.showWithdrawConfirm(withdrawInfo[0], withdrawInfo[2]);
            return;

        case 1048593:
            AccountDetail accountdetail = (AccountDetail)message.obj;
            // A finished withdrawal opens the progress screen for the returned AccountDetail, asks
            // other screens to refresh the property, and closes this one.
            activity.startActivity(TikuanJingduActivity.createProgressIntent(activity, accountdetail, true));
            activity.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
            activity.finish();
            return;

        case 1048602:
            activity.hideLoading();
            activity.order = (LianDongChargeInfo)message.obj;
            return;

        case 1048603:
            activity.hideLoading();
            // A failed request cancels the running SMS countdown so that the send button can be
            // used again at once.
            activity.smsCountDown.cancel();
            activity.resetSmsButton();
            AppUtils.showToast(activity, (new StringBuilder("粗错了：")).append(message.obj).toString());
            return;

        case 1048577:
            activity.hideLoading();
            // Code -2001 in arg1 switches a withdraw back to charging and sends the user to add a
            // bank card; any other error shows obj's text.
            if(-2001 == message.arg1)
            {
                if(activity.actionType == LianDongChargeActivity.ActionType.DRAW)
                    activity.actionType = LianDongChargeActivity.ActionType.CHARGE;
                activity.showFirstChargeLayout();
                activity.goAddBank();
                return;
            } else
            {
                AppUtils.showToast(activity, (new StringBuilder("粗错了:")).append(message.obj.toString()).toString());
                return;
            }

        case 10000:
        // Token expiry shares the plain error toast here; append(Object) writes a null obj as the
        // text null.
        case 1048576:
            activity.hideLoading();
            AppUtils.showToast(activity, (new StringBuilder("粗错了：")).append(message.obj).toString());
            return;

        case 1048583:
            activity.hideLoading();
            activity.bankCard = (BankCard)message.obj;
            Log.v("LianDongChargeActivity", activity.bankCard.toString());
            activity.refreshBankView(false);
            Log.v("LianDongChargeActivity", activity.bankCard.toString());
            return;

        case 1048584:
            if(message != null)
                activity.smsCodeEdit.setText(message.obj.toString().trim());
            return;

        case 1048581:
            activity.hideLoading();
            CharSequence tip = "存钱成功";
            // Only arg1 -1000 gets the highlighted tip. The span starts where 0-3 is found, at
            // index 5, and ends 2 characters past its 3 characters, at 10, so the two characters
            // after it are coloured too.
            if(message.arg1 == -1000)
            {
                String text = "存钱成功,0-3分钟内资金即可到账,请稍后查看.若有任何疑问,可联系在线客服!";
                String minutes = "0-3";
                SpannableString spannablestring = new SpannableString(text);
                spannablestring.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_red)), text.indexOf(minutes), text.indexOf(minutes) + (minutes.length() + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tip = spannablestring;
            }
            activity.showTip(tip);
            activity.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
            return;
        }
    }
}
