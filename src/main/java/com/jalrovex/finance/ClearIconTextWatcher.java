/*
 * After each edit of the name field, sets clearNameIcon to the close image while the field is
 * focused and non-empty, and to the info image otherwise; the next-step button is never touched.
 */
package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.jalrovex.financemaster.R;

final class ClearIconTextWatcher implements TextWatcher {

    final ChargeWithBindingActivity activity;

    ClearIconTextWatcher(ChargeWithBindingActivity activity) {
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
        int iconRes = R.drawable.charge_info;
        // Text that changes while the field lacks focus still shows the info image.
        if (this.activity.nameInput.isFocused()) {
            ImageView imageView = this.activity.clearNameIcon;
            if (editable.length() > 0) {
                iconRes = R.drawable.ic_close;
            }
            imageView.setImageResource(iconRes);
            return;
        }
        this.activity.clearNameIcon.setImageResource(R.drawable.charge_info);
    }
}
