package com.jalrovex.finance;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The tip dialog's only button: closes it (the dismiss listener does the rest).
 */
final class TipConfirmListener implements DialogInterface.OnClickListener {

    TipConfirmListener(Context screen) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog passed in is the one closed, so one listener can serve any tip dialog.
        dialog.dismiss();
    }
}
