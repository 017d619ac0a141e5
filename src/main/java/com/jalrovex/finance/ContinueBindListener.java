package com.jalrovex.finance;

import android.content.DialogInterface;

final class ContinueBindListener implements DialogInterface.OnClickListener {

    final ChargeWithBindingActivity activity;

    ContinueBindListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissal only, so the user stays on the binding form to carry on.
        dialog.dismiss();
    }
}
