/*
 * Runs the purchase screen for one product, read from the launching intent together with an
 * optional registration coupon. onCreate fills in the product details and starts two background
 * requests that share one handler: one loads coupons and the other loads the pay configuration.
 * Typing an amount, picking a coupon or changing the pay type all lead to updatePayAmount. That
 * method recomputes the coupon discount, the balance/card split, the button label and the expected
 * earnings. Paying takes two passes through submitPay: the confirm button validates and opens the
 * password screen, and onNewIntent with the password flag validates again and sends the buy
 * request. A null couponList, bankCard or liquanDialog is treated as data still loading.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.data.BankCard;
import com.jalrovex.data.CouponList;
import com.jalrovex.data.CouponList.Coupon;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.BankChargeWayRequest;
import com.jalrovex.net.BuyProductRequest;
import com.jalrovex.net.CouponRequest;
import com.jalrovex.ui.PayLiquanDialog;
import com.jalrovex.ui.PayLoadingDialog;
import com.jalrovex.ui.PayTypeDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Acts as the click listener for its own views and as the callback target for the coupon dialog
 * (onPayLiquanChange) and the pay type dialog (onPayTypeChange).
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,
		PayLiquanDialog.PayLiquanChangeListener, PayTypeDialog.PayTypeChangeListener {

	/**
	 * Extra keys shared by both buildIntent overloads and onCreate; the coupon extra is optional,
	 * so coupon stays null when only a product was passed.
	 */
	private static final String PARAM_PRODUCT_DATA = "PARAM_PRODUCT_DATA";
	private static final String PARAM_REG_LIQUAN_DATA = "PARAM_REG_LIQUAN_DATA";

	private PayTypeDialog payTypeDialog;
	private ProductInfo product;
	PayLiquanDialog liquanDialog;
	CouponList couponList;
	BankCard bankCard;
	Coupon coupon;
	private CouponRequest productTask;
	private BankChargeWayRequest accountTask;
	private BuyProductRequest payTask;
	private ProgressDialog progressDialog;
	private PayLoadingDialog loadingDialog;
	/**
	 * The same handler is passed to every request thread started here (coupons, pay configuration,
	 * purchase).
	 */
	private Handler handler = new PayHandler(this);
	private Toast toast;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new PayReceiver(this);
	/**
	 * Set in initViews; every ViewUtils.findView lookup uses it, so initViews must run before any
	 * update method.
	 */
	View rootView;

    /**
     * 直接购买产品时用的intent
     * @param context
     * @param product
     * @return
     */
	public static Intent buildIntent(Context context, ProductInfo product) {
		// submitPay also uses this overload to build the intent handed to the password screen, so
		// that intent carries the product but no coupon.
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra(PARAM_PRODUCT_DATA, product);
		return intent;
	}

    /**
     * 投资注册用户用的intent
     * @param context
     * @param payData
     * @return
     */
	public static Intent buildIntent(Context context, CouponList payData) {
		Intent intent = new Intent(context, PayActivity.class);
		// Copies both the product and the coupon out of payData, so the screen opens with that
		// coupon already in the coupon field.
		intent.putExtra(PARAM_PRODUCT_DATA, payData.getProduct());
		intent.putExtra(PARAM_REG_LIQUAN_DATA, payData.getCoupon());
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        product = (ProductInfo) getIntent().getSerializableExtra(
                PARAM_PRODUCT_DATA);
        coupon = (Coupon) getIntent().getSerializableExtra(PARAM_REG_LIQUAN_DATA);

        // Without a product the activity finishes before views, the pay type dialog, the requests
        // or the receiver are set up.
        if (product == null) {
            Log.e("PayActivity", "未传入要购买的产品信息");
            finish();
            return;
        }
        initViews();
        // payTypeDialog must exist before updatePayAmount or onClick touch it, so it is created
        // before either request is started.
        payTypeDialog = new PayTypeDialog().setPayTypeChangeListener(this);
        startProductTask();
        startAccountTask();
        registerReceiver(refreshReceiver, new IntentFilter(
                "com.jinding.PROPERTY_REFRESH_BCAST"));
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Acts only when the flag is true; the extra is removed after submitting so the same
		// intent object does not trigger a second purchase.
		if (intent.getBooleanExtra("PARAM_PAY_PWD_OK", false)) {
			// false skips the password screen: the amount and limits are checked again and then
			// startPayTask sends the request.
			submitPay(false);
			intent.removeExtra("PARAM_PAY_PWD_OK");
		}
	}

    /**
     * 重置页面内容
     */
	private void initViews() {
		rootView = findViewById(R.id.rootView);
		View back = findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("支付页面");
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.payEnsure).setOnClickListener(this);
		findViewById(R.id.chargeType).setOnClickListener(this);
		findViewById(R.id.liquan).setOnClickListener(this);

		EditText invest = ViewUtils.findView(rootView, R.id.invest);
		View investUnit = findViewById(R.id.investUnit);

        // 获取投资允许的起投金额,和每次累加金额
		String investHint = AppUtils.formatAmount(product.getLowestAmount(), 1)
				+ "元起投，每" + AppUtils.formatAmount(product.getIncreaseAmount(), 1) + "元累加";
		// The same start-and-step text is reused by submitPay as the field error when the amount
		// breaks the rule.
		invest.addTextChangedListener(new InvestWatcher(this, investUnit));
        invest.setOnTouchListener(new InvestTouchListener(this));
		((TextView) findViewById(R.id.pdName)).setText(product.getProductName());
		TextView rate = (TextView) findViewById(R.id.rate);
		// A rate range, when present, is shown in place of the single rate.
		if (TextUtils.isEmpty(product.getRateScope())) {
			rate.setText(product.getRate());
		} else {
			rate.setText(product.getRateScope());
		}
		((TextView) findViewById(R.id.range))
				.setText("期限：" + product.getPeriodDays() + "天");
		((TextView) findViewById(R.id.earnStartDate))
				.setText(this.buildEarnShowDate());
		invest.setHint(investHint);
	}

    /**
     * 计算预期收益显示时间
     * @return
     */
	private CharSequence buildEarnShowDate() {
		CharSequence re;
		try {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			Calendar ca = Calendar.getInstance();
			// A missing or badly formatted date throws inside the try, and the label then falls
			// back to an empty string.
			ca.setTime(sd.parse(product.getIncomeStartDate()));
			// The shown date is one day after the income start date, formatted as MM-dd with the
			// date part in red.
			ca.add(Calendar.DAY_OF_MONTH, 1); // 开始日期随之后延
			sd = new SimpleDateFormat("MM-dd", Locale.CHINA);
			re = sd.format(ca.getTime());
			SpannableString ss = new SpannableString("收益显示时间：" + re);
			// The span starts right after the label, so only the MM-dd part is coloured.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.text_red)), "收益显示时间：".length(),
					ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			re = ss;
		} catch (Exception e) {
			Log.e("PayActivity", "计算收益显示时间错误", e);
			re = "";
		}
		return re;
	}

    /**
     * 显示加载进度对话框
     */
	private void showProgressDialog() {
		// On the first call the dialog comes from AppUtils.createProgressDialog; on later calls it is shown again
		// only when hidden.
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

    /**
     * 显示支付中对话框
     */
	private void showLoadingDialog() {
		// One PayLoadingDialog is created lazily and reused for every pay attempt; it is shown
		// only when hidden, so repeated calls do not stack windows.
		if (loadingDialog == null) {
			loadingDialog = new PayLoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	final void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

    /**
     * 输入投资金额后
     */
	final void refreshAmountFromInput() {
		EditText invest = ViewUtils.findView(rootView, R.id.invest);
		// Commas are stripped so grouped input parses; empty text counts as 0, while other
		// non-numeric text makes Double.valueOf throw here.
		String txt = invest.getText().toString().replace(",", "");
		double money = txt.length() > 0 ? Double.valueOf(txt) : 0;
		updatePayAmount(money);
	}

	/**
	 * A selected coupon is always displayed, but it counts only when the amount reaches its
	 * minimum. Example: a 50 coupon with a minimum of 1000 and an input of 800 shows grey, gives a
	 * discount of 0 and a pay of 800.
	 */
	private void updatePayAmount(double original) {
		// 首先更新红包信息
		double liquanDiscount = 0, realPay;
		boolean isLiquanUsed = false;
		TextView liquanMoney = ViewUtils.findView(rootView, R.id.liquanMoney);
		// While liquanDialog is null the coupon row is hidden.
		if (liquanDialog == null) {
			ViewUtils.findView(rootView, R.id.liquan).setVisibility(View.GONE);
		} else {
			ViewUtils.findView(rootView, R.id.liquan).setVisibility(View.VISIBLE);
			if (liquanDialog.getSelectedLiquan() != null) {
				Coupon selected = liquanDialog.getSelectedLiquan();
				liquanMoney.setText("-"
						+ AppUtils.formatAmount(selected.getMoney(), 1) + " 元");
				if (isCouponApplicable(original, selected)) {
					isLiquanUsed = true;
					liquanDiscount = Double.valueOf(selected.getMoney());
					liquanMoney.setTextColor(getResources().getColor(
							R.color.text_green_ping));
				} else {
					liquanMoney.setTextColor(getResources().getColor(
							R.color.text_grey));
				}
			} else {
				liquanMoney.setTextColor(getResources().getColor(
						R.color.text_grey));
				liquanMoney.setText("不使用礼券");
			}
		}
		AppConfig.getInstance(this);
		// The balance/card split is recalculated only with a bound card (flag "1") and loaded
		// coupon data, and it uses the amount after the discount.
		if ("1".equals(AppConfig.getBindCardFlag())) {
			if (couponList != null) {
				payTypeDialog.calcPayMoneyByType(this, couponList.getBalance(), original - liquanDiscount);
				updatePayTypeText(payTypeDialog.getYuePay(), payTypeDialog.getBankPay());
			}
		}
		// 最后的支付金额
		realPay = original - liquanDiscount;
		TextView payEnsure = ViewUtils.findView(rootView, R.id.payEnsure);
		String pay = AppUtils.formatAmount(toPlainString(realPay), 1);
		// The coupon-only label needs both an applied coupon and a formatted pay of exactly "0",
		// for example an input of 100 with a 100 coupon.
		if (isLiquanUsed && pay.equals("0")) {
			payEnsure.setText("使用礼券支付");
		} else {
			payEnsure.setText("实际支付" + pay + "元");
		}
		// Earnings use the amount before the coupon discount.
		updateEarnings(original);
	}

	/**
	 * Example: 100.0 gives "100", while 0.1 does not give "0.1".
	 */
	private static String toPlainString(double value) {
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long expansion.
		// Formatting is left to AppUtils.formatAmount.
		return new BigDecimal(value).toString();
	}

	private void updateEarnings(double original) {
		// 最后预期收益
		double rate = Double.valueOf(this.product.getRate());
		if (!TextUtils.isEmpty(this.product.getRateScope())) {
			String strrate = this.product.getRateScope();
			// 利率可能是范围格式（x~y），取前面的值
			int idx = strrate.indexOf('~');
			// With no '~', or a leading '~', the whole string is parsed. Example: "8~10" gives 8.
			rate = Double.valueOf(idx > 0 ? strrate.substring(0, idx) : strrate);
		}

		// When the subsidy flag is "1", the subsidy rate is added to the rate before computing
		// earnings.
		if ("1".equals(this.product.getSubsidy())) { // 存在加息
			rate += Double.valueOf(this.product.getSubsidyRate());
		}
		// Example: rate 8 plus subsidy 1.5 gives 9.5; with 10000 over 30 days that is
		// 10000*9.5/100/365*30, about 78.08.
		double earnings = original * rate / 100 / 365
				* Integer.valueOf(this.product.getPeriodDays());
		TextView earn = ViewUtils.findView(rootView, R.id.earnProduct);
		earn.setText("到期预计收益："
				+ AppUtils.formatAmount(String.valueOf(earnings), 0) + "元");
	}

    /**
     * 检查当前投资金额是否符合规定
     * @param currentTotalInvest
     * @return
     */
	private boolean isValidInvestAmount(double currentTotalInvest) {
		// Starts true, so if the minimum or step text fails to parse as an integer (such as
		// "100.00"), the error is only logged and the amount is accepted.
		boolean re = true;
		String strMinPrice = this.product.getLowestAmount(); // 起始价格
		String strAddPrice = this.product.getIncreaseAmount(); // 累加价格
		try {
			// Empty minimum and step both default to 1. Example: with min 100 and step 50, 250
			// passes ((250-100)%50 is 0), while 260 and 80 fail.
			int minPrice = Integer
					.valueOf(TextUtils.isEmpty(strMinPrice) ? "1"
							: strMinPrice), addPrice = Integer
					.valueOf(TextUtils.isEmpty(strAddPrice) ? "1" : strAddPrice);
			// 如果价格达不到起投资金额
			if (currentTotalInvest < minPrice
					|| (currentTotalInvest - minPrice) % addPrice != 0) {
				re = false;
			}
		} catch (Exception e) {
			Log.e("PayActivity", "", e);
		}
		return re;
	}

    /**
     * 大于礼券使用的金额
     * @param original
     * @param selected
     * @return
     */
	private static boolean isCouponApplicable(double original,
			Coupon selected) {
		String minAmount = selected.getMinMoney();
		// An empty minimum means any amount, including 0, qualifies.
		double min = TextUtils.isEmpty(minAmount) ? 0 : Double
				.valueOf(minAmount);
		return original >= min;
	}

	@Override
	protected void onDestroy() {
		// Every dialog is dismissed here so none outlives the activity window.
		if (liquanDialog != null) {
			liquanDialog.dismiss();
		}
		dismissProgressDialog();
		dismissLoadingDialog();
		// Wrapped because onCreate can finish before the receiver is registered, and unregistering
		// an unknown receiver throws.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.payEnsure:
			submitPay(true);
			break;
		// With a bound card this opens the pay type chooser, blocked while the card is still
		// loading or when the selected coupon cannot be mixed with cash (vsMoneyState "0").
		// Without one, the user goes to card binding, first through pay password setup if no
		// password is stored.
		case R.id.chargeType:
			AppConfig.getInstance(this);
			if ("1".equals(AppConfig.getBindCardFlag())) {
				if (bankCard == null) {
					showToast("数据加载中，请稍后...");
				} else if (liquanDialog != null && liquanDialog.getSelectedLiquan() != null && "0".equals(liquanDialog.getSelectedLiquan().getVsMoneyState())) {
					// 礼券
					showReusedToast("该礼券不可混合现金使用");
				} else {
					EditText invest = ViewUtils.findView(rootView, R.id.invest);
					String txt = invest.getText().toString().replace(",", "");
					double money = txt.length() > 0 ? Double.valueOf(txt) : 0;
					// The raw typed amount is passed here, not the amount after the coupon.
					payTypeDialog.changePayType(this, couponList.getBalance(), money,
							getBankCardLabel(),
							getCardLimitText());
				}
			} else {
				Intent intent = new Intent(this,
						ChargeWithBindingActivity.class);
				if (bankCard != null) {
					intent.putExtra("Constants.MSG_PARAM_ONE", bankCard);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppConfig.getInstance(this);
				if (TextUtils.isEmpty(AppConfig.getPayPassword())) {
					startActivity(SetupPayPwdActivity.newSetupIntent(
							this, intent));
				} else {
					startActivity(intent);
				}
			}
			break;
		case R.id.liquan:
			// A non-null liquanDialog is taken as the sign that coupon data has arrived.
			if (liquanDialog != null) {
				liquanDialog.showLiquan(this, couponList.getCoupons());
			} else {
				showToast("数据加载中，请稍后...");
			}
			break;
		}
	}

    /**
     * 提交购买，需要验证密码
     * @param clickEnsure
     */
	private void submitPay(boolean clickEnsure) {
		// Checks run in this order: bound card, card loaded, start-and-step rule, then limits. Any
		// failure stops before the password screen or the request.
		AppConfig.getInstance(this);
		if (!"1".equals(AppConfig.getBindCardFlag())) {
			showToast("请添加银行卡进行支付");
			return;
		} else if (bankCard == null) {
			showToast("数据加载中，请稍后...");
			return;
		}
		EditText invest = ViewUtils.findView(rootView, R.id.invest);
		String txt = invest.getText().toString().replace(",", "");
		double money = txt.length() > 0 ? Double.valueOf(txt) : 0;
		// 若投资金额不符合起投和累加要求，则提示用户
		if (!isValidInvestAmount(money)) {
			invest.setError(AppUtils.formatAmount(product.getLowestAmount(), 1)
					+ "元起投，每" + AppUtils.formatAmount(product.getIncreaseAmount(), 1)
					+ "元累加");
			return;
		}

		if (!checkLimits(money)) {
			return;
		}

		if (clickEnsure) {
			Intent intent = buildIntent(this, product);

			// 就是计算实际用户应该付款的,然后转到支付页面。
			if (liquanDialog != null) {
				// The password screen is shown the amount after any applicable coupon. Example:
				// 1000 minus a 50 coupon is passed as "950".
				Coupon selected = liquanDialog.getSelectedLiquan();// 选中的礼券
				if (selected != null && isCouponApplicable(money, selected)) {
					money -= Double.valueOf(selected.getMoney());
				}
			}
			startActivity(PayPwdActivity.newIntent(this, toPlainString(money),
					intent, "支付金额"));
		} else {
			startPayTask();
		}
	}

    /**
     * 检查限额
     * @param currentTotalInvest
     * @return
     */
	private boolean checkLimits(double currentTotalInvest) {
		// Four caps are checked in order, and the first one exceeded wins. Example: limitMoney
		// "5000" with an input of 6000 gives "限额5000元". An empty or unparseable cap is skipped;
		// only the last cap does not mark the input field.
		EditText invest = ViewUtils.findView(rootView, R.id.invest);
		if (!TextUtils.isEmpty(this.product.getLimitMoney())) {
			try {
				if (currentTotalInvest > Double.valueOf(this.product.getLimitMoney())) {
					String alert = "限额" + this.product.getLimitMoney() + "元";
					invest.setError(alert);
					showToast(alert);
					return false;
				}
			} catch (Exception e) {
			}
		}
		if (!TextUtils.isEmpty(this.product.getLimitTotalMoney())) {
			try {
				if (currentTotalInvest > Double.valueOf(this.product.getLimitTotalMoney())) {
					String alert = "剩余可够买" + this.product.getLimitTotalMoney() + "元";
					invest.setError(alert);
					showToast(alert);
					return false;
				}
			} catch (Exception e) {
			}
		}
		if (!TextUtils.isEmpty(this.product.getRemainingAmount())) {
			try {
				if (currentTotalInvest > Double.valueOf(this.product.getRemainingAmount())) {
					String alert = "产品剩余" + this.product.getRemainingAmount() + "元";
					invest.setError(alert);
					showToast(alert);
					return false;
				}
			} catch (Exception e) {
			}
		}
		if (!TextUtils.isEmpty(this.product.getUpperAmount())) {
			try {
				if (currentTotalInvest > Double.valueOf(this.product.getUpperAmount())) {
					String alert = "产品可购总金额" + this.product.getUpperAmount() + "元";
					showToast(alert);
					return false;
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

    /**
     * 开始支付，请求后台
     */
	private void startPayTask() {
		// Only one purchase request runs at a time: a new one starts only when there is no task or
		// it is not running, and a live old thread is interrupted and dropped first.
		if (payTask == null || !payTask.isRunning()) {
			if (payTask != null && payTask.isAlive()) {
				payTask.interrupt();
				payTask = null;
			}
			showLoadingDialog();
			payTask = new BuyProductRequest(this, handler);
			// Priority 0 maps to payType "2"; any other priority maps to "1".
			String payType = PayTypeDialog.getPayTypePriority(this) == 0 ? "2" : "1";
			String targetMoney = ((EditText) ViewUtils.findView(rootView, R.id.invest)).getText().toString().replace(",", "");
			// The defaults (type "1", empty id, amount "0") are sent when no coupon applies. An
			// applicable coupon sets type "2" when it cannot be mixed with cash and "3" when it
			// can, plus its id and money.
			String couponType = "1";
            String couponId = "";
			String couponAmount = "0";
			if (liquanDialog != null) {
				// This local variable hides the coupon field that onCreate read from the intent.
				Coupon coupon = liquanDialog.getSelectedLiquan();
				if (coupon != null && isCouponApplicable(Double.valueOf(targetMoney), coupon)) {
					if ("0".equals(coupon.getVsMoneyState())) {
						//非混合的礼券
						couponType = "2";
						// A coupon whose vsMoneyState is "0" cannot be mixed with cash, so the typed amount
						// must match its money. The two are compared as numbers, so "100" and "100.00"
						// count as the same.
						if (new BigDecimal(targetMoney).compareTo(new BigDecimal(coupon.getMoney())) != 0) {
							throw new IllegalStateException("单独使用的礼券金额不正确");
						}
					} else {
						couponType = "3";
					}
                    couponId = coupon.getUserCouponId();
                    couponAmount = coupon.getMoney();
				}
			}
            // bankCard is non-null here because submitPay, the only caller, returns early when it
            // is null.
            payTask.buyProduct(payType, bankCard.getPayChannel(), product.getProductId(),
                    targetMoney, couponType, couponId, couponAmount);
			payTask.start();
		}
	}

	@Override
	public void onPayTypeChange(double yuePay, double mybankPay) {
		updatePayTypeText(yuePay, mybankPay);
		// refreshAmountFromInput goes on to updatePayAmount, which with a bound card and loaded
		// data updates this label again from the dialog's own values.
		refreshAmountFromInput();
	}

    /**
     * 根据余额和银行卡支付金额更新支付方式文字
     * @param yuePay
     * @param mybankPay
     */
	private void updatePayTypeText(double yuePay, double mybankPay) {
		// Decision order: a non-mixable coupon shows the coupon label; otherwise a zero amount
		// shows balance, or the card when priority is 1. Beyond that, both parts above 0 show
		// balance first then the card, balance alone shows balance, and anything else shows the
		// card. Without a card label, generic card text is used.
		TextView payTypeDesc = ViewUtils.findView(rootView, R.id.chargeType);
		String payMoney = ((EditText) ViewUtils.findView(rootView, R.id.invest))
				.getText().toString().replace(",", "");
		double totalMyMoney = 0;
		if (TextUtils.isEmpty(payMoney)) {
			payMoney = "0";
		}
		totalMyMoney = Double.valueOf(payMoney);
		if (liquanDialog != null && liquanDialog.getSelectedLiquan() != null){
			Coupon coupon = liquanDialog.getSelectedLiquan();
			if ("0".equals(coupon.getVsMoneyState())) {
				payTypeDesc.setText("使用礼券支付");
				return;
			} else if (Double.valueOf(coupon.getMoney()) == totalMyMoney) {
				totalMyMoney = 0;
			}
		}
		if (totalMyMoney == 0) {
			String desc = "使用余额付款";
			if (PayTypeDialog.getPayTypePriority(this) == 1) {
				String cardInfo = getBankCardLabel();
				if (cardInfo == null) {
					desc = "使用绑定的银行卡付款";
				} else {
					desc = "使用" + cardInfo + "付款";
				}
			}
			payTypeDesc.setText(desc);
		} else if (yuePay > 0 && mybankPay > 0) {
			String cardInfo = getBankCardLabel();
			if (cardInfo == null) {
				payTypeDesc.setText("优先余额付款");
			} else {
				payTypeDesc.setText("优先余额，剩余" + cardInfo + "付款");
			}
		} else if (yuePay > 0 && mybankPay == 0) {
			payTypeDesc.setText("使用余额付款");
		} else {
			String cardInfo = getBankCardLabel();
			if (cardInfo == null) {
				payTypeDesc.setText("使用绑定的银行卡付款");
			} else {
				payTypeDesc.setText("使用" + cardInfo + "付款");
			}
		}
	}

	@Override
	public void onPayLiquanChange(Coupon selected) {
		// The finally block makes the amount refresh run on every path, including the early return
		// when the selection is cleared.
		try {
			TextView liquanMoney = ViewUtils.findView(rootView, R.id.liquanMoney);
			final EditText invest = ViewUtils.findView(rootView, R.id.invest);
			String payMoney = "0";
			// Clearing the coupon unlocks the amount field and puts the cursor at the end.
			if (selected == null) {
				invest.setFocusableInTouchMode(true);
				invest.setSelection(invest.getText().length());
				liquanMoney.setText("");
				return;
			}
			payMoney = selected.getMoney();
			liquanMoney.setText("-"
					+ AppUtils.formatAmount(payMoney, 1) + " 元");
			// A non-mixable coupon forces the typed amount to its money and locks the field,
			// matching the equality check in startPayTask.
			if ("0".equals(selected.getVsMoneyState())) {
				// 不能修改金额
				invest.setText(AppUtils.formatAmount(payMoney, 1));
				invest.setFocusable(false);
			} else {
				invest.setFocusableInTouchMode(true);
				invest.setSelection(invest.getText().length());
			}
		} finally {
			refreshAmountFromInput();
		}
	}

	private String getBankCardLabel() {
		// Returns null unless a card number of at least 4 characters is known. For example, a
		// number ending in 1234 gives the bank name + "(1234)".
		if (bankCard != null && bankCard.getCardNumber() != null
				&& bankCard.getCardNumber().length() >= 4) {
			String cardNum = bankCard.getCardNumber();
			String cardInfo = bankCard.getBankName() + "("
					+ cardNum.substring(cardNum.length() - 4) + ")";
			return cardInfo;
		}
		return null;
	}

	/**
	 * The single-payment limit is always included, and the daily limit only when positive.
	 * Example: 50000 and 200000 give "单笔5.0万，单日20.0万".
	 */
	private String getCardLimitText() {
		if (bankCard == null) {
			return null;
		} else {
			int dayAmt = bankCard.getDailyLimit();
			int amt = bankCard.getSingleLimit();
			StringBuilder builder = new StringBuilder();
			builder.append("单笔");
			builder.append(formatAmount(amt));
			if (dayAmt > 0) {
				builder.append("，单日");
				builder.append(formatAmount(dayAmt));
			}
			return builder.toString();
		}
	}

	private static String formatAmount(int amount) {
		// Float division keeps one decimal for whole ten-thousands. Example: 15000 gives "1.5万"
		// and 10000 gives "1.0万", while 9999 gives "9999元".
		if (amount >= 10000) {
			return (amount * 1.0f / 10000) + "万";
		} else {
			return amount + "元";
		}
	}

    /**
     * 重新开始加载产品任务
     */
	final void startProductTask() {
		// Same guard as startPayTask: a request that is still running is left alone. Both loading
		// requests share the one progress dialog.
		if (productTask == null || !productTask.isRunning()) {
			if (productTask != null && productTask.isAlive()) {
				productTask.interrupt();
				productTask = null;
			}
			showProgressDialog();
			productTask = new CouponRequest(this, handler, product.getProductId(), product.getProductType());
			productTask.start();
		}
	}

    /**
     * 重新开始查询支付配置任务
     */
	final void startAccountTask() {
		if (accountTask == null || !accountTask.isRunning()) {
			if (accountTask != null && accountTask.isAlive()) {
				accountTask.interrupt();
				accountTask = null;
			}
			showProgressDialog();
			// AppConfig.getInstance(this) is called before each static AppConfig getter, here and
			// elsewhere in the class.
			AppConfig.getInstance(this);
			String payConfigUrl = AppConfig.getPayConfigUrl();
			accountTask = new BankChargeWayRequest(this, handler, payConfigUrl);
			accountTask.start();
		}
	}

    /**
     * 过滤礼券
     */
	final void filterCoupons() {
		// couponList must already be set, since it is dereferenced at once; a null or empty coupon
		// list returns without sorting.
		if (couponList.getCoupons() == null || couponList.getCoupons().size() == 0) {
			return;
		}
		final String strMinPrice = this.product.getLowestAmount(), // 起始价格
		strAddPrice = this.product.getIncreaseAmount(); // 累加价格
		// If the minimum or step fails to parse, the error is logged and no coupon is marked, but
		// the list is still sorted.
		try {
			int minPrice = Integer.valueOf(TextUtils.isEmpty(strMinPrice) ? "1"
					: strMinPrice), addPrice = Integer
					.valueOf(TextUtils.isEmpty(strAddPrice) ? "1"
							: strAddPrice);
			double currentPrice;
			for (Coupon ticket : couponList.getCoupons()) {
				if (!"1".equals(ticket.getState())) {
					continue;
				}
				currentPrice = Double.valueOf(ticket.getMoney());
				// Only coupons with state "1" are checked. A non-mixable coupon whose value breaks
				// the start-and-step rule gets state "0"; for example, with min 100 and
				// step 100, a 150 coupon is marked.
				if ("0".equals(ticket.getVsMoneyState()) && (currentPrice < minPrice || (currentPrice - minPrice) % addPrice != 0)) {
					ticket.setState("0");
				}
			}
		} catch (Exception e) {
			Log.e("PayActivity", "filterLiquan error!", e);
		}
		// Sorts couponList's own list in place, so the coupon dialog sees the new order.
		Collections.sort(couponList.getCoupons(), new LiquanComparator(this));
	}

	void showReusedToast(String msg) {
		// One Toast is created and then reused, with only its text replaced, so quick messages do
		// not queue up.
		if(toast == null){
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}
}
