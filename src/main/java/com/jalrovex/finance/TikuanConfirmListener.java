package com.jalrovex.finance;

import android.view.View;

/**
 * Confirm does the same as back: it only closes the page.
 */
final class TikuanConfirmListener implements View.OnClickListener {
	final TikuanJingduActivity activity;

	TikuanConfirmListener(TikuanJingduActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
