package com.jalrovex.finance;

/**
 * Posted to the refresh layout: pulls it down, which starts the load.
 */
final class ProductsLoadRunnable implements Runnable {
    final FragmentProducts fragment;

    ProductsLoadRunnable(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // autoRefresh calls the layout's refresh handler, as a user pull would.
        fragment.refreshLayout.autoRefresh();
    }
}
