package com.jalrovex.finance;

import android.widget.PopupWindow;

/**
 * When the filter popup closes, a changed choice reloads the list with it.
 */
final class ProductsFilterListener implements PopupWindow.OnDismissListener {
    final FragmentProducts fragment;

    ProductsFilterListener(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        String filter = fragment.filterPop.getFilterParam();
        // An unchanged choice reloads nothing. A new value is stored before refresh runs.
        if (!filter.equals(fragment.filterParams)) {
            fragment.filterParams = filter;
            fragment.refresh();
        }
    }
}
