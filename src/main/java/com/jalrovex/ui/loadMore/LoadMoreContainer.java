package com.jalrovex.ui.loadMore;

import android.view.View;
import android.widget.AbsListView;

import com.jalrovex.data.PageData;

/**
 * A list holder that pages: it asks its LoadMoreHandler for the next page and shows the state in
 * its footer.
 */
public interface LoadMoreContainer {

    void setAutoLoadMore(boolean autoLoadMore);

    void setLoadMoreHandler(LoadMoreHandler handler);

    void setOnScrollListener(AbsListView.OnScrollListener l);

    /**
     * view becomes the footer; handler receives the footer's state changes.
     */
    void setLoadMoreView(View view, LoadMoreUIHandler handler);

    PageData getRecordCount();

    void setRecordCount(PageData recordCount);

    /**
     * Ends a load and takes the paging data it brought.
     */
    void loadMoreFinish(PageData recordCount);

    /**
     * Ends a failed load; the code and message go to the footer.
     */
    void loadMoreError(int errorCode, String errorMessage);
}
