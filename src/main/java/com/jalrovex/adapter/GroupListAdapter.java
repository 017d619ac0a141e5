/*
 * Renders each product group as one row with the group name, rate, product name, cycle in days and
 * lowest amount. The group header and the product content area get separate listeners, and both
 * hold the same ProductGroup, so the two taps are handled apart.
 */
package com.jalrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovex.data.ProductGroup;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;

/**
 * 理财产品组列表适配器
 */
public final class GroupListAdapter extends BaseDataAdapter<ProductGroup> {

	/** Double类型格式化 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");

	/**
	 * @param inflater 布局填充器
	 */
	public GroupListAdapter(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a null view is inflated; a recycled row is refilled below, and both listeners are
		// replaced on every bind so a row never keeps an older group.
		if (view == null) {
			view = getInflater().inflate(R.layout.list_products_group_item,
					parent, false);
		}

		ViewGroup layout = ViewUtils.findView(view, R.id.product_group_layout);
		TextView nameView = ViewUtils.findView(view, R.id.product_group_name);
		ViewGroup content = ViewUtils.findView(view, R.id.product_content_layout);
		TextView rateView = ViewUtils.findView(view, R.id.product_rate);
		TextView productName = ViewUtils.findView(view, R.id.product_name);
		TextView day = ViewUtils.findView(view, R.id.product_cycle);
		TextView lowerAmount = ViewUtils.findView(view, R.id.product_lowestamount);

		ProductGroup productGroup = getAllDatas().get(position);
		nameView.setText(productGroup.getGroupName());
		rateView.setText(productGroup.getRate());
		productName.setText(productGroup.getProductName());
		day.setText(productGroup.getCycleDays() + "天");
		// The -1 argument goes to AppUtils.formatAmount before the "元" suffix is added.
		lowerAmount.setText(AppUtils.formatAmount(productGroup.getLowestAmount(), -1) + "元");

		layout.setOnClickListener(new ProductGroupClickListener(this,
				productGroup));

		content.setOnClickListener(new ProductContentClickListener(this,
				productGroup));

		return view;
	}
}
