/*
 * Handler for TradeRecordActivity's paged record list. A 1048577 message stores the page info in
 * recordPage. A following 1048585 message carries that page's records: they replace the adapter's
 * list on page 1, or when no page info exists, and are appended otherwise. The footer shows while
 * more pages remain, and 1048576 toasts the error and stops the refresh.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jalrovex.data.PageData;

import java.util.ArrayList;
import java.util.Date;

final class TradeRecordHandler extends Handler {

    final TradeRecordActivity activity;

    TradeRecordHandler(TradeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1048576:
                // obj is concatenated as is, so a null obj appears as "null" in the toast.
                this.activity.showToast("出问题啦:" + message.obj);
                this.activity.listView.stopRefresh();
                return;
            case 1048577:
                this.activity.recordPage = (PageData) message.obj;
                return;
            case 1048585:
                this.activity.listView.stopRefresh();
                // The list shows the previous update time before the current one is saved, so the
                // first load shows an empty time.
                this.activity.listView.setRefreshTime(this.activity.prefs.getString("tradrecord_update", ""));
                this.activity.prefs.edit().putString("tradrecord_update", this.activity.dateFormat.format(new Date())).commit();
                ArrayList arrayList = (ArrayList) message.obj;
                if (this.activity.recordPage == null || this.activity.recordPage.getCurrentPage() == 1) {
                    this.activity.adapter.replaceRecords(arrayList);
                    // The empty view is updated only for page 1; appended pages leave it
                    // unchanged.
                    if (arrayList.size() <= 0) {
                        this.activity.noDataView.setVisibility(View.VISIBLE);
                    } else {
                        this.activity.noDataView.setVisibility(View.GONE);
                    }
                } else {
                    this.activity.adapter.addRecords(arrayList);
                }
                this.activity.adapter.notifyDataSetChanged();
                Log.d("TradeRecordActivity", "MSG_UPDATE_DATA");
                Log.d("TradeRecordActivity", "datas size=" + arrayList.size());
                // recordPage must be set by now, otherwise this throws. The footer is shown while
                // currentPage < totalPages.
                if (this.activity.recordPage.getCurrentPage() < this.activity.recordPage.getTotalPages()) {
                    this.activity.footer.show();
                    this.activity.footer.normal();
                    return;
                } else {
                    // This branch is reached on the last page, for example page 3 of 3, while page
                    // 2 of 3 shows the footer in its normal state.
                    this.activity.footer.hide();
                    return;
                }
            default:
                return;
        }
    }
}
