package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.finance.ProductDetailActivity;
import com.jalrovex.finance.SnapUpActivity;
import com.jalrovex.util.AppUtils;

/**
 * A product row opens the timed-sale screen for a timed-sale product (type 5), else the detail.
 */
final class ProductClickListener implements View.OnClickListener {
	final ProductAdapter adapter;
	final int position;

	ProductClickListener(ProductAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// The product is looked up by position in the adapter's data at click time.
		ProductInfo product = adapter.getAllDatas().get(position);
		// The type is compared as the string "5", so a null or other type opens the detail screen.
		if ("5".equals(product.getProductType())) {
			adapter.getContext().startActivity(SnapUpActivity.buildIntent(adapter.getContext(), product,
					product.getProductType()));
		} else {
			// The bank's own products are bought on its wap site (CMBCWebActivity), not the pay screen.
			adapter.getContext().startActivity(ProductDetailActivity.newIntent(adapter.getContext(), product)
					.putExtra("FLAG_CMBC_PRODUCT", "CMBC".equals(AppUtils.getBankCode(product.getBankName()))));
		}
	}
}
