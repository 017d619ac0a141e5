/*
 * Routes the Huoqi screen's handler messages to its activity: every message first ends the list's
 * pull-to-refresh, then code 1048576 shows an error toast and 1048585 passes a HuoqiInfo to
 * applyData. Returning false lets the Handler's own handleMessage run after this callback as well.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.HuoqiInfo;
import com.jalrovex.financemaster.R;

final class HuoqiMessageCallback implements Handler.Callback {

    final HuoqiActivity activity;

    HuoqiMessageCallback(HuoqiActivity activity) {
        this.activity = activity;
    }

    public final boolean handleMessage(Message message)
    {
        activity.listView.stopRefresh();
        switch(message.what)
        {
        case 1048576:
            if(message.obj != null) {
                // An empty error text falls back to the generic string resource, while a null obj
                // shows no toast at all.
                if(TextUtils.isEmpty(message.obj.toString()))
                    activity.showToast(activity.getString(R.string.friendly_error_toast));
                else
                    activity.showToast(message.obj.toString());
            }
            break;

        case 1048585:
            activity.applyData((HuoqiInfo)message.obj);
            break;

        default:
            break;
        }
        return false;
    }
}
