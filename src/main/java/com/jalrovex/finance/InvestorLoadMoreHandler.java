package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Loads the investors list's next page.
 */
final class InvestorLoadMoreHandler implements LoadMoreHandler {
	final ProductInvestorActivity activity;

	InvestorLoadMoreHandler(ProductInvestorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore(PageData recordCount) {
		// true asks for the next page. InvestorPtrHandler passes false to start from page one.
		activity.loadInvestors(true);
	}
}
