/*
 * Watches focus on ChargeWithBindingActivity's bank card field. When focus leaves, the info icon
 * is hidden and the number is passed to requestBankLookup; when focus arrives, the icon shows only
 * if the field holds text.
 */
package com.jalrovex.finance;

import android.util.Log;
import android.view.View;

final class BankCardFocusListener implements View.OnFocusChangeListener {
    final ChargeWithBindingActivity activity;

    BankCardFocusListener(ChargeWithBindingActivity activity) {
        this.activity = activity;
    }

    public final void onFocusChange(View view, boolean focused) {
        if (!focused) {
            // Spaces are stripped first, so a grouped entry such as "6222 0000 1234" is looked up
            // as "622200001234".
            String cardNum = this.activity.bankCardInput.getText().toString().replace(" ", "").trim();

            Log.v("ChargeWithBindingActivity", "user's bankcode entered");

            this.activity.bankInfoIcon.setVisibility(View.GONE);
            ChargeWithBindingActivity.requestBankLookup(this.activity, cardNum);
        } else {
            if (this.activity.bankCardInput.getText().length() > 0)
                this.activity.bankInfoIcon.setVisibility(View.VISIBLE);
            else
                this.activity.bankInfoIcon.setVisibility(View.GONE);
        }
    }
}
