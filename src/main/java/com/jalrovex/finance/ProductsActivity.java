/*
 * Hosts the product list for one group: the key from the intent is passed to the layout's
 * FragmentProducts through setCycle once the content is inflated.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrovex.financemaster.R;

public class ProductsActivity extends BaseActivity {

	private String groupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent(getIntent());
		setContentView(R.layout.activity_products);
		// Takes the first fragment the manager holds. It must be a FragmentProducts, and
		// setContentView must come first so that it exists.
		FragmentProducts fragmentProducts = (FragmentProducts) getSupportFragmentManager()
				.getFragments().get(0);
		fragmentProducts.setCycle(groupType);
	}

	public static Intent newIntent(Context context, String key) {
		Intent intent = new Intent(context, ProductsActivity.class);
		intent.putExtra("PRODUCT_GROUP_TYPE_KEY", key);
		return intent;
	}

	private void parseIntent(Intent intent) {
		if (intent != null) {
			groupType = intent.getStringExtra("PRODUCT_GROUP_TYPE_KEY");
		}
	}
}
