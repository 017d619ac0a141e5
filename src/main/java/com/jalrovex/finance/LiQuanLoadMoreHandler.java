package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Load more of the coupon tabs: appends the shown tab's next page.
 */
final class LiQuanLoadMoreHandler implements LoadMoreHandler {
	final LiQuanActivity activity;

	LiQuanLoadMoreHandler(LiQuanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// true appends to the shown tab. The pull handler passes false to start over.
		activity.loadPage(true);
	}
}
