/*
 * Lists account records of one kind in a pull-to-refresh layout that also supports load-more
 * paging. The kind comes from the ACCOUNT_TYPE extra and picks the header title and whether a
 * right-hand link to TradeRecordActivity appears. Refresh, load-more and auto-refresh helper
 * objects each receive this activity. loadAccountDetailList starts an AccountDetailRequest thread
 * that reports back through AccountDetailHandler. pageState holds the page position that load-more
 * builds on.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.AccountDetailAdapter;
import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.AccountDetailRequest;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;

public class AccountDetailActivity extends BaseActivity implements
		View.OnClickListener {

	ListView listView;
	AutoLoadMoreLayout refreshLayout;
	AccountDetailAdapter adapter;
	View noDataView;
	PageData pageState;
	private AccountDetailRequest loader;
	private String accountType;
	private Handler handler = new AccountDetailHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountdetail);

		// A missing or empty extra falls back to "charge". That type gets the generic title and
		// the right-hand link.
		accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
		if (TextUtils.isEmpty(accountType))
			accountType = "charge";
		TextView headerTitleView = (TextView) findViewById(R.id.header_title);
		headerTitleView.setVisibility(View.VISIBLE);
		if ("recharge".equals(accountType))
			headerTitleView.setText("存钱明细");
		else if ("drawMoney".equals(accountType))
			headerTitleView.setText("取钱明细");
		else if ("fixedCharge".equals(accountType))
			headerTitleView.setText("定期资产明细");
		else if ("currentCharge".equals(accountType))
			headerTitleView.setText("活期资产明细");
		else
			headerTitleView.setText("账户明细");
		
		noDataView = findViewById(R.id.account_detail_nodata);

		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);
		// Only "charge" and "fixedCharge" show the trade-record link; for other types it stays in
		// its layout state without a listener.
		if ("charge".equals(accountType) || "fixedCharge".equals(accountType)) {
			findViewById(R.id.header_right_link).setVisibility(View.VISIBLE);
			findViewById(R.id.header_right_link).setOnClickListener(this);
		}

		refreshLayout = (AutoLoadMoreLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout
				.setPtrHandler(new AccountDetailRefreshHandler(this));
		refreshLayout.setLoadMoreHandler(new AccountDetailLoadMoreHandler(this));
		listView = (ListView) findViewById(R.id.account_detail_list);
		adapter = new AccountDetailAdapter(this);
		listView.setAdapter(adapter);
		// Queues the first refresh through the layout's message queue, so it runs after onCreate
		// has finished setting up the list and adapter.
		refreshLayout.post(new AccountDetailAutoRefresh(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.header_right_link:
			startActivity(new Intent(this, TradeRecordActivity.class));
			break;
		}
	}

	/**
	 * Returns at once while a request is still running, so a refresh and a load-more never
	 * overlap. A refresh asks for page 1. A load-more asks for the next page, for example page 3
	 * when pageState is on page 2, so pageState must already hold a loaded page. Each request asks
	 * for 15 rows for the current account type.
	 */
	public final void loadAccountDetailList(boolean loadMore) {
		Log.d("AccountDetailActivity", "getAccountDetailList");
		if (loader != null && loader.isRunning()) {
			return;
		}
		AppConfig.getInstance(this);
		String url = AppConfig.getUserQueryUrl();
		int page = 1;
		if (loadMore) {
			page = pageState.getCurrentPage() + 1;
		}
		Log.d("AccountDetailActivity", "url=" + url);
		loader = new AccountDetailRequest(this, handler, url, 15, page, accountType);
		loader.start();
	}

}
