/*
 * Lists a product's recent investors in a pull-to-refresh list that also loads more pages. The
 * product id comes from the intent, or from saved state after recreation. loadInvestors runs a
 * ProductInvestorRequest thread whose replies reach the activity through a Handler. showInvestors
 * passes each page to the adapter and reports pageData to the layout.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.InvestorAdapter;
import com.jalrovex.data.Investor;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.ProductInvestorRequest;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;

public class ProductInvestorActivity extends BaseActivity implements
		View.OnClickListener {
	public static Intent newIntent(Context context, String pdid) {
		Intent intent = new Intent(context, ProductInvestorActivity.class);
		intent.putExtra("INVERSTOR_PRODUCT_ID", pdid);
		return intent;
	}

	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent(getIntent());
		// Saved state overrides the intent's value, because parseIntent removed the extra and a
		// recreated screen may find it missing.
		if (savedInstanceState != null) {
			productId = savedInstanceState.getString("INVERSTOR_PRODUCT_ID");
		}
		setContentView(R.layout.activity_product_investor);
		initViews();
	}

	/**
	 * The product id extra is removed after it is read, so a later call on the same intent yields
	 * null; a recreated screen takes the id from its saved state instead.
	 */
	private void parseIntent(Intent intent) {
		if (intent != null) {
			productId = intent.getStringExtra("INVERSTOR_PRODUCT_ID");
			intent.removeExtra("INVERSTOR_PRODUCT_ID");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("INVERSTOR_PRODUCT_ID", productId);
	}

	/**
	 * Its refresh and load-more handlers are set in initViews.
	 */
	AutoLoadMoreLayout refreshLayout;
	/**
	 * Paging state passed to refreshComplete. A fresh load replaces it with a new object.
	 */
	PageData pageData = new PageData();

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setVisibility(View.VISIBLE);
		tv.setText("最近投资");

		tv = (TextView) findViewById(R.id.header_back);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);

		refreshLayout = (AutoLoadMoreLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setPtrHandler(new InvestorPtrHandler(this));
		refreshLayout.setLoadMoreHandler(new InvestorLoadMoreHandler(this));
		refreshLayout.setLastUpdateTimeKey(getClass().getName());

		ListView listView = (ListView) findViewById(R.id.list);
		LayoutInflater inflater = LayoutInflater.from(this);
		adapter = new InvestorAdapter(inflater);
		listView.setAdapter(adapter);
		// The first load is posted only when the network is connected; otherwise only a toast is
		// shown.
		if (AppUtils.isNetworkConnected(this)) {
			refreshLayout.post(new InvestorPostRunnable(this));
		} else {
			showToast(getString(R.string.network_not_connected));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler(new ProductInvestorCallback(this));

	private ProductInvestorRequest loadThread;

	/**
	 * A refresh resets pageData and asks for page 0. Loading more asks for the current page + 1,
	 * so a current page of 2 requests page 3. Any call made while a request is running is ignored.
	 */
	void loadInvestors(boolean ptrMore) {
		if (loadThread == null || !loadThread.isRunning()) {
			if (loadThread != null && loadThread.isAlive()) {
				loadThread.interrupt();
				loadThread = null;
			}

			if (!ptrMore) {
				pageData = new PageData();
			}

			AppConfig.getInstance(this);
			String apiUrl = AppConfig.getConsumerInfoUrl();
			final int pageIndex = ptrMore ? pageData.getCurrentPage() + 1 : 0;
			Log.d("ProductInvestorActivity", "url=" + apiUrl);
			loadThread = new ProductInvestorRequest(this, handler, apiUrl,
					productId, pageIndex, ptrMore);
			loadThread.start();
		}
	}

	private InvestorAdapter adapter;

	/**
	 * The ptrMore flag goes to the adapter together with the page. The layout then ends its
	 * refresh or load-more using pageData.
	 */
	void showInvestors(ArrayList<Investor> investors, boolean ptrMore) {
		adapter.updateData(investors, ptrMore);
		refreshLayout.refreshComplete(pageData);
	}

}
