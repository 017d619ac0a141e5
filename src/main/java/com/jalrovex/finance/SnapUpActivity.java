/*
 * Shows one timed-sale product: its details, a countdown to the sale's start or end, a sale
 * reminder alarm and an earnings calculator. The product comes in the launching Intent. onCreate
 * renders it at once and, when the Intent asks for it, starts a ProductsRequest that reports
 * through the shared handler. The same handler runs the countdown runnable. updateCountDown picks
 * one of three sale phases from the device clock, corrected by a stored server-time delta, and
 * switches the order button and the input area to match. toggleReminder sets or cancels an alarm
 * 90 seconds before the start and records that in preferences, so the button label matches it on
 * later ticks.
 */
package com.jalrovex.finance;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.adapter.EarnListAdapter;
import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.MainData;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.ProductsRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.ui.XListView;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own click listener and as the pull-to-refresh listener of the product list.
 */
public class SnapUpActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	
	private static final String TAG = "SnapUpActivity";

	/**
	 * The "AppStartInfo" store holds the per-product reminder flags and the list's refresh-time
	 * text. The server-time delta is read from the default preferences instead.
	 */
	SharedPreferences appPreferences;

	private ProductsRequest detailLoader;
	private View rootView;
	XListView listView;
	ProductInfo productData;
	private View headerView;
	/**
	 * Set to GMT in onCreate, so that a millisecond duration put into it reads back as days,
	 * hours, minutes and seconds with no local offset added.
	 */
	private Calendar countDownCalendar;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private String productType;
	/**
	 * Read in initViews to show the list's last refresh time. An unset key gives an empty string.
	 */
	private final String refreshTimeKey = "SnapUpActivityUpdate";

	/**
	 * Always asks for a detail load, so the product passed in only needs an id for the page to
	 * fill in later.
	 */
	public static Intent buildIntent(Context context, ProductInfo data,
			String productType) {
		Intent intent = new Intent(context, SnapUpActivity.class);
		intent.putExtra("FLAG_PRODUCT_DATA", data);
		intent.putExtra("FLAG_NEED_LOAD_DETAIL", true);
		intent.putExtra("FLAG_PRODUCT_TYPE", productType);

		return intent;
	}

	/**
	 * Builds a minimal ProductInfo from a home-list row. Its bonus rate becomes the subsidy rate,
	 * and the remaining fields stay unset until the detail load.
	 */
	public static Intent buildIntent(Context context, MainData data) {
		ProductInfo productInfo = new ProductInfo();
		productInfo.setProductId(data.getProductId());
		productInfo.setProductName(data.getProductName());
		productInfo.setRate(data.getRate());
		productInfo.setSubsidyRate(data.getBonusRate());
		return buildIntent(context, productInfo, data.getProductType());
	}

	/**
	 * The order matters. The product must be read from the Intent before bindProductData uses it,
	 * and initViews must create headerView first. The detail request started during
	 * loadProductFromIntent reports through the handler, so its result arrives only after onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snapup);

		appPreferences = getSharedPreferences("AppStartInfo", MODE_PRIVATE);

		countDownCalendar = Calendar.getInstance();
		countDownCalendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		loadProductFromIntent(getIntent());
		initViews();
		bindProductData(productData);
		// Runs the first countdown tick right away. The countdown runnable takes this activity in
		// its constructor.
		handler.post(countDownRunnable);
		// Listens for the property-refresh broadcast with a receiver built around this activity.
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.jinding.PROPERTY_REFRESH_BCAST"));
	}

	/**
	 * Removing everything from the handler stops both the countdown and any detail result still
	 * queued for this activity.
	 */
	@Override
	protected void onDestroy() {
		AppUtils.unbindDrawables(this, rootView);
		handler.removeCallbacksAndMessages(null);
		// unregisterReceiver throws when the receiver is not registered, so that failure is
		// ignored here.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.CHINA);

	/**
	 * A missing Intent leaves productData null. A missing product or an empty product id throws
	 * instead, so every later method can rely on a product with an id.
	 */
	private void loadProductFromIntent(Intent intent) {
		if (intent == null)
			return;
		ProductInfo extra = (ProductInfo) intent
				.getSerializableExtra("FLAG_PRODUCT_DATA");
		if (extra == null || TextUtils.isEmpty(extra.getProductId())) {
			throw new IllegalArgumentException("未传入产品数据或pdid为空");
		}
		this.productData = extra;
		// Defaults to true, so an Intent without this extra still loads details.
		boolean needLoadDetail = intent.getBooleanExtra(
				"FLAG_NEED_LOAD_DETAIL", true);
		productType = intent.getStringExtra("FLAG_PRODUCT_TYPE");
		if (needLoadDetail) {
			fetchProductDetail();
		}
	}

	private void initViews() {
		rootView = findViewById(R.id.rootView);
		listView = (XListView) findViewById(R.id.list);
		// The product content is inflated as a list header, which is why the bind and countdown
		// code looks it up in headerView rather than in rootView.
		headerView = getLayoutInflater().inflate(
				R.layout.activity_snapup_content, listView, false);
		listView.addHeaderView(headerView);
		listView.setXListViewListener(this);
		listView.setAdapter(new EarnListAdapter());
		TextView tv_xieyi = (TextView) findViewById(R.id.xieyi);
		tv_xieyi.setText(Html.fromHtml(getResources().getString(R.string.buy_xy)));
        tv_xieyi.setOnClickListener(this);

		TextView mHeaderTextView = (TextView) findViewById(R.id.header_title);
		mHeaderTextView.setText("定时抢购");
		mHeaderTextView.setVisibility(View.VISIBLE);

		View mBackButton = findViewById(R.id.header_back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);

		findViewById(R.id.invest).setOnClickListener(this);
		findViewById(R.id.order).setOnClickListener(this);

		listView.setRefreshTime(appPreferences.getString(refreshTimeKey, ""));
		findViewById(R.id.btn_earn_calc).setOnClickListener(this);
	}

	/**
	 * Returns at once while the sale start is still 0, meaning the details have not arrived. The
	 * same "alarm_order_" key is read by updateCountDown to label the button on each tick.
	 */
	private void toggleReminder() {
		if (productData == null || productData.getSaleStartTime() == 0) {
			return;
		}
		// 定时任务
		TextView order = ViewUtils.findView(rootView, R.id.order);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		long serverTimeDelta = sp.getLong("SP_SERVER_TIME_DELTA",
				Long.MAX_VALUE);
		// No stored delta counts as 0, as in updateCountDown.
		if (serverTimeDelta == Long.MAX_VALUE) {
			serverTimeDelta = 0;
		}
		// This gives the milliseconds left until 90 seconds before the server's sale start. For
		// example, a start 10 minutes away gives 600000 - 90000 = 510000.
		long nextBidTime = productData.getSaleStartTime() + serverTimeDelta
				- (new Date()).getTime() - 90 * 1000;
		String msg = productData.getBankName() + productData.getRateScope()
				+ "%收益率产品即将开抢，点击进入准备吧!";
		String alarmKey = "alarm_order_" + productData.getProductId();
		// The request code and intent are rebuilt the same way on each call. Extras play no part
		// in PendingIntent matching, so the cancel branch matches an alarm set on an earlier
		// visit.
		PendingIntent reminderIntent = PendingIntent.getService(this,
				R.string.app_name, MIntentService.buildIntent(this, msg, alarmKey), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The stored flag chooses the branch, so each tap flips between a booked and a cancelled
		// reminder.
		if (appPreferences.getBoolean(alarmKey, false)) {
			alarmManager.cancel(reminderIntent);
			appPreferences.edit().remove(alarmKey).commit();
			order.setText("立即预约");
			showToast("已取消预约");
			order.setBackgroundResource(R.drawable.btn_order_selector);
		} else {
			// 设置定时任务
			appPreferences.edit().putBoolean(alarmKey, true).commit();
			// The alarm runs on the elapsed-realtime clock, so the remaining wall-clock time is
			// added to the current elapsed realtime. Later changes to the device clock do not move
			// it.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextBidTime
					+ SystemClock.elapsedRealtime(), reminderIntent);
			order.setText("预约成功");
			showToast("预约成功");
			order.setBackgroundResource(R.drawable.btn_order_cancel_selector);
		}
	}

	/**
	 * Turns both null and "" into "--".
	 */
	private static String valueOrDash(String input) {
		return TextUtils.isEmpty(input) ? "--" : input;
	}

	/**
	 * Expects headerView and rootView to exist, so it runs only after initViews.
	 */
	void bindProductData(ProductInfo data) {
		((TextView) ViewUtils.findView(headerView, R.id.bkName)).setText(data
				.getBankName());
		((TextView) ViewUtils.findView(headerView, R.id.pdName)).setText(data
				.getProductName());
		// Draws the countdown once before the periodic runnable takes over.
		updateCountDown();

		setRateText((TextView) ViewUtils.findView(headerView, R.id.rate),
				data.getRateScope(), data.getSubsidy(), data.getSubsidyRate());
		setLabeledText(
				(TextView) ViewUtils.findView(headerView, R.id.range),
				"期限（天）\n",
				valueOrDash(data.getPeriodDays()), false);
		
		setLabeledText(
				(TextView) ViewUtils.findView(headerView, R.id.leftMoney),
				"剩余金额（元）\n",
				data.getRemainingAmount(), true);

		((TextView) ViewUtils.findView(headerView, R.id.totalMoney))
				.setText(data.getTotalMoney());
		((TextView) ViewUtils.findView(headerView, R.id.buyCount))
				.setText(valueOrDash(data.getBuyCount()) + "人");
		((TextView) ViewUtils.findView(headerView, R.id.startDate))
				.setText(valueOrDash(data.getIncomeStartDate()));
		((TextView) ViewUtils.findView(headerView, R.id.endDate))
				.setText(valueOrDash(data.getIncomeEndDate()));
		TextView tvLimit = ViewUtils.findView(headerView, R.id.limit);

		// An empty limit or "0" shows "不限" (no limit).
		if (TextUtils.isEmpty(data.getLimitMoney()) || "0".equals(data.getLimitMoney())) {
			tvLimit.setText("不限");
		} else {
			tvLimit.setText(data.getLimitMoney());
		}

		if (!TextUtils.isEmpty(data.getRemainingAmount()) ) {
            try {
                // Remaining below the minimum purchase marks the product sold out. For example, a
                // remaining amount of "500" against a minimum of "1000" disables the order button
                // and hides the input. An unparsable amount, such as an empty minimum, lands in
                // the catch block and leaves the views unchanged.
                if (Double.valueOf(data.getRemainingAmount()) < Double.valueOf(data.getLowestAmount())) {
                    TextView tv = ViewUtils.findView(rootView, R.id.order);
                    View left = ViewUtils.findView(rootView, R.id.input);
                    tv.setVisibility(View.VISIBLE);
                    tv.setEnabled(false);
                    tv.setText("已售罄");
                    tv.setBackgroundResource(R.drawable.btn_order_cancel_selector);
                    left.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "判断剩余金额失败！", e);
            }
		}
        //产品介绍
		if (TextUtils.isEmpty(data.getDescUrl())) {
			// Each document row is shown and made clickable only when its URL is present.
			rootView.findViewById(R.id.product_desc).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.product_desc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.product_desc).setOnClickListener(this);
		}
        //风控措施
		if (TextUtils.isEmpty(data.getRiskUrl())) {
			rootView.findViewById(R.id.safe_desc).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.safe_desc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.safe_desc).setOnClickListener(this);
		}
        //法律协议书
		if (TextUtils.isEmpty(data.getLawUrl())) {
			rootView.findViewById(R.id.law_desc).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.law_desc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.law_desc).setOnClickListener(this);
		}
		//认购人数
		rootView.findViewById(R.id.buyCountGroup).setOnClickListener(this);;
	}

	/**
	 * The buy, link and reminder actions all read productData, which onCreate has already checked
	 * is non-null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.invest:
			// getInstance is called before each static AppConfig getter used here.
			AppConfig.getInstance(this);
			if (TextUtils.isEmpty(AppConfig.getUserPhone())) {
				startActivity(new Intent(this, LoginActivity.class));
				showToast("登录后才可以购买哦");
				return;
			}
			// dataLoaded marks that the product details have arrived (SnapUpCallback). Until then,
			// buying is refused, because the product may still hold only list-level fields.
			if (!dataLoaded) {
				showToast("数据加载中，请稍后...");
				return;
			}
			startActivity(PayActivity.buildIntent(this, productData));
			break;
		case R.id.buyCountGroup:
			if(!TextUtils.isEmpty(productData.getProductId())) {
				startActivity(ProductInvestorActivity.newIntent(this, productData.getProductId()));
			}
			break;
		case R.id.product_desc:
			AppConfig.getInstance(this);
			// Only the description path gets the configured domain as a prefix. The risk and law
			// URLs are passed to WebActivity as given.
			String url = AppConfig.getDomain() + productData.getDescUrl();
			Log.d(TAG,"pdf url->" + url);
			AppUtils.openWebPage(this, "项目介绍", url);
			break;
		case R.id.safe_desc:
			Intent intent_safe = new Intent(this, WebActivity.class);
			intent_safe.putExtra("WEBPAGE_TITLE", "风控措施");
			intent_safe.putExtra("WEBPAGE_URL", productData.getRiskUrl());
			startActivity(intent_safe);
			break;
		case R.id.law_desc:
			Intent intent_law = new Intent(this, WebActivity.class);
			intent_law.putExtra("WEBPAGE_TITLE", "法律协议书");
			intent_law.putExtra("WEBPAGE_URL", productData.getLawUrl());
			startActivity(intent_law);
			break;
		case R.id.order:
			toggleReminder();
			break;
		case R.id.btn_earn_calc:
			showEarnCalculator();
			break;
        case R.id.xieyi:
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("WEBPAGE_TITLE", "委托购买协议");
            intent.putExtra("WEBPAGE_URL", "http://www.wealth-portal.example/static/wtgmxy.html");
            startActivity(intent);
            break;
		}
	}

	/**
	 * Built on first use and then kept, so the text watcher below is attached only once.
	 */
	Dialog calcDialog;
	/**
	 * Receives the ProductsRequest results and is also the queue the countdown runnable is posted
	 * to, so all of this runs on the main thread.
	 */
	Handler handler = new Handler(new SnapUpCallback(this));
	private Runnable countDownRunnable = new SnapUpCountDownRunnable(this);

	/**
	 * Before showing the reused dialog, it refreshes the rate and period and stores the rate in
	 * calcRate, where the text watcher can read it.
	 */
	void showEarnCalculator() {
		// The rate comes with the detail load (or the home row), so its absence means the details
		// have not arrived yet.
		if (TextUtils.isEmpty(productData.getRate())) {
			showToast("加载中，请稍后再试...");
			return;
		}
		if (calcDialog == null) {
			calcDialog = new PopTextDialog.Builder(this)
					.setTitle("收益计算器")
					.setView(R.layout.view_earn_calculator)
					.setPositiveButton("我知道了",
                            new DialogOkListener(this)).create();
			final EditText input = (EditText) calcDialog
					.findViewById(R.id.invest);
			final TextView productView = (TextView) calcDialog
					.findViewById(R.id.product_earn);
			final TextView bankView = (TextView) calcDialog
					.findViewById(R.id.bank_earn);
			input.addTextChangedListener(new SnapUpCalcTextWatcher(this, productView, bankView));
		}
		// The base rate is parsed first, and a rate range overrides it when present.
		double rate = Double.valueOf(productData.getRate());
		if (!TextUtils.isEmpty(productData.getRateScope())) {
			String rateString = productData.getRateScope();
			// For a range such as "5.5~6.0" only the lower bound "5.5" is kept. A '~' at index 0
			// or no '~' leaves the whole string to be parsed.
			int idx = rateString.indexOf('~');
			if (idx > 0)
				rateString = rateString.substring(0, idx);
			rate = Double.valueOf(rateString);
		}
		calcRate = rate;
		TextView rateView = (TextView) calcDialog.findViewById(R.id.earn_rate);
		TextView cycleView = (TextView) calcDialog.findViewById(R.id.earn_cycle);
		setLabeledText(rateView, "年化收益率(%)\n", decimalFormat.format(rate),
				false);
		setLabeledText(cycleView, "投资期限(天)\n",
				productData.getPeriodDays(), false);

		calcDialog.show();
		// Posted so that it runs after the dialog has been laid out.
		rateView.post(new ShowInvestKeyboardTask(this));
	}

    /** The calculator's rate, as the dialog shows it. */
    double calcRate;

    /**
     * Simple daily interest over a 365-day year. For example, 10000 at 5% for 90 days gives 10000
     * × 5 / 100 / 365 × 90 ≈ 123.2877, shown as "123.29". An investment of zero or less gives
     * "0.00".
     */
    String formatEarnings(double investment, double rate, int days) {
        double earnings = 0;
        if(investment > 0){
            earnings = (investment * rate / 100 / 365 * days);
        }
		return decimalFormat.format(earnings);
	}

	@Override
	public void onRefresh() {
		fetchProductDetail();
	}

	/**
	 * Starts a new load only when none is running. The new loader reports to the shared handler
	 * and carries the product type taken from the Intent.
	 */
	final void fetchProductDetail() {
		if (detailLoader == null || !detailLoader.isRunning()) {
			// A previous loader thread still alive is interrupted before it is replaced.
			if (detailLoader != null && detailLoader.isAlive()) {
				detailLoader.interrupt();
			}
			AppConfig.getInstance(this);
			String url = AppConfig.getProductDetailUrl();
			detailLoader = new ProductsRequest(this, handler, url,
					productData.getProductId());
			detailLoader.setType(productType);
			detailLoader.start();
		}
	}

	/**
	 * Called on each countdown tick and from bindProductData. It recomputes the phase from scratch
	 * each time, so its view changes must not depend on the previous call except where noted.
	 */
	final void updateCountDown() {
		TextView title = ViewUtils.findView(headerView,
				R.id.countDownDesc);
		TextView hour = ViewUtils.findView(headerView, R.id.hour);
		TextView minute = ViewUtils.findView(headerView,
				R.id.minute);
		TextView second = ViewUtils.findView(headerView,
				R.id.second);
		TextView order = ViewUtils.findView(rootView, R.id.order);
		View left = ViewUtils.findView(rootView, R.id.input);
		long mills, current = (new Date()).getTime();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		long serverTimeDelta = sp.getLong("SP_SERVER_TIME_DELTA",
				Long.MAX_VALUE);
		if (serverTimeDelta == Long.MAX_VALUE) {
			Log.e(TAG, "parse server time error!");
			serverTimeDelta = 0;
		}
		// The stored delta is (device time − server time), so subtracting it gives the server's
		// current time.
		current -= serverTimeDelta; // 将当前时间设置为服务器时间
		// Before the start, the button reflects the stored reminder flag. Inside the last 90
		// seconds it shows "抢购即将开始" and is disabled, matching the alarm's lead time.
		if (current < productData.getSaleStartTime()) {
			String alarmKey = "alarm_order_" + productData.getProductId();
			order.setVisibility(View.VISIBLE);
			order.setEnabled(true);
			if (appPreferences.getBoolean(alarmKey, false)) {
				order.setText("预约成功");
				order.setBackgroundResource(R.drawable.btn_order_cancel_selector);
			} else {
				order.setText("立即预约");
				order.setBackgroundResource(R.drawable.btn_order_selector);
			}
			mills = productData.getSaleStartTime() - current;
			title.setText("距抢购开始：");
			left.setVisibility(View.GONE);
			if (productData.getSaleStartTime() - current < 90 * 1000) {
				order.setText("抢购即将开始");
				order.setEnabled(false);
			}
		} else if (current < productData.getSaleEndTime()) {
			// During the sale, the input area replaces the order button. The check makes the swap
			// happen only on the first tick of this phase, leaving the later ticks untouched.
			mills = productData.getSaleEndTime() - current;
			title.setText("距抢购结束：");
			if (left.getVisibility() != View.VISIBLE) {
				left.setVisibility(View.VISIBLE);
				order.setVisibility(View.GONE);
			}
		} else {
			// Past the end, or with no start time loaded yet (0), there is no countdown. A start
			// of 0 shows a waiting label instead of "ended".
			order.setVisibility(View.VISIBLE);
			order.setEnabled(false);
			left.setVisibility(View.GONE);
			if (productData.getSaleStartTime() == 0) {
				title.setText("--");
				order.setText("请稍后...");
				mills = -1;
			} else {
				title.setText("抢购已结束");
				order.setText("抢购已结束");
				mills = -1;
			}
		}
		if (mills >= 0) {
			countDownCalendar.setTimeInMillis(mills);
			// The calendar holds the duration as an instant after the epoch, so the day of the
			// month minus 1 counts whole days. For example, 90061000 ms gives day 2 and hour 1, so
			// 25 hours, with 01 minutes and 01 seconds.
			int hours = (countDownCalendar.get(Calendar.DAY_OF_MONTH) - 1) * 24
					+ countDownCalendar.get(Calendar.HOUR_OF_DAY);
			hour.setText(padTwoDigits(hours));
			minute.setText(padTwoDigits(countDownCalendar
					.get(Calendar.MINUTE)));
			second.setText(padTwoDigits(countDownCalendar
					.get(Calendar.SECOND)));
		} else {
			hour.setText("--");
			minute.setText("--");
			second.setText("--");
		}
	}

	/**
	 * Built around this activity, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new SnapUpRefreshReceiver(this);

	/**
	 * 是否已经加载到产品详情
	 */
	boolean dataLoaded = false;

	/**
	 * 5 becomes "05" and 12 stays "12".
	 */
	private static String padTwoDigits(int value) {
		return value > 9 ? String.valueOf(value) : ("0" + value);
	}

	/**
	 * When rateFlag is "1" and a bonus is given, the rate cell is widened to weight 1.5 to fit the
	 * extra text. Otherwise it is reset to 1.0, so a reused view does not keep the wider layout.
	 */
	private void setRateText(TextView rateView, String baseRate,
			String rateFlag, String bonusRate) {
		LinearLayout.LayoutParams layoutParms = (LinearLayout.LayoutParams) rateView
				.getLayoutParams();
		if ("1".equals(rateFlag) && !TextUtils.isEmpty(bonusRate)) {
			layoutParms.weight = 1.5f;
			rateView.setLayoutParams(layoutParms);

			String addRateText = "(含" + bonusRate + "%补贴)";
			SpannableString tvStr = new SpannableString("预期年化收益率(%)\n" + baseRate
					+ addRateText);
			int colorRed = getResources().getColor(R.color.text_red);
			int colorPrimary = getResources().getColor(R.color.text_primary);
			// For base "6.0" and bonus "1.0" the text is the label, then "6.0(含1.0%补贴)".
			// Everything after the label gets a 15dip size, the base rate gets the primary colour
			// and the bonus suffix gets red.
			tvStr.setSpan(
					new AbsoluteSizeSpan(15, true),
					"预期年化收益率(%)\n".length(),
					tvStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvStr.setSpan(new ForegroundColorSpan(colorPrimary),
					"预期年化收益率(%)\n".length(), tvStr.length() - addRateText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvStr.setSpan(new ForegroundColorSpan(colorRed),
					tvStr.length() - addRateText.length(), tvStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rateView.setText(tvStr);
		} else {
			layoutParms.weight = 1.0f;
			rateView.setLayoutParams(layoutParms);
			setLabeledText(rateView, "预期年化收益率(%)\n", baseRate, false);
		}
	}

	/**
	 * Only the value after the label is enlarged to 20dip and coloured, red or primary as chosen.
	 * An empty value shows as "--".
	 */
	private void setLabeledText(TextView tv, String label, String value,
			boolean isRed) {
		String showText = TextUtils.isEmpty(value) ? "--" : value;
		SpannableString resultText = new SpannableString(label + showText);
		int rateColor = isRed ? getResources().getColor(R.color.text_red)
				: getResources().getColor(R.color.text_primary);
		resultText.setSpan(new AbsoluteSizeSpan(20, true), label.length(),
				resultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		resultText.setSpan(new ForegroundColorSpan(rateColor), label.length(),
				resultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(resultText);
	}

}
