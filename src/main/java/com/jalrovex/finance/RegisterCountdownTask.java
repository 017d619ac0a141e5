package com.jalrovex.finance;

import java.util.TimerTask;

/**
 * Timer side of the confirm screen's 60 second lockout: each run posts one tick to the screen's
 * handler, which counts down on the main thread; the task stops once the count has run out.
 */
final class RegisterCountdownTask extends TimerTask {
    static final int MSG_TICK = 1048587;

    final RegisterConfirmActivity activity;

    RegisterCountdownTask(RegisterConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The count only goes down on the main thread. This timer thread reads it and cancels
        // itself once it reaches 0.
        if (activity.countdown <= 0) {
            cancel();
            return;
        }
        activity.handler.sendEmptyMessage(MSG_TICK);
    }
}
