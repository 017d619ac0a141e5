package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * "放弃": leaves the card binding at its code step.
 */
final class GiveUpBindCardListener implements DialogInterface.OnClickListener {
    final RegisterConfirmActivity activity;

    GiveUpBindCardListener(RegisterConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismiss first, then finish, so no dialog stays attached to a closing screen.
        dialog.dismiss();
        activity.finish();
    }
}
