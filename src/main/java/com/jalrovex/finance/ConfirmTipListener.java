package com.jalrovex.finance;

import android.content.DialogInterface;

final class ConfirmTipListener implements DialogInterface.OnClickListener {

    final ChargeWithBindingActivity activity;

    ConfirmTipListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This only closes the tip. The form and its inputs stay as they were.
        dialog.dismiss();
    }
}
