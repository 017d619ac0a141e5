package com.jalrovex.finance;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh of the coupon tabs: reloads the shown tab from page 1.
 */
final class LiQuanRefreshHandler implements PtrHandler {
	final LiQuanActivity activity;

	LiQuanRefreshHandler(LiQuanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull starts a refresh only when the content is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public final void onRefreshBegin(PtrFrameLayout frame) {
		// false reloads from page 1 instead of appending.
		activity.loadPage(false);
	}
}
