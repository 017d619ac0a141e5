package com.jalrovex.ui.loadMore;

import android.widget.ListView;

import com.jalrovex.data.PageData;

/**
 * The footer side of a LoadMoreContainer: shows loading, finished and error states.
 */
public interface LoadMoreUIHandler {

    /**
     * Returns the footer to its starting state for this paging data.
     */
    void resetState(PageData params);

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, PageData params);

    void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);

    /**
     * The list this footer belongs to.
     */
    void setListView(ListView listView);
}
