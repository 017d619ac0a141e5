/*
 * Delivers results to the investment detail screen: once the activity has stopped, the message is
 * consumed unseen by returning true. Otherwise any open progress dialog is dismissed, code 1048576
 * shows an error toast and 1048585 hands an InvestDetail to showDetail.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.InvestDetail;
import com.jalrovex.financemaster.R;

final class InvestDetailMessageCallback implements Handler.Callback {

    final InvestDetailActivity activity;

    InvestDetailMessageCallback(InvestDetailActivity activity) {
        this.activity = activity;
    }

    public final boolean handleMessage(Message message)
    {
        if(activity.isStopped())
            return true;
        if(activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        switch(message.what)
        {
        case 1048576:
            if(message.obj != null) {
                if(TextUtils.isEmpty(message.obj.toString()))
                    activity.showToast(activity.getString(R.string.friendly_error_toast));
                else
                    activity.showToast(message.obj.toString());
            }
            break;

        case 1048585:
            activity.showDetail((InvestDetail)message.obj);
            break;

        default:
            break;
        }
        // Returning false after handling lets the Handler's own handleMessage run as well.
        return false;
    }
}
