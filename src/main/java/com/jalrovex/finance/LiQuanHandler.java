/*
 * Feeds results to LiQuanActivity's tabs: arg1 selects the TabState, 1048577 stores the page info,
 * 1048579 replaces the list after a refresh, 1048578 appends a loaded page, 1048576 reports an
 * error and 10000 logs the user out. Messages that arrive after the activity has stopped are
 * dropped.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

import java.util.ArrayList;

final class LiQuanHandler extends Handler {

	final LiQuanActivity activity;

    LiQuanHandler(LiQuanActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if(activity.isStopped())
            return;
        // arg1 must be a valid index into tabs; with three tabs only 0 to 2 pass, and anything
        // else is logged and dropped.
        if(message.arg1 < 0  || message.arg1 > activity.tabs.length - 1) {
        	Log.e("LiQuanActivity", "msg.arg1 参数异常！");
            return;
        }
        LiQuanActivity.TabState tabstate = activity.tabs[message.arg1];
        switch(message.what)
        {
        case 10000:
            AppConfig.clearToken();
            activity.showToast(activity.getString(R.string.login_outoftime));
            activity.sendBroadcast(new Intent("Constants.MSG_EXIT"));
            activity.finish();
            return;

        case 1048576:
            // When the layout is not refreshing, the failed request was a load-more, so it gets
            // the load-more error state; otherwise the refresh is ended with no page info.
            if(!tabstate.refreshLayout.isRefreshing())
                tabstate.refreshLayout.loadMoreError(-1, "");
            else
                tabstate.refreshLayout.refreshComplete(null);
            if(message.obj != null) {
                if(TextUtils.isEmpty(message.obj.toString()))
                    activity.showToast(activity.getString(R.string.friendly_error_toast));
                else
                    activity.showToast(message.obj.toString());
            }
            return;

        case 1048578:
            // This uses the pageData last stored by a 1048577 message for this tab, so that
            // message has to be handled before the list for the refresh layout to see the current
            // page.
            tabstate.refreshLayout.loadMoreFinish(tabstate.pageData);
            tabstate.adapter.addItems((ArrayList)message.obj);
            return;

        case 1048579:
            tabstate.loaded = true;
            tabstate.refreshLayout.refreshComplete(tabstate.pageData);
            ArrayList list = (ArrayList)message.obj;
            tabstate.adapter.setItems(list);
            // The guide is shown only after a refresh that returned items, and never for the tab
            // at index 2.
            if(list.size() > 0 && message.arg1 != 2)
                activity.showGuide();
            return;

        case 1048577:
            tabstate.pageData = (PageData)message.obj;
            return;

        default:
            return;
        }
    }
}
