/*
 * Focus listener for ChargeWithBindingActivity's name field. On focus loss it rechecks the
 * next-step button and shows the info image; on focus gain it shows the close image only if the
 * field already has text.
 */
package com.jalrovex.finance;

import android.view.View;
import android.widget.ImageView;

import com.jalrovex.financemaster.R;

final class ClearIconFocusListener implements View.OnFocusChangeListener {

    final ChargeWithBindingActivity activity;

    ClearIconFocusListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        int iconResId;
        ImageView imageView;
        // Leaving the field updates the next-step button and restores the info icon.
        if (!focused) {
            this.activity.updateNextStepButton();
            imageView = this.activity.clearNameIcon;
            iconResId = R.drawable.charge_info;
        } else {
            imageView = this.activity.clearNameIcon;
            // This matches ClearIconTextWatcher, so the icon agrees whether focus or text changed
            // last.
            if (this.activity.nameInput.getText().length() > 0) {
                iconResId = R.drawable.ic_close;
            } else {
                iconResId = R.drawable.charge_info;
            }
        }
        imageView.setImageResource(iconResId);
    }
}
