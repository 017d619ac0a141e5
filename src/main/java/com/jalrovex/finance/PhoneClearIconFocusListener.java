/*
 * On focus changes of the phone field, shows the close image in clearPhoneIcon only when the field
 * gains focus with text in it, and the info image otherwise.
 */
package com.jalrovex.finance;

import android.view.View;

import com.jalrovex.financemaster.R;

final class PhoneClearIconFocusListener implements View.OnFocusChangeListener {

    final ChargeWithBindingActivity activity;

    PhoneClearIconFocusListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (!focused || this.activity.phoneInput.getText().length() <= 0) {
            this.activity.clearPhoneIcon.setImageResource(R.drawable.charge_info);
        } else {
            this.activity.clearPhoneIcon.setImageResource(R.drawable.ic_close);
        }
    }
}
