package com.jalrovex.finance;

import android.view.View;

/**
 * Closes the coupon guide and clears its flag, so it shows only once.
 */
final class GuideClickListener implements View.OnClickListener {
	final LiQuanActivity activity;
	final View guide;

	GuideClickListener(LiQuanActivity activity, View guide) {
		this.activity = activity;
		this.guide = guide;
	}

	@Override
	public final void onClick(View v) {
		guide.setVisibility(View.GONE);
		// commit writes synchronously, so the flag is stored before the screen can close.
		activity.prefs.edit().putBoolean("LIQUAN_GUIDE", false).commit();
	}
}
