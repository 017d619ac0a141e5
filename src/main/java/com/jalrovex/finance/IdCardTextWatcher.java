/*
 * Watches ChargeWithBindingActivity's id number field. After each edit it disables the next-step
 * button until the text passes 15 characters and shows clearIdIcon only while the field is focused
 * and non-empty. It then reformats the text through group.
 */
package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jalrovex.financemaster.R;

final class IdCardTextWatcher implements TextWatcher {

    final ChargeWithBindingActivity activity;

    IdCardTextWatcher(ChargeWithBindingActivity chargeWithBindingActivity) {
        this.activity = chargeWithBindingActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The length includes grouping spaces, so "123456 7890 1234" (16 characters, 14 kept) is
        // the shortest grouped text that reaches updateNextStepButton.
        if (editable.length() > 15) {
            this.activity.updateNextStepButton();
        } else {
            this.activity.nextStepButton.setBackgroundResource(R.color.btn_disable);
            this.activity.nextStepButton.setClickable(false);
        }
        if (this.activity.idInput.isFocused() && editable.length() > 0) {
            this.activity.clearIdIcon.setVisibility(View.VISIBLE);
        } else {
            this.activity.clearIdIcon.setVisibility(View.GONE);
        }
        group(editable);
    }

    /** Also groups ForgetModifyPwdActivity's id field. */
    static void group(Editable editable) {
        // Group the id number as 6-4-4-4 and upper-case a trailing x
        StringBuilder newIdCardNum = new StringBuilder();
        for (char c : editable.toString().toCharArray()) {
            int cardLength = newIdCardNum.length();
            // A space goes in at lengths 6, 11 and 16, before the 7th, 11th and 15th kept
            // characters, so 18 kept characters become "123456 7890 1234 567X". An existing space
            // at a boundary is replaced by the inserted one, so regrouping grouped text yields the
            // same text.
            if (cardLength == 6 || cardLength == 11 || cardLength == 16) {
                newIdCardNum.append(' ');
            }
            // Any x, not only the last, is kept and upper-cased; other non-digits are dropped,
            // though a space may already have been added for them.
            if ((c >= '0' && c <= '9') || c == 'x' || c == 'X') {
                if (c == 'x') {
                    newIdCardNum.append('X');
                } else {
                    newIdCardNum.append(c);
                }
            }
        }
        // A separator added for a dropped character at the end is removed.
        if (newIdCardNum.length() > 0 && newIdCardNum.charAt(newIdCardNum.length() - 1) == ' ') {
            newIdCardNum.deleteCharAt(newIdCardNum.length() - 1);
        }
        // replace fires this watcher again; the second pass builds the same text, so this check
        // ends the loop.
        if (!editable.toString().equals(newIdCardNum.toString())) {
            editable.replace(0, editable.length(), newIdCardNum);
        }
    }
}
