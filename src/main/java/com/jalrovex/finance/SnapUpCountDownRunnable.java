package com.jalrovex.finance;

/**
 * The timed sale's clock: updates the start or end countdown every second.
 */
final class SnapUpCountDownRunnable implements Runnable {
	final SnapUpActivity activity;

	SnapUpCountDownRunnable(SnapUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.updateCountDown();
		// Reposts itself each second, so the clock keeps running until this runnable is removed
		// from handler.
		activity.handler.postDelayed(this, 1000);
	}
}
