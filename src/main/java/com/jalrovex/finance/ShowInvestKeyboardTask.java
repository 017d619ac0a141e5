package com.jalrovex.finance;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

/**
 * Focuses the invest field inside the calculator dialog and shows the keyboard for it, so
 * calcDialog must exist when this runs.
 */
final class ShowInvestKeyboardTask implements Runnable {

    final SnapUpActivity activity;

    ShowInvestKeyboardTask(SnapUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The field is looked up on each run, so it targets whichever dialog calcDialog holds at
        // that moment.
        AppUtils.showSoftInput(this.activity, this.activity.calcDialog.findViewById(R.id.invest));
    }
}
