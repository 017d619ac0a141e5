package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Load more of the personal messages tab: appends its next page.
 */
final class PersonalLoadMoreHandler implements LoadMoreHandler {
	final MsgCenterActivity activity;

	PersonalLoadMoreHandler(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// true appends the next page. The pull handler passes false to start over.
		activity.requestMessages(true);
	}
}
