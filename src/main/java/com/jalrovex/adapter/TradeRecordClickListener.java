package com.jalrovex.adapter;

import android.text.TextUtils;
import android.view.View;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.finance.InvestDetailActivity;

/**
 * An investment record: opens its investment detail by the purchase id.
 */
final class TradeRecordClickListener implements View.OnClickListener {
	final TradeRecordAdapter adapter;
	final int position;

	TradeRecordClickListener(TradeRecordAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// getItem returns Object. This adapter's items must be ProductInfo or the cast throws.
		ProductInfo record = (ProductInfo) adapter.getItem(position);
		// A record without a purchase id has no detail to open, so the click does nothing.
		if (!TextUtils.isEmpty(record.getBuyId())) {
			adapter.context.startActivity(InvestDetailActivity.createIntent(adapter.context, record.getBuyId()));
		}
	}
}
