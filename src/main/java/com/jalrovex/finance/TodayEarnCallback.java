/*
 * Handler callback for TodayEarnActivity. While the activity is not stopped, every message ends
 * the list refresh and dismisses progress. Code 1048576 then toasts error text, and 1048585 shows
 * three earnings strings and records the refresh time. It returns false in every case.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.financemaster.R;

import java.util.Date;
import java.util.HashMap;

final class TodayEarnCallback implements Handler.Callback {

    final TodayEarnActivity activity;

    TodayEarnCallback(TodayEarnActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (!this.activity.isStopped()) {
            this.activity.listView.stopRefresh();
            this.activity.dismissProgress();
            switch (message.what) {
                case 1048576:
                    // A null obj shows no toast; an empty text shows the generic error.
                    if (message.obj != null) {
                        if (TextUtils.isEmpty(message.obj.toString())) {
                            this.activity.showToast(this.activity.getString(R.string.friendly_error_toast));
                            break;
                        } else {
                            this.activity.showToast(message.obj.toString());
                            break;
                        }
                    }
                    break;
                case 1048585:
                    // obj must be a HashMap whose FLAG_TOTAL, FLAG_HUOQI and FLAG_DINGQI values
                    // are Strings or absent; an absent key passes null to showEarnings.
                    HashMap hashMap = (HashMap) message.obj;
                    this.activity.showEarnings((String) hashMap.get("FLAG_TOTAL"), (String) hashMap.get("FLAG_HUOQI"), (String) hashMap.get("FLAG_DINGQI"));
                    // The same formatted time goes to prefs under SP_TODAY_EARN_UPDATE and to the
                    // list as its refresh time.
                    String updateTime = this.activity.dateFormat.format(new Date());
                    this.activity.prefs.edit().putString("SP_TODAY_EARN_UPDATE", updateTime).commit();
                    this.activity.listView.setRefreshTime(updateTime);
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
