package com.jalrovex.finance;

import com.jalrovex.data.PageData;
import com.jalrovex.ui.loadMore.LoadMoreHandler;

/**
 * Loads the product list's next page.
 */
final class ProductsLoadMoreHandler implements LoadMoreHandler {
    final FragmentProducts fragment;

    ProductsLoadMoreHandler(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore(PageData recordCount) {
        // true appends the next page. The pull handler passes false to reload page 1.
        fragment.loadData(true);
    }
}
