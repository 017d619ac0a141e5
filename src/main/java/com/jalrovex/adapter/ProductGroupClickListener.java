package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.ProductGroup;
import com.jalrovex.finance.ProductsActivity;

/**
 * A group's header opens the product list of its cycle.
 */
final class ProductGroupClickListener implements View.OnClickListener {
	final GroupListAdapter adapter;
	final ProductGroup group;

	ProductGroupClickListener(GroupListAdapter adapter, ProductGroup group) {
		this.adapter = adapter;
		this.group = group;
	}

	@Override
	public final void onClick(View v) {
		// Only the group's cycle is passed, so groups with the same cycle open the same list.
		adapter.getContext().startActivity(ProductsActivity.newIntent(adapter.getContext(), group.getCycle()));
	}
}
