/*
 * Watches ChargeWithBindingActivity's bank card field. After each edit it disables the next-step
 * button until the text passes 10 characters, and longer text defers to updateNextStepButton. It
 * shows bankInfoIcon only while the field is focused and non-empty, then regroups the digits with
 * spaces.
 */
package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jalrovex.financemaster.R;

final class BankCardTextWatcher implements TextWatcher {

    final ChargeWithBindingActivity activity;

    final int groupSize;

    final int separatorIndex;

    /**
     * With groupSize 5 and separatorIndex 4, group inserts a space whenever the built text's
     * length is 4, 9, 14 and so on.
     */
    BankCardTextWatcher(ChargeWithBindingActivity activity) {
        this.activity = activity;
        this.groupSize = 5;
        this.separatorIndex = 4;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The length counts the spaces that group adds, so "1234 5678 9" (11 characters, 9 digits)
        // is the shortest grouped text that reaches updateNextStepButton.
        if (editable.length() > 10) {
            this.activity.updateNextStepButton();
        } else {
            this.activity.nextStepButton.setBackgroundResource(R.color.btn_disable);
            this.activity.nextStepButton.setClickable(false);
        }
        if (this.activity.bankCardInput.isFocused() && editable.length() > 0) {
            this.activity.bankInfoIcon.setVisibility(View.VISIBLE);
        } else {
            this.activity.bankInfoIcon.setVisibility(View.GONE);
        }
        group(editable, this.groupSize, this.separatorIndex);
    }

    /** Also groups EBatBindActivity's and BindingCardActivity's card fields. */
    static void group(Editable editable, int groupSize, int separatorIndex) {
        // Group the card number in blocks of four digits
        StringBuilder newCardNumber = new StringBuilder();
        for (char c : editable.toString().toCharArray()) {
            // This check runs before the digit test, so an existing space at a boundary becomes
            // the separator: in "1234 5678" the old space fills length 4, and '5' then sees length
            // 5, which is 0 mod 5.
            if (newCardNumber.length() % groupSize == separatorIndex) {
                newCardNumber.append(' ');
            }
            if (c >= '0' && c <= '9') {
                newCardNumber.append(c);
            }
        }
        // A separator added for a non-digit at the end is dropped, so "1234 " becomes "1234".
        if (newCardNumber.length() > 0 && newCardNumber.charAt(newCardNumber.length() - 1) == ' ') {
            newCardNumber.deleteCharAt(newCardNumber.length() - 1);
        }
        // replace fires this watcher again; that pass rebuilds the same text, so the equality
        // check ends the loop.
        if (!editable.toString().equals(newCardNumber.toString())) {
            editable.replace(0, editable.length(), newCardNumber);
        }
    }
}
