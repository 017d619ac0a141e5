package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Load more of the system messages tab: appends its next page.
 */
final class SystemLoadMoreHandler implements LoadMoreHandler {
	final MsgCenterActivity activity;

	SystemLoadMoreHandler(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// true appends the next page, where pull to refresh passes false.
		activity.requestMessages(true);
	}
}
