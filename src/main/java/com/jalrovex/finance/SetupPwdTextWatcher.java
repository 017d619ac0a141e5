package com.jalrovex.finance;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * On the repeat step six digits enable the submit button; on the other steps the sixth digit moves
 * on to the next step.
 */
final class SetupPwdTextWatcher implements TextWatcher {

    final SetupPayPwdActivity activity;
    final TextView setupButton;

    SetupPwdTextWatcher(SetupPayPwdActivity activity, TextView setupButton) {
        this.activity = activity;
        this.setupButton = setupButton;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The repeat step needs an explicit submit, so length only toggles the button here.
        if (activity.showType == SetupPayPwdActivity.ShowType.reNewPwd) {
            setupButton.setEnabled(s.length() == 6);
            // White text when enabled, the activity's disabled colour otherwise, so a shortened
            // input greys the button again.
            setupButton.setTextColor(setupButton.isEnabled() ? 0xFFFFFFFF : activity.disabledTextColor);
        } else if (s.length() == 6) {
            activity.onPwdInputDone();
        }
    }
}
