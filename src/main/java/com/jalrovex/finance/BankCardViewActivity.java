/*
 * Shows the user's bound bank card. With a network, onCreate shows a progress dialog and starts a
 * BankChargeWayRequest thread that reports to BankCardViewHandler. Without a network it only shows
 * a toast. displayBankCard and hideProgress are the package-level entry points for rendering the
 * result and closing the dialog.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.data.BankCard;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.BankChargeWayRequest;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class BankCardViewActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView bankTypeView, bankNameView;
	private Handler handler = new BankCardViewHandler(this);
	private ProgressDialog progressDialog;
	private BankChargeWayRequest cardLoader;

	// Lets the response handler show the loaded card.
	static void displayBankCard(BankCardViewActivity activity, BankCard card) {
		// Delegates to the private showBankCard. Because that method sets TextViews, it has to be
		// called on the UI thread.
		activity.showBankCard(card);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);
		initViews();
		if (AppUtils.isNetworkConnected(this)) {
			loadBankCard();
		} else {
			showToast(getString(R.string.network_not_connected));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {

		View backButton = findViewById(R.id.header_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(getString(R.string.usercenter_mybankcard));
		title.setVisibility(View.VISIBLE);

		bankTypeView = (TextView) findViewById(R.id.recharge_banktype);
		bankNameView = (TextView) findViewById(R.id.recharge_bankname);
	}

	/**
	 * card must not be null. The bank line is the bank name plus the last four digits, so a number
	 * ending in 9012 shows as "name  (9012)". An empty number, or one shorter than four
	 * characters, shows "--" instead, which also keeps substring in range.
	 */
	private void showBankCard(BankCard card) {
		bankTypeView.setText("储蓄卡");
		if (TextUtils.isEmpty(card.getCardNumber())
				|| card.getCardNumber().length() < 4) {
			bankNameView.setText("--");
		} else {
			bankNameView.setText(card.getBankName()
					+ "  ("
					+ card.getCardNumber().substring(
							card.getCardNumber().length() - 4) + ")");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		}
	}

	/**
	 * A new request starts only when none exists or the last one is no longer running. A thread
	 * that is still alive but not running is interrupted and dropped before being replaced.
	 */
	private void loadBankCard() {
		if (cardLoader == null || !cardLoader.isRunning()) {
			if (cardLoader != null && cardLoader.isAlive()) {
				cardLoader.interrupt();
				cardLoader = null;
			}
			showProgress();
			AppConfig.getInstance(this);
			String url = AppConfig.getPayConfigUrl();
			cardLoader = new BankChargeWayRequest(this, handler, url);
			cardLoader.start();
		}
	}

	private void showProgress() {
		// The dialog is created once on first use and reused afterwards.
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
			progressDialog.dismiss();
		}
		progressDialog.show();
	}

	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
