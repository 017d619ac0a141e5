package com.jalrovex.finance;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh on the supported-bank list. loadBankList takes no page flag, unlike the paged
 * lists.
 */
final class BankListRefreshHandler implements PtrHandler {
	final BankListSelectionActivity activity;

	BankListRefreshHandler(BankListSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public final void onRefreshBegin(PtrFrameLayout frame) {
		activity.loadBankList();
	}
}
