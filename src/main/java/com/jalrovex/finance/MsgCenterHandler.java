/*
 * Routes message-center load results to MsgCenterActivity while the activity is not stopped. A
 * page message sets the page data. Two list messages either replace or append list data, passing
 * arg1 along. An error message ends the loading tab's state and shows a toast.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class MsgCenterHandler extends Handler {

    /**
     * The activity whose loadingTab, loadingMore and viewPager state the error case reads.
     */
    final MsgCenterActivity msgCenterActivity;

    MsgCenterHandler(MsgCenterActivity msgCenterActivity) {
        super();

        this.msgCenterActivity = msgCenterActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Results that arrive after the activity has stopped are dropped, errors included, so no
        // toast shows.
        if (msgCenterActivity.isStopped()) {
            return;
        }

        switch (msg.what) {
            case 1048576:
                // handleLoadResult gets the tab being loaded plus 1 for load-more or 0 otherwise.
                // For example, a failed load-more on tab 1 passes (1, 1). The call is skipped
                // while viewPager is null, but the toast below still runs.
                if (null != msgCenterActivity.viewPager) {
                    msgCenterActivity.handleLoadResult(msgCenterActivity.loadingTab,
                            msgCenterActivity.loadingMore ? 1 : 0);
                }

                // 刷新失败
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        msgCenterActivity.showToast(msg.obj.toString());
                    } else {
                        msgCenterActivity.showToast(msgCenterActivity.getString(R.string.friendly_error_toast));
                    }
                }
                break;
            case 1048577:
                // obj must be a PageData. arg1 is forwarded unchanged, as in both list cases.
                msgCenterActivity.setPageData((PageData) msg.obj,
                        msg.arg1);
                break;
            case 1048579:
                // The thread's flag is the activity's loadMore: 1048579 (a refresh) replaces the
                // list and 1048578 (load more) appends to it.
                msgCenterActivity.setListData((ArrayList) msg.obj, msg.arg1);
                break;
            case 1048578:
                // obj must be an ArrayList, which is appended through appendListData.
                msgCenterActivity.appendListData((ArrayList) msg.obj, msg.arg1);
                break;
            default:
                break;
        }

    }
}
