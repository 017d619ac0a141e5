package com.jalrovex.ui;

/**
 * Posted by EarnPercentView.setVal after the grey ring is drawn: sweeps the new shares in.
 */
final class ResetPercentTask implements Runnable {
    final EarnPercentView view;

    ResetPercentTask(EarnPercentView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Runs from the view's message queue once posted, and starts the sweep.
        view.runAnim();
    }
}
