/*
 * Collects a card number to bind for the holder whose name arrives in the
 * BindingCardActivity_REALNAME extra. Tapping the name opens an explanatory dialog. The next-step
 * button shows progress and sends a RechargeOrderRequest for the typed number, reporting to
 * BindingCardHandler. CardBindingManager, created with this activity as its listener, signals
 * success through onCardBound.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.data.CardBindingManager;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.RechargeOrderRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

public class BindingCardActivity extends BaseActivity implements
		View.OnClickListener, CardBindingManager.CardBindingListener {

	private EditText cardInput;
	private RechargeOrderRequest bindLoader;
	CardBindingManager binder;
	private Handler handler = new BindingCardHandler(this);
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_card);
		binder = new CardBindingManager(this, this);
		initViews();
	}

	private void initViews() {
		// 标题栏回退按钮
		View backButton = findViewById(R.id.header_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("绑定银行卡");
		title.setVisibility(View.VISIBLE);

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(getIntent().getStringExtra(
				"BindingCardActivity_REALNAME"));
		nameView.setOnClickListener(this);

		cardInput = (EditText) findViewById(R.id.card);

		findViewById(R.id.nextStep).setOnClickListener(this);

		cardInput.addTextChangedListener(new BankCardWatcher());
	}

	/**
	 * The dialog is created and shown on the first call. Later calls show it only if it is not
	 * already visible, so repeated taps do not call show again.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
			progressDialog.dismiss();
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.name:
			new PopTextDialog.Builder(this)
					.setTitle("持卡人说明")
					.setMessage("为了你的账户资金安全，只能绑定持卡人本人的银行卡。")
					.setPositiveButton("我知道了",
							new CardHolderDialogListener(this)).create().show();
			break;
		case R.id.nextStep:
			showProgress();
			bindCard();
			break;
		}
	}

	/**
	 * The number is sent exactly as typed, with no checks here. A still-running earlier request is
	 * interrupted and replaced, so only the newest request is kept. The request uses a fixed
	 * amount of "0.01" and two empty strings.
	 */
	private void bindCard() {
		String cardNum = cardInput.getText().toString();
		AppConfig.getInstance(this);
		String url = AppConfig.getAddMoneyUrl();
		if (bindLoader != null && bindLoader.isRunning()) {
			bindLoader.interrupt();
			bindLoader = null;
		}
		bindLoader = new RechargeOrderRequest(this, handler, url, cardNum,
				"0.01", "", "");
		bindLoader.start();
	}

	/**
	 * Called through CardBindingListener. The dialog can also be closed by touching outside it.
	 * Any dismissal, by button or touch, runs BindSuccessDismissListener.
	 */
	@Override
	public final void onCardBound() {
		// 绑定成功
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("您已绑定成功");
		builder.setPositiveButton(getString(R.string.confirm),
				new BindSuccessConfirmListener(this));
		PopTextDialog dialog = builder.create();
		dialog.setOnDismissListener(new BindSuccessDismissListener(this));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
