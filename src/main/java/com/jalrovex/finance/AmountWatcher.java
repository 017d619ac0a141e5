package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recharge amounts are whole yuan: leading zeros and anything from the point on are dropped.
 */
final class AmountWatcher implements TextWatcher {

    final EBatRechargeActivity activity;

    AmountWatcher(EBatRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Example: "007.5" becomes "7". Both "0" and "0.5" become empty, so a zero amount can't be
        // typed.
        String s = editable.toString().replaceAll("^(0+)", "");
        if (s.contains(".")) {
            s = s.substring(0, s.indexOf("."));
        }
        // Replace only on a change. The replace fires afterTextChanged again, and that second call
        // finds nothing to change, so the loop stops.
        if (!editable.toString().equals(s)) {
            editable.replace(0, editable.length(), s);
        }
    }
}
