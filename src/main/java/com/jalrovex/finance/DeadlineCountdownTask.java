package com.jalrovex.finance;

/**
 * The detail's countdown to the deadline: shows the time left, then runs again after the period
 * the activity chose for it.
 */
final class DeadlineCountdownTask implements Runnable {
	final ProductDetailActivity activity;

	DeadlineCountdownTask(ProductDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showTimeLeft();
		// Each bind posts this task again; one pending run is kept.
		activity.handler.removeCallbacks(this);
		// The chain has no end of its own. It runs until this task is removed from the handler.
		activity.handler.postDelayed(this, activity.countDownInterval);
	}
}
