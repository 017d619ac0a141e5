package com.jalrovex.finance;

import android.content.DialogInterface;

import com.jalrovex.util.AppUtils;

/**
 * After the voice-code notice: the code is entered next, so the code field takes the focus. After
 * a recharge tip the amount field takes it.
 */
final class TipDismissListener implements DialogInterface.OnDismissListener {
    final RegisterConfirmActivity activity;
    final EBatRechargeActivity rechargeActivity;

    TipDismissListener(RegisterConfirmActivity activity) {
        this.activity = activity;
        this.rechargeActivity = null;
    }

    TipDismissListener(EBatRechargeActivity rechargeActivity) {
        this.activity = null;
        this.rechargeActivity = rechargeActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Exactly one field is set, by whichever constructor was used; the recharge screen is
        // checked first.
        if (rechargeActivity != null) {
            // Only the focus moves here; no keyboard is opened for the amount.
            rechargeActivity.amountInput.requestFocus();
            return;
        }
        // Here activity is set, so the code field gets the focus and the keyboard opens.
        AppUtils.showSoftInput(activity, activity.codeInput);
    }
}
