/*
 * Watches ChargeWithBindingActivity's phone field after each edit, gating the shared next-step
 * button on length and switching clearPhoneIcon between the close and info images.
 */
package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalrovex.financemaster.R;

/**
 * Updates the next-step button once the phone field passes 8 characters, and its clear icon.
 */
final class ChargePhoneTextWatcher implements TextWatcher {

    final ChargeWithBindingActivity activity;

    ChargePhoneTextWatcher(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Up to 8 characters disables the next button without running updateNextStepButton.
        if (editable.length() > 8) {
            // Longer text leaves the decision to updateNextStepButton, which the card, id and name
            // listeners of this activity also call.
            this.activity.updateNextStepButton();
        } else {
            this.activity.nextStepButton.setBackgroundResource(R.color.btn_disable);
            this.activity.nextStepButton.setClickable(false);
        }
        // The close image shows only while the field has focus and text;
        // PhoneClearIconFocusListener applies the same rule on focus changes.
        if (this.activity.phoneInput.isFocused() && editable.length() > 0) {
            this.activity.clearPhoneIcon.setImageResource(R.drawable.ic_close);
        } else {
            this.activity.clearPhoneIcon.setImageResource(R.drawable.charge_info);
        }
    }
}
