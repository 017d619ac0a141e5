/*
 * Shows the supported banks in a pull-to-refresh list. BankListRefreshHandler and
 * BankListAutoRefresh receive this activity, and loadBankList starts a BankListRequest thread that
 * reports to a Handler built from BankListSelectionCallback. adapter and listLayout are
 * package-visible so those helpers can reach them.
 */
package com.jalrovex.finance;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.BankSelectionAdapter;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.BankListRequest;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class BankListSelectionActivity extends BaseActivity implements
		View.OnClickListener {

	BankSelectionAdapter adapter;
	AutoLoadMoreLayout listLayout;
	private BankListRequest loader;
	private ListView listView;
	/**
	 * Key under which the layout stores this list's last update time, kept apart from other lists.
	 */
	final String lastUpdateKey = "BankListSelectionActivity_update";
	private Handler handler = new Handler(new BankListSelectionCallback(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_banklist_selection);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText("支持的银行卡");
		title.setOnClickListener(this);
		TextView backButton = (TextView) findViewById(R.id.header_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		adapter = new BankSelectionAdapter(
				this, getLayoutInflater());
		listLayout = (AutoLoadMoreLayout) findViewById(R.id.list_wrap);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		listLayout.setPtrHandler(new BankListRefreshHandler(this));
		listLayout.setLastUpdateTimeKey(lastUpdateKey);
		// The automatic first refresh is queued only when connected. loadBankList checks the
		// network again, so a later pull while offline also ends with a toast.
		if (AppUtils.isNetworkConnected(this)) {
			listLayout.post(new BankListAutoRefresh(this));
		} else {
			showToast(getString(R.string.network_not_connected));
		}
	}

	/**
	 * Checks run in order: no network gives a toast, and a running request is left alone. A thread
	 * that is alive but not running is interrupted and discarded. Only then is a fresh request
	 * started.
	 */
	final void loadBankList() {
		if (!AppUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.network_not_connected));
			return;
		}
		if (loader != null && loader.isRunning()) {
			return;
		}
		if (loader != null && loader.isAlive()) {
			loader.interrupt();
			loader = null;
		}
		AppConfig.getInstance(this);
		String url = AppConfig.getBankSupportUrl();
		loader = new BankListRequest(this, handler, url);
		loader.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		}
	}
}
