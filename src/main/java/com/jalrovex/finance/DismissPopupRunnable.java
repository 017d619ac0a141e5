package com.jalrovex.finance;

/**
 * As a Runnable, it can be posted to close the score popup later.
 */
final class DismissPopupRunnable implements Runnable {
	final SignInActivity activity;

	DismissPopupRunnable(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.dismissScorePopup();
	}
}
