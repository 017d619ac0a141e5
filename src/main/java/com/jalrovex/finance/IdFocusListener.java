package com.jalrovex.finance;

import android.view.View;

/**
 * Leaving the id field updates the next-step button; the clear icon shows only while the field
 * has focus and text.
 */
final class IdFocusListener implements View.OnFocusChangeListener {

    final ChargeWithBindingActivity activity;

    IdFocusListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (!focused) {
            // Only losing focus updates the button here. Gaining focus changes the icon alone.
            this.activity.updateNextStepButton();
        }
        if (focused && this.activity.idInput.getText().length() > 0) {
            this.activity.clearIdIcon.setVisibility(View.VISIBLE);
        } else {
            this.activity.clearIdIcon.setVisibility(View.GONE);
        }
    }
}
