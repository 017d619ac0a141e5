package com.jalrovex.finance;

import android.content.Intent;
import android.view.View;

/**
 * Opens the supported banks to pick the card's bank by hand; the pick comes back with request 12.
 */
final class BankNameClickListener implements View.OnClickListener {

    final ChargeWithBindingActivity activity;

    BankNameClickListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, BankListSelectionActivity.class);
        // The pick comes back in ChargeWithBindingActivity's onActivityResult under this request
        // code, so both sides must use the same number.
        activity.startActivityForResult(intent, 12);
    }
}
