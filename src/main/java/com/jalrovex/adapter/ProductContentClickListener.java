package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.ProductGroup;
import com.jalrovex.finance.ProductDetailActivity;

/**
 * A group's content shows its featured product: it opens that product's detail.
 */
final class ProductContentClickListener implements View.OnClickListener {
	final GroupListAdapter adapter;
	final ProductGroup group;

	ProductContentClickListener(GroupListAdapter adapter, ProductGroup group) {
		this.adapter = adapter;
		this.group = group;
	}

	@Override
	public final void onClick(View v) {
		// Only the id is passed and nothing is checked, so an empty id still opens the detail
		// screen.
		adapter.getContext().startActivity(ProductDetailActivity.newIntentById(adapter.getContext(), group.getProductId()));
	}
}
