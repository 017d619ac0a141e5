/*
 * Runnable that shows the soft keyboard for the invest input inside ProductDetailActivity's
 * calculator dialog.
 */
package com.jalrovex.finance;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

final class ShowKeyboardRunnable implements Runnable {

    final ProductDetailActivity productDetailActivity;

    ShowKeyboardRunnable(ProductDetailActivity productDetailActivity) {
        super();

        this.productDetailActivity = productDetailActivity;
    }

    @Override
    public final void run() {
        // calcDialog must be set and contain R.id.invest by the time this runs, because
        // findViewById is called on it directly.
        AppUtils.showSoftInput(productDetailActivity, productDetailActivity.calcDialog.findViewById(R.id.invest));
    }

}
