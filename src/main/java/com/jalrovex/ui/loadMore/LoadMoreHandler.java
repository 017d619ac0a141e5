package com.jalrovex.ui.loadMore;

import com.jalrovex.data.PageData;

/**
 * Loads the page after the one described by the paging data.
 */
public interface LoadMoreHandler {

    /**
     * recordCount describes the pages already shown; the handler loads the next one.
     */
    void onLoadMore(PageData recordCount);
}
