/*
 * Drives the paged product list on LiquanProductActivity: 1048577 stores the PageData, 1048585
 * shows a page of products and saves the refresh time, and 1048576 shows an error and resets the
 * list and footer. The stored PageData decides both whether a page is added to the list or
 * replaces it and whether the footer stays.
 */
package com.jalrovex.finance;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.Date;

final class LiquanProductMessageCallback implements Handler.Callback {
    final LiquanProductActivity activity;

    LiquanProductMessageCallback(LiquanProductActivity activity) {
        this.activity = activity;
    }

    public final boolean handleMessage(Message message)
    {
        // Once the activity has stopped, the callback returns false, so the Handler's own
        // handleMessage still gets the message; handled messages return true.
        if(activity.isStopped())
            return false;
        switch(message.what)
        {
        case 1048576:
            if(message.obj != null) {
                if(TextUtils.isEmpty(message.obj.toString()))
                    activity.showToast(activity.getString(R.string.friendly_error_toast));
                else
                    activity.showToast(message.obj.toString());
            }
            activity.listView.stopRefresh();
            activity.footer.normal();
            break;

        case 1048585:
            ArrayList products = (ArrayList)message.obj;
            boolean append;
            // Page 1 or below replaces the list, and any later page is added to it.
            if(activity.listData.getCurrentPage() <= 1)
                append = false;
            else
                append = true;
            activity.productAdapter.updateData(products, append);
            SharedPreferences.Editor editor = activity.prefs.edit();
            // The time is written with commit and read straight back for the list header, and the
            // last value stays in prefs.
            editor.putString("FragmentProducts_update", activity.dateFormat.format(new Date())).commit();
            activity.listView.setRefreshTime(activity.prefs.getString("FragmentProducts_update", ""));
            activity.listView.stopRefresh();
            // On the last page, for example page 3 of 3, the footer is hidden; before that, the
            // footer is shown in its normal state so more can be loaded.
            if(activity.listData.getCurrentPage() >= activity.listData.getTotalPages())
            {
                activity.footer.hide();
            } else
            {
                activity.footer.show();
                activity.footer.normal();
            }
            break;

        case 1048577:
            activity.listData = (PageData)message.obj;
            break;

        default:
            break;
        }
        return true;
    }
}
