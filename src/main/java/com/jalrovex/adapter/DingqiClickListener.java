package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.IncomeSummary;
import com.jalrovex.finance.InvestDetailActivity;

/**
 * A term holding row: opens its investment detail by the purchase id.
 */
final class DingqiClickListener implements View.OnClickListener {
	final DingqiAdapter adapter;
	final int position;

	DingqiClickListener(DingqiAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The item is looked up by position at click time. A position past a list that has since
		// shrunk throws IndexOutOfBoundsException.
		IncomeSummary.DingqiItem item = adapter.getAllDatas().get(position);
		adapter.getContext().startActivity(InvestDetailActivity.createIntent(adapter.getContext(), item.getBuyId()));
	}
}
