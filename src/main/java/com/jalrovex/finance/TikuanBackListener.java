package com.jalrovex.finance;

import android.view.View;

/**
 * Back button: closes the page and does nothing else.
 */
final class TikuanBackListener implements View.OnClickListener {
	final TikuanJingduActivity activity;

	TikuanBackListener(TikuanJingduActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
