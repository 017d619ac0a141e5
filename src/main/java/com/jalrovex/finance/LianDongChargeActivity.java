/*
 * Runs a screen for depositing money from, or withdrawing money to, a bound bank card, with the
 * mode and card details taken from intent extras. onCreate reads the extras, builds the views for
 * the chosen mode, registers an SMS content observer and a refresh broadcast receiver, and starts
 * a payment-config request. onResume picks up the selected card from AppFlags.currentBankCard and
 * redraws the card area. Submitting checks the amount, then sends the user to the pay-password
 * page unless the intent already confirms the password. After that it starts a background request;
 * every request and the SMS observer get the same handler.
 */
package com.jalrovex.finance;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.data.BankCard;
import com.jalrovex.data.LianDongChargeInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.BankChargeWayRequest;
import com.jalrovex.net.DrawMoneyRequest;
import com.jalrovex.net.CardRechargeRequest;
import com.jalrovex.net.SmsCodeRequest;
import com.jalrovex.shake.SmsObserver;
import com.jalrovex.ui.PayLoadingDialog;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.ui.RegActivityPop;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppFlags;
import com.jalrovex.util.AppFlags.BankType;
import com.jalrovex.util.AppUtils;

import java.util.HashMap;

public class LianDongChargeActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "LianDongChargeActivity";

	/**
	 * Maps a bank name, as returned by BankCard.getBankName, to the code sent with a first-charge
	 * SMS request; it is filled by the static block at the end of the class, and a name missing
	 * from it gives null.
	 */
	private final static HashMap<String, String> bankCodeMap = new HashMap<String, String>();

	/**
	 * Current withdrawal request; it is replaced on each new withdrawal and its handler callbacks
	 * are removed in onDestroy.
	 */
	private DrawMoneyRequest withdrawThread;
	
	public static final class ActionType {
		public static final int CHARGE = 1;
		public static final int DRAW = 2;
		/**
		 * Index order matters: handleIntent turns the integer extra into a mode by indexing this
		 * array, so 0 picks CHARGE and 1 picks DRAW.
		 */
		private static final int[] VALUES = { CHARGE, DRAW };

		public static int[] values() {
			// Returns a copy so callers cannot change the shared array that handleIntent indexes.
			return VALUES.clone();
		}

		protected ActionType() {
		}
	}

	/**
	 * Sets no mode extra, so handleIntent reads the default 0 and the screen opens in CHARGE mode.
	 */
	public static Intent createIntent(Context context, String bankName,
			String bankNumber, String bankLimit) {
		Intent intent = new Intent(context, LianDongChargeActivity.class);
		intent.putExtra("PARAM_BINDED_CARD_NUM", bankNumber);
		intent.putExtra("PARAM_BINDED_CARD_NAME", bankName);
		intent.putExtra("PARAM_USER_BANK_LIMIT", bankLimit);
		return intent;
	}

	private TextView bankCardNumView;
	private EditText amountEdit;
	private String drawableAmount;
	private String bankName;
	private String bankLimit;
	private String cardNumber;
	/**
	 * True only when the starting intent carried PARAM_PAY_PWD_OK; while false, every submit
	 * detours to the pay-password page first.
	 */
	private boolean payPwdOk;
	private SmsCodeRequest smsCodeThread;
	
	private CardRechargeRequest paymentThread;
	private BankChargeWayRequest bankInfoThread;
	private Dialog loadingDialog;
	private TextView bankLimitView;
	private SmsObserver smsObserver;
	BankCard bankCard;
	int actionType;
	boolean isFirstCharge = false;
	/**
	 * Order reused by submitOrder; for the lianlianprev bank type it must already exist there, or
	 * the SMS code is treated as expired.
	 */
	LianDongChargeInfo order;
	EditText smsCodeEdit;
	TextView getSmsCodeButton;
	
	/**
	 * Passed to every request thread and to the SMS observer, and used in onDestroy to drop
	 * pending callbacks.
	 */
	private final Handler handler = new LianDongChargeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lian_dong_charge);
		// Runs before initViews because the view setup branches on the actionType and
		// isFirstCharge values set here.
		handleIntent(getIntent());
		initViews();
		registerSmsObserver();
		refreshBankInfo();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.jinding.PROPERTY_REFRESH_BCAST"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The same screen can be reused with a new intent, for example on return from the
		// pay-password page, so the extras are parsed again.
		handleIntent(intent);
	}

	final void refreshBankInfo() {
		if (!AppUtils.isNetworkConnected(this)) {
			// Without a network the loading dialog is not shown and no request starts.
			showTip(getString(R.string.network_not_connected));
		} else {
			showLoading();
			queryBankInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A card chosen on another screen arrives through this static field; onDestroy clears it
		// so a later instance does not reuse it.
		if (AppFlags.currentBankCard != null) {
			this.bankCard = AppFlags.currentBankCard;
			Log.v(TAG, AppFlags.currentBankCard.toString());
			bankCard=AppFlags.currentBankCard;
			refreshBankView(true);
		}
	}

	private void handleIntent(Intent intent) {
		this.bankName = intent.getStringExtra("PARAM_BINDED_CARD_NAME");
		this.cardNumber = intent
				.getStringExtra("PARAM_BINDED_CARD_NUM");
		this.bankLimit = intent.getStringExtra("PARAM_USER_BANK_LIMIT");
		int type = intent.getIntExtra("Constants.MSG_PARAM_ONE", 0);
		this.drawableAmount = intent.getStringExtra("Constants.MSG_TYPE");
		this.payPwdOk = intent.getBooleanExtra("PARAM_PAY_PWD_OK", false);
		// The extra must be 0 or 1; any other value is outside the two-entry array and throws.
		this.actionType = ActionType.values()[type];

		// A stored bind-card flag of "0" means no card is bound yet, which switches the charge
		// view to the add-card layout.
		isFirstCharge = AppConfig.getInstance(this).getBindCardFlag()
				.equals("0");
		Log.v(TAG, "dealIntent isfirst charge:" + isFirstCharge);
		Log.v(TAG, "dealIntent mBankName:" + bankName);
		Log.v(TAG, "dealIntent mBankNumer given:" + !TextUtils.isEmpty(cardNumber));
		Log.v(TAG, "mIsChecked:" + payPwdOk);

		// When the password was already confirmed, the pending charge or withdrawal runs at once.
		if (payPwdOk) {
			switch (this.actionType) {
			case ActionType.CHARGE:
				doCharge();
				break;
			case ActionType.DRAW:
				doWithdraw();
				break;
			default:
				break;
			}
			// Removing the flag keeps a later read of the same intent from repeating the action.
			intent.removeExtra("PARAM_PAY_PWD_OK");
		}
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		this.amountEdit = ((EditText) findViewById(R.id.chargemoney));
		amountEdit.addTextChangedListener(new LianDongChargeTextWatcher(this));
		View headerBack = findViewById(R.id.header_back);
		bankLimitView = ((TextView) findViewById(R.id.banklimit));

		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);

		switch (this.actionType) {
		case ActionType.CHARGE:
			title.setText("存钱");
			initChargeView();
			break;
		case ActionType.DRAW:
			title.setText("取钱");
			initWithdrawView();
			break;
		default:
			break;
		}

		// With no pay password stored, this leaves for the setup screen and finishes this one.
		checkPayPassword();
	}

	private void initWithdrawView() {
		Log.v(TAG, "可取钱金额:" + this.drawableAmount);

		String amountHint = null;
		// With a drawable amount such as "1500", the hint reads 请输入取钱金额(可取 plus the formatted
		// amount and 元); without it, only the plain prompt is shown.
		if (!TextUtils.isEmpty(this.drawableAmount)) {
			amountHint = "请输入取钱金额(可取"
					+ AppUtils.formatAmount(this.drawableAmount, 0) + "元)";
		} else {
			amountHint = "请输入取钱金额";
		}
		this.amountEdit.setHint(amountHint);
		this.bankCardNumView = ((TextView) findViewById(R.id.bankcardnum));
		this.bankLimitView.setVisibility(View.GONE);
		// Caps the withdrawal amount at 9 characters; the charge view allows only 7.
		this.amountEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		// Withdrawals need no SMS code, so the code row is hidden.
		findViewById(R.id.charge_yzm_linear).setVisibility(View.GONE);
		findViewById(R.id.bank_drawrules).setOnClickListener(this);

		Button confirmButton = (Button) findViewById(R.id.nextStep);
		confirmButton.setText("取　钱");
		TextView linkView = (TextView) findViewById(R.id.header_right_link);
		linkView.setOnClickListener(this);
		linkView.setVisibility(View.VISIBLE);
		linkView.setText("取钱明细");
	}

	private void initChargeView() {
		findViewById(R.id.addbank).setOnClickListener(this);
		this.smsCodeEdit = ((EditText) findViewById(R.id.recharge_validecode));
		Button confirmButton = (Button) findViewById(R.id.nextStep);
		confirmButton.setText("存　钱");
		TextView linkView = (TextView) findViewById(R.id.header_right_link);
		linkView.setOnClickListener(this);
		linkView.setVisibility(View.VISIBLE);
		linkView.setText("存钱明细");
		findViewById(R.id.bank_drawrules).setVisibility(View.GONE);
		this.bankCardNumView = ((TextView) findViewById(R.id.bankcardnum));

		this.getSmsCodeButton = ((TextView) findViewById(R.id.recharge_getvalidecode));
		this.getSmsCodeButton.setOnClickListener(this);
		// Created only in charge mode, since only this view has the SMS code button.
		this.smsCountDown = new SmsCountDownTimer(this);
		amountEdit.setHint("充值金额至少3元");
		amountEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });

		if (isFirstCharge) {
			// 第一次充值，隐藏银行卡部分
			findViewById(R.id.bankheader).setVisibility(View.GONE);
			findViewById(R.id.addbank).setVisibility(View.VISIBLE);
		} else {
			// 非首次充值，显示已绑定的银行卡，隐藏添加银行卡入口
			String cardAndBank = "";
			// Name and number come straight from the intent extras here; refreshBankView later
			// replaces the text with the masked card number.
			if (!TextUtils.isEmpty(bankName))
				cardAndBank += bankName;
			if (!TextUtils.isEmpty(cardNumber))
				cardAndBank += cardNumber;
			bankCardNumView.setText(cardAndBank);
			findViewById(R.id.addbank).setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the form visible without a bank header or SMS row, for a user who has no card yet.
	 */
	final void showFirstChargeLayout() {
		findViewById(R.id.parent).setVisibility(View.VISIBLE);
		findViewById(R.id.bankheader).setVisibility(View.GONE);
		findViewById(R.id.charge_yzm_linear).setVisibility(View.GONE);
		this.amountEdit.setHint("首次存钱至少3元");
	}

	CountDownTimer smsCountDown;
	private BroadcastReceiver refreshReceiver = new LianDongChargeRefreshReceiver(
			this);

	/**
	 * With init true, only the first-charge label and the SMS row are updated; with init false,
	 * the whole card header is shown, so bankCard must be non-null.
	 */
	void refreshBankView(boolean init) {
		if(actionType == ActionType.CHARGE) {
			if (bankCard != null && isFirstCharge) {
				TextView bankTxtView = (TextView) findViewById(R.id.bank_txt);
				String bankName = bankCard.getBankName();
	
				String cardNumber = bankCard.getCardNumber();
				String bankNumber = "";
				// Shows only the last four digits, e.g. "6222020200001234" gives "(1234)"; numbers
				// of four or fewer characters get no suffix.
				if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 4) {
					bankNumber += "("
							+ cardNumber.substring(cardNumber.length() - 4,
									cardNumber.length()) + ")";
				}
				bankTxtView.setText(bankName + bankNumber);
				String limitSingleAndDaily = buildLimitText(
						bankCard.getDailyLimit(), bankCard.getSingleLimit());
				if (this.actionType != ActionType.DRAW) {
					if (!TextUtils.isEmpty(limitSingleAndDaily)) {
						bankLimitView.setVisibility(View.VISIBLE);
						bankLimitView.setText(limitSingleAndDaily);
					} else {
						bankLimitView.setVisibility(View.GONE);
					}
				} else {
					bankLimitView.setVisibility(View.GONE);
				}
			}
	
			// A false init means a card has just become available, so the add-card entry is hidden
			// and the card header is shown.
			if (!init) {
				findViewById(R.id.parent).setVisibility(View.VISIBLE);
				findViewById(R.id.bankheader).setVisibility(View.VISIBLE);
				findViewById(R.id.addbank).setVisibility(View.GONE);
				findViewById(R.id.addbank_line).setVisibility(View.GONE);
	
				String bankName = this.bankCard.getBankName();
				String cardNumber = this.bankCard.getCardNumber();
				String bankNumber = "";
				if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 4) {
					bankNumber += "("
							+ cardNumber.substring(cardNumber.length() - 4,
									cardNumber.length()) + ")";
				}
	
				this.bankCardNumView.setText(bankName + bankNumber);
				String limitSingleAndDaily = buildLimitText(
						bankCard.getDailyLimit(), bankCard.getSingleLimit());
				if (this.actionType != ActionType.DRAW) {
					if (!TextUtils.isEmpty(limitSingleAndDaily)) {
						bankLimitView.setVisibility(View.VISIBLE);
						bankLimitView.setText(limitSingleAndDaily);
					} else {
						bankLimitView.setVisibility(View.GONE);
					}
				} else {
					bankLimitView.setVisibility(View.GONE);
				}
			}
	
			// Only the lianlianprev bank type needs an SMS code, so only it reveals the code row.
			if (bankCard != null) {
				switch (bankCard.getBankType()) {
				case lianlianprev:
					findViewById(R.id.charge_yzm_linear).setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}else{
			// Getting a card in draw mode also clears the first-charge state.
			if (!init) {
				isFirstCharge=false;
				findViewById(R.id.parent).setVisibility(View.VISIBLE);
				findViewById(R.id.bankheader).setVisibility(View.VISIBLE);
				findViewById(R.id.addbank).setVisibility(View.GONE);
				findViewById(R.id.addbank_line).setVisibility(View.GONE);
				
				String bankName = this.bankCard.getBankName();
				String cardAndBank = bankName;
				String cardNumber = this.bankCard.getCardNumber();
				String bankNumber = "";
				if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 4) {
					bankNumber += "("
							+ cardNumber.substring(cardNumber.length() - 4,
									cardNumber.length()) + ")";
				}
				cardAndBank += bankNumber;
				this.bankCardNumView.setText(cardAndBank);
				String limitSingleAndDaily = buildLimitText(
						bankCard.getDailyLimit(), bankCard.getSingleLimit());
				// In draw mode this check always hides the limit text.
				if (this.actionType != ActionType.DRAW) {
					if (!TextUtils.isEmpty(limitSingleAndDaily)) {
						bankLimitView.setVisibility(View.VISIBLE);
						bankLimitView.setText(limitSingleAndDaily);
					} else {
						bankLimitView.setVisibility(View.GONE);
					}
				} else {
					bankLimitView.setVisibility(View.GONE);
				}
			}

		}
		this.amountEdit.requestFocus();
	}

	/**
	 * Example: daily 50000 and single 5000 give "单笔5000元，单日5.0万". With single 0 the text starts at
	 * "，单日". With both 0 it is empty, and the caller then hides the limit view.
	 */
	private static String buildLimitText(int dailyLimit, int singleLimit) {
		StringBuilder sb = new StringBuilder();
		if (singleLimit > 0) {
			sb.append("单笔");
			sb.append(formatAmount(singleLimit));
		}
		if (dailyLimit > 0) {
			sb.append("，单日");
			sb.append(formatAmount(dailyLimit));
		}
		return sb.toString();
	}

	private static String formatAmount(int amount) {
		if (amount >= 10000) {
			// Float division keeps fractions: 25000 gives "2.5万" and 10000 gives "1.0万"; smaller
			// amounts keep whole yuan, e.g. "500元".
			return amount * 1f / 10000 + "万";
		} else {
			return amount + "元";
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any click is handled, so tips and dialogs are not covered.
		AppUtils.hideSoftInput(this, v);
		switch (v.getId()) {
		case R.id.nextStep:
			if (!AppUtils.isNetworkConnected(this)) {
				showTip(getString(R.string.network_not_connected));
			} else {
				// The password check runs before the charge or withdrawal branch below.
				checkPayPassword();
				switch (this.actionType) {
				case ActionType.CHARGE:
					doCharge();
					break;
				case ActionType.DRAW:
					doWithdraw();
					break;
				default:
					break;
				}
			}
			break;
		case R.id.recharge_getvalidecode:
			requestSmsCode();
			smsCodeEdit.requestFocus();
			break;
		case R.id.addbank:
			goAddBank();
			break;
		case R.id.bank_drawrules:
			AppUtils.openWebPage(this, "取钱规则",
					"http://www.finance-app.example/static/tikuan.html");
			break;
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.header_right_link:
			Intent intent = new Intent();
			intent.setClass(this, AccountDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The detail screen is told which list to show: "recharge" in charge mode, "drawMoney"
			// in draw mode.
			switch (this.actionType) {
			case ActionType.CHARGE:
				intent.putExtra("ACCOUNT_TYPE", "recharge");
				break;
			case ActionType.DRAW:
				intent.putExtra("ACCOUNT_TYPE", "drawMoney");
				break;
			default:
				break;
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void checkPayPassword() {
		if (TextUtils.isEmpty(AppConfig.getInstance(this).getPayPassword())) {
			// 跳转至 设置交易密码页面
			showTip("请先设置交易密码再进行操作哦!");
			goSetupPayPwd();
		}
	}

	void goAddBank() {
		Intent intent = new Intent(this, ChargeWithBindingActivity.class);
		if (bankCard != null) {
			// Passes the current card along when there is one, so the binding screen can start
			// from it.
			intent.putExtra("Constants.MSG_PARAM_ONE", bankCard);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startSmsCountdown() {
		// Disables and greys the button for the countdown; resetSmsButton undoes these three
		// changes.
		getSmsCodeButton.setText("获取验证码(60)");
		getSmsCodeButton.setBackgroundResource(R.color.divider_color);
		getSmsCodeButton.setClickable(false);
		smsCountDown.start();
	}

	final void resetSmsButton() {
		getSmsCodeButton.setText("获取验证码");
		getSmsCodeButton.setBackgroundResource(R.color.text_green);
		getSmsCodeButton.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		hideLoading();
		AppFlags.currentBankCard = null;
		// Every later cleanup step sits in one try block, so the first exception skips the rest
		// and is only logged.
		unregisterReceiver(refreshReceiver);
		try {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver.release();
			handler.removeCallbacks(this.bankInfoThread);
			handler.removeCallbacks(this.withdrawThread);
			handler.removeCallbacks(this.paymentThread);
			handler.removeCallbacks(this.smsCodeThread);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void requestSmsCode() {
		String amount = this.amountEdit.getEditableText().toString();
		if (TextUtils.isEmpty(amount)) {
			showTip("请输入充值金额");
		} else {
			int intAmount = 0;
			try {
				// Text that does not parse as an int, such as "3.5" or "1,000", leaves 0 and is
				// rejected as below the 3-yuan minimum.
				intAmount = Integer.valueOf(amount);
			} catch (Exception e) {
			}
			if (intAmount < 3)
				showTip("最低充值3元");
			else {
				// This local order shadows the field and goes only to the SMS request; the order
				// field is not changed here.
				LianDongChargeInfo order = new LianDongChargeInfo();
				order.setAmount(amount);
				// Card details are sent only on a first charge, using the static name-to-code map
				// rather than AppUtils.getBankCode.
				if (isFirstCharge) {
					order.setBankCode(bankCodeMap.get(bankCard.getBankName()));
					order.setCardNumber(bankCard.getCardNumber());
					order.setIdNumber(bankCard.getIdNumber());
					order.setCardId(bankCard.getCardId());
				}
	
				// Interrupts an SMS request still running before starting a new one, so one
				// remains current.
				if ((this.smsCodeThread != null)
						&& (this.smsCodeThread.isRunning())) {
					this.smsCodeThread.interrupt();
					this.smsCodeThread = null;
				}
	
				String smsCodeUrl = AppConfig.getInstance(this)
						.getCheckCodeUrl();
				this.smsCodeThread = new SmsCodeRequest(this, handler,
						smsCodeUrl, order);
				this.smsCodeThread.start();
				startSmsCountdown();
			}
		}
	}

	private void doCharge() {
		if (isFirstCharge && this.bankCard == null) {
			showTip("请先添加银行卡!");
			return;
		}
		if (bankCard == null) {
			showTip("未获取到信息,请稍后再试!");
			return;
		}
		String amount = this.amountEdit.getEditableText().toString()
				.replace(",", "");
		if (TextUtils.isEmpty(amount)) {
			showTip("请输入存款金额");
		} else {
			int intAmount = 0;
			try {
				intAmount = Integer.valueOf(amount);
			} catch (Exception e) {
			}
			if (intAmount < 3) {
				showTip("最低存款3元");
				return;
			}
			// Only lianlianprev, umaxpay and chinapay cards submit; other types do nothing.
			switch (bankCard.getBankType()) {
			case lianlianprev:
				submitOrder(amount);
				break;
			case umaxpay:
				submitOrder(amount);
				break;
			case chinapay:
				submitOrder(amount);
				break;
			default:
				break;
			}
		}
	}

	private void goPayPwdPage(String prefillOfAmount) {
		// Reuses this screen's own intent, pointed back at this class, as the return target for
		// the pay-password page, so its extras survive the round trip.
		Intent intent = getIntent();
		intent.setClass(this, LianDongChargeActivity.class);
		startActivity(PayPwdActivity.newIntent(this, prefillOfAmount, intent,
				this.actionType == ActionType.CHARGE ? "存钱" : "取钱"));
	}

	private void submitOrder(String amount) {
		switch (bankCard.getBankType()) {
		case normal:
			break;
		case lianlian:
			break;
		case lianlianprev:
			// The lianlianprev type needs the typed SMS code plus an existing order; either
			// missing stops the submit with a tip.
			String smsCode = this.smsCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(smsCode)) {
				showTip("请输入验证码");
				return;
			} else if (order == null) {
				showTip("验证码已过期, 请重新获取");
				return;
			}
			this.order.setSmsCode(smsCode);
			break;
		case umaxpay:
			break;
		case chinapay:
			break;
		}

		// Without a confirmed password the amount goes to the pay-password page as a prefill, and
		// nothing is sent yet.
		if (!this.payPwdOk) {
			goPayPwdPage(amount);
			return;
		} else
			showLoading();

		if (this.order == null) {
			this.order = new LianDongChargeInfo();
		}
		this.order.setAmount(amount);
		this.order.setRealName(bankCard.getRealName());
		this.order.setIdNumber(bankCard.getIdNumber());
		this.order.setPhone(bankCard.getPhone());
		this.order.setCardNumber(bankCard.getCardNumber());
		// ChinaPay cards carry their own bank code; the other types look theirs up from the bank
		// name.
		if (bankCard.getBankType() == BankType.chinapay) {
			order.setBankCode(bankCard.getChinaPayCode());
		} else {
			order.setBankCode(AppUtils.getBankCode(bankCard.getBankName()));
		}
		this.order.setCardId(bankCard.getCardId());
		String addMoneyUrl = AppConfig.getInstance(this).getAddMoneyUrl();
		// A still-running payment request is interrupted and replaced, so one stays current.
		if ((paymentThread != null) && (paymentThread.isRunning())) {
			paymentThread.interrupt();
			paymentThread = null;
		}
		paymentThread = new CardRechargeRequest(this, handler, addMoneyUrl,
				this.order, bankCard.getBankType());
		paymentThread.start();
	}

	void showTip(CharSequence message) {
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		PopTextDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Returns focus to the amount field whenever a tip closes, whether by the button
				// or by a touch outside.
				LianDongChargeActivity.this.amountEdit.requestFocus();
			}
		});
		alertDialog.show();
	}

	private void queryBankInfo() {
		// A request still in flight is kept, and no duplicate starts.
		if ((bankInfoThread != null) && (bankInfoThread.isRunning())) {
			return;
		}
		// A previous request that is alive but no longer marked running is interrupted and
		// discarded before a new one starts.
		if ((bankInfoThread != null) && (bankInfoThread.isAlive())) {
			bankInfoThread.interrupt();
			bankInfoThread = null;
		}

		String payConfigUrl = AppConfig.getInstance(this).getPayConfigUrl();
		bankInfoThread = new BankChargeWayRequest(this, handler, payConfigUrl);
		bankInfoThread.start();
	}

	private void showLoading() {
		// One dialog is created lazily and reused; hideLoading does nothing if it was never
		// created.
		if (loadingDialog == null) {
			loadingDialog = new PayLoadingDialog(this);
		}
		loadingDialog.show();
	}

	final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void startWithdraw(boolean payPwdChecked, String amount) {
		String withdrawalUrl = AppConfig.getInstance(this).getDrawMoneyUrl();
		if ((this.withdrawThread != null) && (this.withdrawThread.isRunning())) {
			this.withdrawThread.interrupt();
			this.withdrawThread = null;
		}
		String payPwd = AppConfig.getInstance(getApplicationContext())
				.getPayPassword();
		// A trailing decimal point is dropped, e.g. "100." becomes "100".
		if (amount.contains(".")
				&& amount.lastIndexOf(".") == amount.length() - 1) {
			amount = amount.replace(".", "");
		}
		this.withdrawThread = new DrawMoneyRequest(this, handler,
				withdrawalUrl, payPwd, amount, payPwdChecked ? "1" : "0");
		this.withdrawThread.start();
		showLoading();
	}

	private void doWithdraw() {
		String amount = this.amountEdit.getText().toString().trim()
				.replace(",", "");
		if (TextUtils.isEmpty(amount)) {
			showTip("请输入取钱金额");
			return;
		}
		if (!this.payPwdOk)
			goPayPwdPage(amount);
		else {
			// A first withdrawal attempt always sends the unconfirmed flag; showWithdrawConfirm is
			// the path that resends with it set.
			startWithdraw(false, amount);
		}
	}

	private void goSetupPayPwd() {
		// Copies the current intent so the setup screen can reopen this one with the same mode and
		// card extras.
		Intent returnIntent = new Intent(getIntent());
		returnIntent.setClass(this, LianDongChargeActivity.class);
		Intent starter = SetupPayPwdActivity.newSetupIntent(this, returnIntent);
		if (RegActivityPop.isFromRegActivity(this)) {
			RegActivityPop.setFromRegActivity(starter);
		}
		startActivity(starter);
		// Finishes this screen; it is reopened through the return intent.
		finish();
	}

	void showWithdrawConfirm(final String amount, String tip) {
		new PopTextDialog.Builder(this).setTitle("温馨提示").setMessage(tip)
				.setPositiveButton("继续取钱", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The confirmed retry reuses the same amount, with the confirmation flag
						// set.
						startWithdraw(true, amount);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void registerSmsObserver() {
		this.smsObserver = new SmsObserver(handler, this);
		// Watches only the SMS root URI, with notifyForDescendants false; onDestroy unregisters
		// and releases the observer.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), false, this.smsObserver);
	}

	@Override
	public void onBackPressed() {
		AppUtils.hideSoftInput(this, amountEdit);
		// Users who arrived from the registration flow get an exit warning instead of a plain back
		// navigation.
		if (RegActivityPop.isFromRegActivity(this)) {
			RegActivityPop.showExitWarning(this, null);
		} else {
			super.onBackPressed();
		}
	}
	
	static {
		// Keys must match the bank names on BankCard exactly, or requestSmsCode sends a null code.
		bankCodeMap.put("中国工商银行", "ICBC_D_B2C");
		bankCodeMap.put("中国农业银行", "ABC_D_B2C");
		bankCodeMap.put("中国建设银行", "CCB_D_B2C");
		bankCodeMap.put("民生银行", "CMBCD_D_B2C");
		bankCodeMap.put("中国银行", "BOCSH_D_B2C");
		bankCodeMap.put("招商银行", "CMB_D_B2C");
		bankCodeMap.put("兴业银行", "CIB_D_B2C");
		bankCodeMap.put("光大银行", "CEB_D_B2C");
		bankCodeMap.put("广发银行", "GDB_D_B2C");
	}
}
