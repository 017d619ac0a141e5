/*
 * Lazily loads a message-center page when the user switches to it. Page 0 uses the system list and
 * page 1 the personal list. A load is posted only when that list's adapter is empty and the
 * network is connected. An empty list with no network shows a not-connected toast instead.
 */
package com.jalrovex.finance;

import com.jalrovex.financemaster.R;
import com.jalrovex.ui.CaiyiSwitchTitle;
import com.jalrovex.util.AppUtils;

final class MsgCenterPageChangeListener implements CaiyiSwitchTitle.PageChangeListener {

    /**
     * The activity holding both adapters and layouts that this listener checks and posts to.
     */
    final MsgCenterActivity msgCenterActivity;

    MsgCenterPageChangeListener(MsgCenterActivity msgCenterActivity) {
        super();

        this.msgCenterActivity = msgCenterActivity;
    }

    @Override
    public final void pageChange(int page) {
        switch (page) {
            case 0:
                // A page that already has items does nothing when the user switches back to it, so
                // no reload happens.
                if (msgCenterActivity.systemMsgAdapter.getCount() == 0) {
                    if (AppUtils.isNetworkConnected(msgCenterActivity)) {
                        // post queues the load on the UI thread's message queue instead of running
                        // it inside pageChange. The runnable receives this listener, not the
                        // activity.
                        msgCenterActivity.systemMsgLayout.post(new LoadSystemRunnable(this));
                    } else {
                        msgCenterActivity.showToast(msgCenterActivity.getString(R.string.network_not_connected));
                    }
                }
                break;
            case 1:
                if (msgCenterActivity.personalMsgAdapter.getCount() == 0) {
                    if (AppUtils.isNetworkConnected(msgCenterActivity)) {
                        msgCenterActivity.personalMsgLayout.post(new LoadPersonalRunnable(this));
                    } else {
                        msgCenterActivity.showToast(msgCenterActivity.getString(R.string.network_not_connected));
                    }
                }
                break;
            default:
                break;
        }
    }

}
