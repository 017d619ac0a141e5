package com.jalrovex.finance;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh on the product list: reloads from page 1.
 */
final class ProductsRefreshHandler implements PtrHandler {
    final FragmentProducts fragment;

    ProductsRefreshHandler(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        // false starts over from page 1 instead of appending.
        fragment.loadData(false);
    }
}
