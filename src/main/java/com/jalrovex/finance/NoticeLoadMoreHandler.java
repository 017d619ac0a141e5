package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Load more of the notices: appends the next page.
 */
final class NoticeLoadMoreHandler implements LoadMoreHandler {
	final NoticeListActivity activity;

	NoticeLoadMoreHandler(NoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// true appends the next page. The pull handler passes false to start over.
		activity.requestNotices(true);
	}
}
