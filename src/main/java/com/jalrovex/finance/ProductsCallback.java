/*
 * Applies product list results to FragmentProducts on the main thread, returning false and doing
 * nothing once the fragment has no activity or is detached. Results come in two steps: a PageData
 * message is stored in fragment.page, and the list message after it reads that page to decide
 * between replacing and appending, and between ending a refresh and ending a load-more. A list
 * that arrives with no page stored is left unhandled. Another code stores a SparseArray of filter
 * data.
 */
package com.jalrovex.finance;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import java.util.ArrayList;

final class ProductsCallback implements Handler.Callback {
    final FragmentProducts fragment;

    ProductsCallback(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    public final boolean handleMessage(Message paramMessage) {
        if (this.fragment.getActivity() == null)
            return false;

        if (this.fragment.isDetached()) {
            return false;
        }
        boolean append = false;
        ArrayList products;

        switch (paramMessage.what) {
            case 1048576:
                if (paramMessage.obj != null) {
                    String errTips = paramMessage.obj.toString();
                    if (TextUtils.isEmpty(errTips))
                        this.fragment.showToast(this.fragment
                                .getString(R.string.friendly_error_toast));
                    else {
                        this.fragment.showToast(errTips);
                    }
                }

                // Both a pull refresh and a load-more end through this one error code, so
                // isRefreshing picks which one to close.
                if (this.fragment.refreshLayout.isRefreshing())
                    this.fragment.refreshLayout.refreshComplete(null);
                else
                    this.fragment.refreshLayout.loadMoreError(-1, "");
                break;
            case 1048577:
                this.fragment.page = (PageData) paramMessage.obj;
                break;
            case 1048585:
                if (this.fragment.page != null) {
                    products = (ArrayList) paramMessage.obj;

                    // Current page 3 appends the rows to the list; page 1, or 0, replaces it.
                    if (this.fragment.page.getCurrentPage() > 1) {
                        append = true;
                    }
                    this.fragment.adapter.updateData(products, append);
                    if (this.fragment.page.getCurrentPage() <= 1)
                        this.fragment.refreshLayout.refreshComplete(this.fragment.page);
                    else
                        this.fragment.refreshLayout.loadMoreFinish(this.fragment.page);
                    break;
                }
                // false lets the Handler process the message itself.
                return false;
            case 1048594:
                if (paramMessage.obj != null) {
                    fragment.filterData = (SparseArray) paramMessage.obj;
                }
                break;

        }

        // Every code other than a page-less list returns true, including codes not listed above.
        return true;
    }
}
