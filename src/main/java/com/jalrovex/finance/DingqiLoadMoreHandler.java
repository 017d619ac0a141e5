package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Loads the next page of the tab shown.
 */
final class DingqiLoadMoreHandler implements LoadMoreHandler {
	final DingqiActivity activity;

	DingqiLoadMoreHandler(DingqiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// The first boolean says whether tab 0 is shown. The last argument, true, appends the next
		// page.
		DingqiActivity.requestData(activity, activity.switchTitle.getNowPageId() == 0, true);
	}
}
