package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * "放弃": leaves the card binding; the form is kept for the next time (onDestroy).
 */
final class AbandonBindListener implements DialogInterface.OnClickListener {

    final ChargeWithBindingActivity activity;

    AbandonBindListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismiss first, so the dialog's window does not outlive the activity that finish closes.
        dialog.dismiss();
        activity.finish();
    }
}
