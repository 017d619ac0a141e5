package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * "继续绑卡": stays on the code screen.
 */
final class ContinueBindCardListener implements DialogInterface.OnClickListener {
    final RegisterConfirmActivity activity;

    ContinueBindCardListener(RegisterConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing else runs, so the code screen stays open for the code.
        dialog.dismiss();
    }
}
