/*
 * Shows one product's detail. The product is taken from the intent, and a ProductsRequest thread
 * may be started whose replies arrive through a Handler. bindProduct fills the screen and, unless
 * the product is sold out, posts the countdown runnable. showTimeLeft sets the deadline text, the
 * buy controls and countDownInterval. Clicks open the investor list, info pages, the earnings
 * calculator dialog, or the payment flow. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.jalrovex.finance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.ProductsRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Builds a ProductInfo that holds only the id and asks for a detail load, so the rest of the
	 * fields stay empty until the request replies.
	 */
	public static Intent newIntentById(Context context, String pdid) {
		ProductInfo data = new ProductInfo();
		data.setProductId(pdid);
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("FLAG_PRODUCT_DATA", data);
		intent.putExtra("FLAG_NEED_LOAD_DETAIL", true);
		return intent;
	}

	public static Intent newIntent(Context context, ProductInfo data) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("FLAG_PRODUCT_DATA", data);
		intent.putExtra("FLAG_NEED_LOAD_DETAIL", true);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// parseIntent can start loadDetail before the views are wired up. bindProduct then needs
		// rootView, which is set in initViews.
		parseIntent(getIntent());
		initViews();
		// The first bind uses the intent's data, which may be only the id. Empty fields then show
		// "--" wherever setSpannableText or orDash is used.
		bindProduct(product);
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.jinding.PROPERTY_REFRESH_BCAST"));
	}

	@Override
	protected void onDestroy() {
		AppUtils.unbindDrawables(this, rootView);
		// Clearing all callbacks and messages stops the posted countdown and drops request replies
		// that arrive after destroy.
		handler.removeCallbacksAndMessages(null);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (calcDialog != null && calcDialog.isShowing()) {
			calcDialog.dismiss();
		}

		// Unregistering is wrapped in try/catch, so a failure here does not stop super.onDestroy
		// from running.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	private View rootView;

	private ProductsRequest detailThread;
	/**
	 * Read from FLAG_CMBC_PRODUCT, which neither factory sets, so it stays false unless the caller
	 * adds it. When true, invest goes to the CMBC web page instead of PayActivity.
	 */
	private boolean isCmbcProduct;
	ProductInfo product;

	ProgressDialog progressDialog;

	Dialog calcDialog;

	/**
	 * Gives two decimal places for earnings and the calculator's rate display.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Stays at Integer.MAX_VALUE until showTimeLeft parses a deadline. It is then 8 s when under
	 * an hour is left (including a passed deadline) and 60 s otherwise.
	 */
	int countDownInterval = Integer.MAX_VALUE;

	/**
	 * Computes the time left as parsed deadline + stored server delta − device time. For example,
	 * a deadline 2 h ahead with a delta of −600000 ms leaves 1 h 50 min, so the input shows and
	 * the interval is 60 s. A missing delta (the Long.MAX_VALUE default) or an empty deadline
	 * returns with nothing changed.
	 */
	final void showTimeLeft() {
		String deadLine = product.getDeadline();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		long serverTimeDelta = sp.getLong("SP_SERVER_TIME_DELTA",
				Long.MAX_VALUE);
		if (serverTimeDelta == Long.MAX_VALUE
				|| TextUtils.isEmpty(deadLine)) {
			return;
		}

		try {
			Date deadDate = dateFormat.parse(deadLine);
			Date serverDate = new Date(deadDate.getTime() + serverTimeDelta);
			Date now = new Date();
			long timeLeft = serverDate.getTime() - now.getTime();

			TextView countDown = ViewUtils.findView(rootView,
					R.id.countDown);
			TextView order = ViewUtils.findView(rootView,
					R.id.order);
			// Zero or negative time left replaces the input with a "closed" order label.
			if (timeLeft <= 0) {
				countDown.setText("已截止");
				order.setText("已截止");
				order.setVisibility(View.VISIBLE);
				ViewUtils.findView(rootView, R.id.input).setVisibility(
						View.GONE);
			} else {
				String countDownStr = AppUtils.formatCountDown(timeLeft);
				countDown.setText(countDownStr + "截止");
				ViewUtils.findView(rootView, R.id.input).setVisibility(
						View.VISIBLE);
				order.setVisibility(View.GONE);
			}

			if (timeLeft < 3600 * 1000) { // less than 1 hour
				countDownInterval = 1000 * 8;
			} else {
				countDownInterval = 1000 * 60;
			}
		} catch (Exception e) {
			Log.e("ProductDetailActivity", "parse deadLine failed");
		}
	}

	private void parseIntent(Intent intent) {
		if (intent != null) {
			ProductInfo productData = (ProductInfo) intent
					.getSerializableExtra("FLAG_PRODUCT_DATA");
			// A missing product or an empty id throws, so every later use of product can rely on a
			// non-empty id.
			if (productData == null
					|| TextUtils.isEmpty(productData.getProductId()))
				throw new IllegalArgumentException("未传入产品数据或pdid为空");

			isCmbcProduct = intent.getBooleanExtra("FLAG_CMBC_PRODUCT", false);
			product = productData;
			boolean needLoadDetail = intent.getBooleanExtra(
					"FLAG_NEED_LOAD_DETAIL", true);
			// Defaults to true, and both factories set it true, so a load starts unless a caller
			// passes false.
			if (needLoadDetail) {
				loadDetail();
			}
		}
	}

	/**
	 * Receives the replies from the ProductsRequest thread, which is handed this handler in
	 * loadDetail, and also runs the posted countdown runnable.
	 */
	Handler handler = new Handler(new ProductDetailCallback(this));

	private Runnable countDownRunnable = new DeadlineCountdownTask(this);

	private void initViews(){
		rootView = findViewById(R.id.rootView);
		View header = findViewById(R.id.header);
		header.setBackgroundColor(getResources().getColor(R.color.text_blue));
		TextView header_title = ViewUtils.findView(rootView,
				R.id.header_title);
		header_title.setText("产品详情");
		header_title.setVisibility(View.VISIBLE);
		View header_back = findViewById(R.id.header_back);
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(this);
		findViewById(R.id.btn_Invest).setOnClickListener(this);
		findViewById(R.id.btn_earn_calc).setOnClickListener(this);
		// The looked-up view is not used.
		ViewUtils.findView(rootView, R.id.rate);
		findViewById(R.id.buyCountGroup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.buyCountGroup:
			if (!TextUtils.isEmpty(product.getProductId())) {
				startActivity(ProductInvestorActivity.newIntent(this,
						product.getProductId()));
			}
			break;

		case R.id.product_desc: {
			AppConfig.getInstance(this);
			// The description path is appended to the configured domain, while the risk and law
			// URLs below are passed unchanged.
			String url = AppConfig.getDomain() + product.getDescUrl();
			Log.d("ProductDetailActivity", "pdf url->" + url);
			AppUtils.openWebPage(this, "项目介绍", url);
			break;
		}
		case R.id.safe_desc: {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "风控措施");
			intent.putExtra("WEBPAGE_URL", product.getRiskUrl());
			startActivity(intent);
			break;
		}

		case R.id.law_desc: {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "法律协议书");
			intent.putExtra("WEBPAGE_URL", product.getLawUrl());
			startActivity(intent);
			break;
		}
		case R.id.btn_earn_calc:
			showEarnCalculator();
			break;


		// Checks run in order: login (an empty stored phone opens LoginActivity), then
		// detailLoaded, then the choice between the CMBC page and PayActivity.
		case R.id.btn_Invest:
			AppConfig.getInstance(this);
			if(TextUtils.isEmpty(AppConfig.getUserPhone())){
				startActivity(new Intent(this,LoginActivity.class));
				showToast("登录后才可以购买哦");
				return;
			}

			if (!detailLoaded) {
				showToast("数据加载中，请稍后...");
				return;
			}
			if (isCmbcProduct) {
				startActivity(CMBCWebActivity.createIntent(this));
			} else {
				startActivity(PayActivity.buildIntent(ProductDetailActivity.this, product));
			}
			break;


		case R.id.xieyi:
			Intent intent=new Intent(this, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "委托购买协议");
			intent.putExtra(
					"WEBPAGE_URL",
					"http://www.finance.example/static/wtgmxy.html");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Simple daily interest: money × rate/100 ÷ 365 × days. For example, 10000 at 5.0 for 90 days
	 * gives 123.287… and shows "123.29". Money of zero or below gives "0.00".
	 */
	String calcEarning(double money, double rate, int num) {
		double earn = 0;
		if (money > 0) {
			earn = money * rate / 100 / 365 * num;
		}
		return decimalFormat.format(earn);
	}

	private BroadcastReceiver refreshReceiver = new PropertyRefreshReceiver(this);

	void showEarnCalculator() {
		if (TextUtils.isEmpty(product.getRate())) {
			showToast("加载中，请稍后再试...");
		} else {
			// The dialog and its text watcher are created only once. Later calls reuse them and
			// only refresh the rate, the term and calcRate.
			if (calcDialog == null) {
				calcDialog = new PopTextDialog.Builder(this)
						.setTitle("收益计算器")
						.setView(R.layout.view_earn_calculator)
						.setPositiveButton("我知道了",
								new CalcDismissListener(this)).create();
				EditText payEdit = (EditText) calcDialog
						.findViewById(R.id.invest);
				TextView earnInTerm = (TextView) calcDialog
						.findViewById(R.id.product_earn);
				TextView earnInBank = (TextView) calcDialog
						.findViewById(R.id.bank_earn);
				payEdit.addTextChangedListener(new CalcTextWatcher(this,earnInTerm,earnInBank));
			}

			// A rate scope overrides the plain rate, using the part before '~'. For example,
			// "6.5~8.0" gives 6.5, and a scope with no '~' is parsed whole.
			double baseRate = Double.valueOf(product.getRate());
			if (!TextUtils.isEmpty(product.getRateScope())) {
				String rateStr = product.getRateScope();
				int index = rateStr.indexOf('~');
				if (index > 0) {
					rateStr = rateStr.substring(0, index);
				}
				baseRate = Double.valueOf(rateStr);
			}
			calcRate = baseRate;

			TextView earnRate = (TextView) calcDialog
					.findViewById(R.id.earn_rate);
			TextView earnCycle = (TextView) calcDialog
					.findViewById(R.id.earn_cycle);
			setSpannableText(earnRate, "年化收益率(%)\n",
					decimalFormat.format(baseRate));
			setSpannableText(earnCycle, "投资期限(天)\n", product.getPeriodDays());
			calcDialog.show();
			// Posted so it runs after show() has been queued on the UI thread.
			earnRate.post(new ShowKeyboardRunnable(this));
		}
	}

	/** The calculator's rate, as the dialog shows it. */
	double calcRate;

	/**
	 * Fills every detail view from product and decides between the sold-out state and the open
	 * state. It relies on rootView from initViews.
	 */
	void bindProduct(ProductInfo product) {
		((TextView)ViewUtils.findView(rootView, R.id.bankName)).setText(product.getBankName());
		((TextView) ViewUtils.findView(rootView, R.id.header_title))
				.setText(product.getProductName());
		showTimeLeft();

		TextView rateDesc = ViewUtils.findView(rootView,
				R.id.rateDesc);
		TextView rate = ViewUtils.findView(
				rootView, R.id.rate);

		// Only a subsidy flag of exactly "1" with a subsidy rate shows the subsidy label. For
		// example, rate "2" gives "(含补贴2%)". Any exception falls back to the plain label and the
		// plain rate.
		if ("1".equals(product.getSubsidy())
				&& !TextUtils.isEmpty(product.getSubsidyRate())) {
			try {
				rateDesc.setText(String.format("预期年化收益  (含补贴%s)",
						product.getSubsidyRate() + "%"));
				rate.setText(product.getRateScope());
			} catch (Exception e) {
				Log.e("ProductDetailActivity", "收益率错误！", e);
				rateDesc.setText("预期年化收益");
				rate.setText(product.getRate());
			}
		} else {
			rateDesc.setText("预期年化收益");
			rate.setText(product.getRateScope());
		}

		TextView totalMoney = ViewUtils.findView(rootView,
				R.id.totalMoney);
		setSpannableText(totalMoney, "项目总额(元)\n",
				AppUtils.formatAmount(product.getTotalMoney(),1));

		// Total and sold must parse as int. Otherwise the remaining amount shows "--" and input
		// stays visible until the deadline.
		try {
			int total = Integer.valueOf(product.getTotalMoney());
			int sold = Integer.valueOf(product.getCurrentBuyMoney());
			int left = total - sold;
			TextView totalLeft = ViewUtils.findView(
					rootView, R.id.totalLeft);
			setSpannableText(totalLeft, "剩余金额(元)\n",
					AppUtils.formatAmount(String.valueOf(left),1));
			// Only exactly 0 counts as sold out, and then the countdown is never posted. Any other
			// value, including a negative one, takes the open branch.
			if (left == 0) {
				try {
					TextView order = ViewUtils.findView(
							rootView, R.id.order);
					View input = ViewUtils.findView(rootView,
							R.id.input);
					order.setVisibility(View.VISIBLE);
					order.setEnabled(false);
					order.setText("已售罄");
					input.setVisibility(View.GONE);
				} catch (Exception e) {
					Log.e("ProductDetailActivity", "判断剩余金额失败！", e);
				}
			} else {
				// The countdown starts unless the product is sold out.
				handler.post(countDownRunnable);
				ViewUtils.findView(rootView, R.id.order).setVisibility(
						View.GONE);
				ViewUtils.findView(rootView, R.id.input)
						.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {
			Log.e("ProductDetailActivity", e.toString());
			// The product counts as open, so the countdown runs and shows a passed deadline.
			handler.post(countDownRunnable);
			ViewUtils.findView(rootView, R.id.order).setVisibility(View.GONE);
			ViewUtils.findView(rootView, R.id.input).setVisibility(
					View.VISIBLE);
			TextView totalLeft = ViewUtils.findView(
					rootView, R.id.totalLeft);
			setSpannableText(totalLeft, "剩余金额(元)\n", "--");
		}
		TextView range = ViewUtils.findView(rootView,
				R.id.range);
		setSpannableText(range, "期限(天)\n", product.getPeriodDays());

		TextView buyCount = ViewUtils.findView(rootView,
				R.id.buyCount);
		String buyCountStr = orDash(product.getBuyCount()) + "人";
		buyCount.setText(buyCountStr);

		TextView tvMinMoney = ViewUtils.findView(
				rootView, R.id.minMoney);
		String minMoney = AppUtils.formatAmount(product.getLowestAmount(),1);
		tvMinMoney.setText(minMoney);

		TextView sdMoney = ViewUtils.findView(rootView,
				R.id.addMoney);
		sdMoney.setText(AppUtils.formatAmount(product.getIncreaseAmount(),1));

		TextView tvStartTime = ViewUtils.findView(
				rootView, R.id.startDate);
		tvStartTime.setText(product.getIncomeStartDate());

		TextView endDate = ViewUtils.findView(rootView,
				R.id.endDate);
		endDate.setText(product.getIncomeEndDate());

		// Each info link is shown and given this click listener only when its URL is non-empty.
		if (TextUtils.isEmpty(product.getDescUrl())) {
			rootView.findViewById(R.id.product_desc).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.product_desc).setVisibility(
					View.VISIBLE);

			rootView.findViewById(R.id.product_desc).setOnClickListener(this);

		}

		if (TextUtils.isEmpty(product.getRiskUrl())) {
			rootView.findViewById(R.id.safe_desc).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.safe_desc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.safe_desc).setOnClickListener(this);
		}

		if (TextUtils.isEmpty(product.getLawUrl())) {
			rootView.findViewById(R.id.law_desc).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.law_desc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.law_desc).setOnClickListener(this);
		}

	}

	private static String orDash(String status) {
		if (TextUtils.isEmpty(status))
			return "--";
		else
			return status;
	}

	/**
	 * The desc part keeps the TextView's style. Only the content after it gets size 20 dp and the
	 * primary color. For example, desc "期限(天)\n" with content "90" styles only "90", and an empty
	 * content becomes "--".
	 */
	private void setSpannableText(TextView text, String desc, String content) {
		if (TextUtils.isEmpty(content)) {
			content = "--";
		}
		SpannableString spannableString = new SpannableString(desc + content);
		int color = getResources().getColor(
				R.color.text_primary);
		spannableString.setSpan(new AbsoluteSizeSpan(20, true), desc.length(),
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(color), desc.length(),
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannableString);
	}

	boolean detailLoaded = false;

	/**
	 * A new request starts only when there is no thread or the current one reports not running.
	 * The progress dialog is built once and shown on every load.
	 */
	final void loadDetail() {
		if (detailThread == null || !detailThread.isRunning()) {
			if (detailThread != null && detailThread.isAlive()) {
				detailThread.interrupt();
			}

			if (progressDialog == null) {
				progressDialog = AppUtils
						.createProgressDialog(this);
			}

			progressDialog.show();
			AppConfig.getInstance(this);
			String detailApiUrl = AppConfig.getProductDetailUrl();
			detailThread = new ProductsRequest(this, handler,
					detailApiUrl, product.getProductId());
			detailThread.start();
		}
	}

}
