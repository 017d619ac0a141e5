package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

final class AccountDetailLoadMoreHandler implements LoadMoreHandler {
	final AccountDetailActivity activity;

	AccountDetailLoadMoreHandler(AccountDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// Load-more passes true; pull-to-refresh (AccountDetailRefreshHandler) passes false for
		// the same list.
		activity.loadAccountDetailList(true);
	}
}
