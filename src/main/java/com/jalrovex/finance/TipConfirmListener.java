package com.jalrovex.finance;

import android.content.DialogInterface;

/**
 * The tip dialog's only button: closes it (the dismiss listener does the rest).
 */
final class TipConfirmListener implements DialogInterface.OnClickListener {
    final RegisterConfirmActivity activity;
    final EBatRechargeActivity rechargeActivity;

    TipConfirmListener(RegisterConfirmActivity activity) {
        this.activity = activity;
        this.rechargeActivity = null;
    }

    TipConfirmListener(EBatRechargeActivity rechargeActivity) {
        this.activity = null;
        this.rechargeActivity = rechargeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
