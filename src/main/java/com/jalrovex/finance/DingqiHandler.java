/*
 * Applies request results for DingqiActivity's two earnings lists on the main thread. arg1 picks
 * the list and its PageState: 0 is the holding list, any other value the settled one. One message
 * code ends the refresh or load-more that is running and toasts the error. The other code hands an
 * IncomeSummary to applyEarnData and closes the refresh layout with that list's page info.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.IncomeSummary;
import com.jalrovex.financemaster.R;

final class DingqiHandler extends Handler {
    final DingqiActivity activity;

    DingqiHandler(DingqiActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        boolean isHolding;
        DingqiActivity.PageState listState;

        if (msg.arg1 == 0)
            isHolding = true;
        else
            isHolding = false;

        if (isHolding)
            listState = this.activity.holdingState;
        else
            listState = this.activity.settledState;

        // Codes other than these two are ignored.
        switch (msg.what) {
            case 1048576:
                if (listState.loadingMore)
                    this.activity.refreshLayout.loadMoreError(-1, "");
                else
                    this.activity.refreshLayout.refreshComplete();

                // A null obj shows no toast; empty text falls back to the generic error string.
                if (msg.obj != null) {
                    if (TextUtils.isEmpty(msg.obj.toString()))
                        this.activity.showToast(this.activity
                                .getString(R.string.friendly_error_toast));
                    else
                        this.activity.showToast(msg.obj.toString());
                }

                break;
            case 1048585:
                IncomeSummary summary = (IncomeSummary) msg.obj;
                // Read before reset() so the finish call below still matches the request that was
                // running, whatever reset() leaves in the state.
                boolean loadingMore = listState.loadingMore;
                listState.reset();

                this.activity.applyEarnData(summary, isHolding);
                // The refresh layout is finished only when the tab shown in switchTitle is the one
                // this result is for; a result for the hidden tab still updates its data through
                // applyEarnData.
                if (this.activity.switchTitle.getNowPageId() == msg.arg1) {
                    if (loadingMore)
                        this.activity.refreshLayout
                                .loadMoreFinish(listState.pageInfo);
                    else
                        this.activity.refreshLayout
                                .refreshComplete(listState.pageInfo);
                }
        }

    }
}
