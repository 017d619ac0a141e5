package com.jalrovex.finance;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

/**
 * Highlights the invest view inside the calculator dialog, so calcDialog must exist when this
 * runs.
 */
final class ShowInvestKeyboardTask implements Runnable {

    final SnapUpActivity activity;

    ShowInvestKeyboardTask(SnapUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.showSoftInput(this.activity, this.activity.calcDialog.findViewById(R.id.invest));
    }
}
