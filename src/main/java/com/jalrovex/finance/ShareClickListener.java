package com.jalrovex.finance;

import android.view.View;

import com.jalrovex.util.AppUtils;

/**
 * The header's share button on pages that asked for it through setAndroidShare.
 */
final class ShareClickListener implements View.OnClickListener {
	final WebActivity activity;
	final String title;
	final String content;
	final String link;

	ShareClickListener(WebActivity activity, String title, String content, String link) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.link = link;
	}

	@Override
	public final void onClick(View v) {
		// AppUtils.share takes content before title, the reverse of this constructor's order.
		AppUtils.share(activity, content, title, link);
	}
}
