package com.jalrovex.finance;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.adapter.ProductAdapter;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.Date;

final class LiquanProductMessageCallback implements Handler.Callback {
    final LiquanProductActivity activity;

    LiquanProductMessageCallback(LiquanProductActivity liquanproductactivity) {
        activity = liquanproductactivity;
    }

    public final boolean handleMessage(Message message)
    {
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
            ArrayList arraylist = (ArrayList)message.obj;
            ProductAdapter productadapter = activity.productAdapter;
            boolean flag1;
            if(activity.listData.getCurrentPage() <= 1)
                flag1 = false;
            else
                flag1 = true;
            productadapter.updateData(arraylist, flag1);
            SharedPreferences.Editor editor = activity.prefs.edit();
            String s = activity.dateFormat.format(new Date());
            editor.putString("FragmentProducts_update", s).commit();
            activity.listView.setRefreshTime(activity.prefs.getString("FragmentProducts_update", ""));
            activity.listView.stopRefresh();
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
