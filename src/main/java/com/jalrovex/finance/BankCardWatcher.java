package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the card number's digits four at a time, e.g. "6222 0212 3456 7890" (EBatBindActivity,
 * BindingCardActivity).
 */
final class BankCardWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The grouping is done in BankCardTextWatcher.group on the editable itself. This class has
        // no fields, so one instance can serve several inputs.
        BankCardTextWatcher.group(editable, 5, 4);
    }
}
