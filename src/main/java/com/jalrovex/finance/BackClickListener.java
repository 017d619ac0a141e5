package com.jalrovex.finance;

import android.app.Activity;
import android.view.View;

/**
 * The header's back button: closes the screen.
 */
final class BackClickListener implements View.OnClickListener {
	/**
	 * It takes any Activity, so one class serves every screen's header.
	 */
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
