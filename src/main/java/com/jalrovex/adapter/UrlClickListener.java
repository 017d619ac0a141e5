package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.util.AppUtils;

/**
 * A record that carries a link: opens it in the app's web page.
 */
final class UrlClickListener implements View.OnClickListener {
	final AccountDetailAdapter adapter;
	final String url;

	UrlClickListener(AccountDetailAdapter adapter, String url) {
		this.adapter = adapter;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// The title is empty, and the link opens as given with no host added.
		AppUtils.openWebPage(adapter.context, "", url);
	}
}
