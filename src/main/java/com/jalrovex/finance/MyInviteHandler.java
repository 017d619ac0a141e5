/*
 * Drives MyInviteActivity's invite list from load results while the activity is not stopped. A
 * page message stores the paging state that the later list message relies on, and a code message
 * sets the invite code. A list message fills the adapter, saves and shows the last refresh time,
 * and shows or hides the footer by comparing current and total pages. Errors show a toast and stop
 * the refresh.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;
import java.util.Date;

final class MyInviteHandler extends Handler {

    /**
     * The activity owning the list view, footer, adapter, prefs and formatter used below.
     */
    final MyInviteActivity myInviteActivity;

    MyInviteHandler(MyInviteActivity myInviteActivity) {
        super();

        this.myInviteActivity = myInviteActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Results for a stopped screen are dropped.
        if (myInviteActivity.isStopped()) {
            return;
        }

        switch (msg.what) {
            case 1048576:
                // 刷新失败
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        myInviteActivity.showToast(msg.obj.toString());
                    } else {
                        myInviteActivity.showToast(myInviteActivity.getString(R.string.friendly_error_toast));
                    }
                }
                myInviteActivity.listView.stopRefresh();
                break;
            case 1048577:
                // 分页数据
                myInviteActivity.invitePage = (PageData) msg.obj;
                break;
            case 1048580:
                // 获取邀请码
                myInviteActivity.setInviteCode(msg.obj.toString());
                break;
            case 1048585:
                // 填充邀请列表数据
                if (null == msg.obj) {
                    // A null obj shows the emptydata image and ends the refresh and the footer's
                    // loading state before returning. The adapter and refresh time are left as
                    // they were.
                    myInviteActivity.listView.setNoDataImg(R.drawable.emptydata);
                    // With no list data the empty-data image is shown, and the refresh and the
                    // footer's loading state end before this returns early.
                    myInviteActivity.listView.stopRefresh();
                    myInviteActivity.footer.normal();
                    return;
                }
                ArrayList invites = (ArrayList) msg.obj;
                // Current page 1 passes false and any later page passes true. For example, page 2
                // passes true.
                myInviteActivity.mAdapter.setItems(invites,
                        myInviteActivity.invitePage.getCurrentPage() > 1);
                // 更新最后刷新时间
                myInviteActivity.prefs.edit()
                        .putString("INVITE_LAST_UPDTATE_TIME",
                                myInviteActivity.formatter.format(new Date()))
                        .commit();
                myInviteActivity.listView.setRefreshTime(myInviteActivity.prefs.getString("INVITE_LAST_UPDTATE_TIME",
                        ""));
                myInviteActivity.listView.stopRefresh();
                // For example, page 2 of 5 keeps the footer shown in its normal state, while page
                // 5 of 5 hides it.
                if (myInviteActivity.invitePage.getCurrentPage() < myInviteActivity.invitePage.getTotalPages()) {
                    myInviteActivity.footer.show();
                    myInviteActivity.footer.normal();
                } else {
                    myInviteActivity.footer.hide();
                }
                break;
            default:
                break;
        }

    }
}
