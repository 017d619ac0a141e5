/*
 * Applies notice-list results to NoticeListActivity while the activity is not stopped. A page
 * message stores noticePage. Two list messages replace or append notices. An error message shows a
 * toast and then ends either the refresh or the load-more state, depending on arg1.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class NoticeListHandler extends Handler {

    /**
     * The activity whose noticePage and noticeLayout the error case uses.
     */
    final NoticeListActivity noticeListActivity;

    NoticeListHandler(NoticeListActivity noticeListActivity) {
        super();

        this.noticeListActivity = noticeListActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (noticeListActivity.isStopped()) {
            return;
        }

        switch (msg.what) {
            case 1048577:
                // This is stored for the error case, which passes it to refreshComplete.
                noticeListActivity.noticePage = (PageData) msg.obj;
                break;
            case 1048579:
                // The thread's flag is the activity's loadMore: 1048579 (a refresh) replaces the
                // list and 1048578 (load more) appends to it.
                noticeListActivity.setNotices((ArrayList) msg.obj);
                break;
            case 1048578:
                noticeListActivity.appendNotices((ArrayList) msg.obj);
                break;
            case 1048576:
                // 刷新完成
                if (msg.obj != null) {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        noticeListActivity.showToast(msg.obj.toString());
                    } else {
                        noticeListActivity.showToast(noticeListActivity.getString(R.string.friendly_error_toast));
                    }
                }

                // arg1 为 0 表示刷新，否则为加载更多
                if (msg.arg1 == 0) {
                    noticeListActivity.noticeLayout.refreshComplete(noticeListActivity.noticePage);
                } else {
                    // loadMoreError gets -1 and an empty text here. Any message was already shown
                    // by the toast above.
                    noticeListActivity.noticeLayout.loadMoreError(-1, "");
                }
                break;
            default:
                break;
        }

    }
}
