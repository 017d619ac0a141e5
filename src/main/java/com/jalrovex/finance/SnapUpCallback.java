/*
 * Handler callback for SnapUpActivity that, unless the activity is stopped, stops the list refresh
 * and handles three codes. Code 1048576 toasts error text. Code 1048585 binds the first
 * ProductInfo of a list, marks data loaded, saves and shows the refresh time and opens the earn
 * calculator. Code 1048596 stores obj as a long under SP_SERVER_TIME_DELTA and updates the
 * countdown.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.Date;

final class SnapUpCallback implements Handler.Callback {

    final SnapUpActivity activity;

    SnapUpCallback(SnapUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // A stopped activity returns true, marking the message handled; every other path returns
        // false, so the Handler's handleMessage also runs.
        if (this.activity.isStopped()) {
            return true;
        }
        if (this.activity.listView != null) {
            this.activity.listView.stopRefresh();
        }
        switch (message.what) {
            case 1048576:
                if (message.obj == null) {
                    return false;
                }
                if (TextUtils.isEmpty(message.obj.toString())) {
                    this.activity.showToast(this.activity.getString(R.string.friendly_error_toast));
                    return false;
                }
                this.activity.showToast(message.obj.toString());
                return false;
            case 1048585:
                ArrayList arrayList = (ArrayList) message.obj;
                // A null or empty list is turned into a 1048576 message with a fixed text and sent
                // to activity.handler, so it is reported as an error.
                if (arrayList == null || arrayList.size() <= 0) {
                    Message errorMessage = Message.obtain();
                    errorMessage.what = 1048576;
                    errorMessage.obj = "读取到空数据！";
                    this.activity.handler.sendMessage(errorMessage);
                    return false;
                }
                // Only the first element is used, and it must be a ProductInfo, otherwise the cast
                // throws.
                this.activity.productData = (ProductInfo) arrayList.get(0);
                this.activity.bindProductData(this.activity.productData);
                this.activity.dataLoaded = true;
                // The same formatted time is saved under SnapUpActivityUpdate and shown as the
                // list's refresh time.
                String updateTime = this.activity.dateFormat.format(new Date());
                this.activity.appPreferences.edit().putString("SnapUpActivityUpdate", updateTime).commit();
                this.activity.listView.setRefreshTime(updateTime);
                this.activity.showEarnCalculator();
                return false;
            case 1048596:
                // obj must hold a long in decimal text; Long.parseLong throws otherwise, and a
                // null obj throws on toString.
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putLong("SP_SERVER_TIME_DELTA", Long.parseLong(message.obj.toString())).commit();
                this.activity.updateCountDown();
                return false;
            default:
                return false;
        }
    }
}
