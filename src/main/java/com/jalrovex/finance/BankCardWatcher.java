package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the card number's digits four at a time, e.g. "6222 0212 3456 7890".
 */
final class BankCardWatcher implements TextWatcher {

    final EBatBindActivity activity;

    BankCardWatcher(EBatBindActivity activity) {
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
        group(editable);
    }

    /** Also the grouping of BindingCardActivity's card field (CardNumberWatcher). */
    static void group(Editable editable) {
        StringBuilder grouped = new StringBuilder();
        for (char c : editable.toString().toCharArray()) {
            if (c >= '0' && c <= '9') {
                if (grouped.length() % 5 == 4) {
                    grouped.append(' ');
                }
                grouped.append(c);
            }
        }
        if (!editable.toString().equals(grouped.toString())) {
            editable.replace(0, editable.length(), grouped);
        }
    }
}
