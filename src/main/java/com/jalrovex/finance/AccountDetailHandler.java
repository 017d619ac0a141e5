package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

/**
 * Pages account records into the list: the paging data (1048577) comes before its rows (1048585);
 * arg1 is the page the answer belongs to.
 */
final class AccountDetailHandler extends Handler {
	final AccountDetailActivity activity;

	AccountDetailHandler(AccountDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Error case. A page above 1 fails only the load-more footer; otherwise the refresh ends.
		// A null obj shows no toast, and empty text falls back to the friendly error.
		case 1048576:
			if (message.arg1 > 1) {
				activity.refreshLayout.loadMoreError(-1, "");
			} else {
				activity.refreshLayout.refreshComplete();
			}
			if (message.obj != null) {
				if (TextUtils.isEmpty(message.obj.toString())) {
					activity.showToast(activity.getString(R.string.friendly_error_toast));
				} else {
					activity.showToast(message.obj.toString());
				}
			}
			break;
		case 1048577:
			activity.pageState = (PageData) message.obj;
			break;
		case 1048585:
			@SuppressWarnings("unchecked")
			ArrayList<AccountDetail> list = (ArrayList<AccountDetail>) message.obj;
			// Page 1 or below replaces the rows and shows the no-data view when the list is empty;
			// later pages append. Both paths read pageState, so the paging message must arrive
			// first.
			if (message.arg1 <= 1) {
				activity.adapter.replaceRecords(list);
				activity.noDataView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				activity.adapter.notifyDataSetChanged();
				activity.refreshLayout.refreshComplete(activity.pageState);
			} else {
				activity.adapter.addRecords(list);
				activity.adapter.notifyDataSetChanged();
				activity.refreshLayout.loadMoreFinish(activity.pageState);
			}
			break;
		default:
			break;
		}
	}
}
