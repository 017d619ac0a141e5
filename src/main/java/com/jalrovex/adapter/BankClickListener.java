package com.jalrovex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrovex.data.BankCard;

/**
 * A bank picked from the list goes back to the caller (result 101) and the list closes.
 */
final class BankClickListener implements View.OnClickListener {
  final BankSelectionAdapter adapter;
  final BankCard bank;

  BankClickListener(BankSelectionAdapter adapter, BankCard bank)
  {
    this.adapter = adapter;
    this.bank = bank;
  }

  @Override
  public final void onClick(View view)
  {
    // The adapter's context must be the Activity that picks the bank; any other context fails this
    // cast.
    Activity activity = (Activity)this.adapter.context;
    Intent data = new Intent();
    data.putExtra("BANK_CHARGE_INFO_INTENT_KEY", this.bank);
    // The card goes as a Serializable extra. The result code 101 and the key must match what the
    // caller checks.
    activity.setResult(101, data);
    activity.finish();
  }
}
