package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * The OK button of the binding screen's popup only closes the dialog.
 */
final class PopOkListener implements DialogInterface.OnClickListener {

    final EBatBindActivity activity;

    PopOkListener(EBatBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
