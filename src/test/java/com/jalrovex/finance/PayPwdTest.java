package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The six-digit pay password is set and changed on the in-app number pad, asked for
 * before a payment, and recovered with real name, id number and an SMS code.
 */
public class PayPwdTest extends AppTestSupport {
	static final String PHONE = "13800138006";
	static final String NAME = "张三";
	static final String ID = "11010519491231002X";

	@Before
	public void loggedIn() {
		synchronized (server.state()) {
			server.state().addUser(PHONE, "abc12345");
			server.state().bindCard(PHONE, NAME, ID, "6222020200112233445", PHONE, null);
		}
		login(PHONE, "abc12345");
		// Login ends on the lock-password screen, and the tests start from there.
		waitStarted(LockPwdActivity.class);
	}

	private String serverPayPwd() {
		synchronized (server.state()) {
			return server.state().user(PHONE).payPwd;
		}
	}

	static void tap(View v, float x, float y) {
		// Both events share one down time and come 50 ms apart, which reads as a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click handlers the tap posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first KeyboardView found, or null when there is none.
	 */
	static KeyboardView pad(View v) {
		if (v instanceof KeyboardView) {
			return (KeyboardView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				KeyboardView found = pad(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the six boxes, then the digits on the number pad that opens below them. */
	static void typeOnPad(Activity a, String digits) {
		EditText field = (EditText) a.findViewById(R.id.pwd);
		// Idling first lets pending layout run, so the field has a size before the tap reads its
		// middle.
		shadowOf(Looper.getMainLooper()).idle();
		tap(field, field.getWidth() / 2f, field.getHeight() / 2f);
		// The pad types into the activity's focused view; Robolectric's Activity does not track
		// the window's focus by itself.
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		KeyboardView pad = pad(a.getWindow().getDecorView());
		assertTrue("number pad shown", pad.isShown());
		for (char c : digits.toCharArray()) {
			for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
				// A key's primary code is the digit's character code, so '1' matches the key whose
				// code is 49.
				if (key.codes[0] == c) {
					// Key positions are relative to the keyboard's content, so the view's padding
					// is added.
					tap(pad, pad.getPaddingLeft() + key.x + key.width / 2f, pad.getPaddingTop() + key.y + key.height / 2f);
				}
			}
		}
	}

	private static Activity next() throws Exception {
		Intent intent = nextStarted();
		// Returns null when nothing was started.
		return intent == null ? null : follow(intent);
	}

	/** New password, then its repeat and the button; returns the repeat step. */
	private static Activity enterNewTwice(Activity newStep, String first, String repeat) throws Exception {
		typeOnPad(newStep, first);
		Activity repeatStep = next();
		assertEquals("请重复输入交易密码", ((TextView) repeatStep.findViewById(R.id.desc)).getText().toString());
		typeOnPad(repeatStep, repeat);
		click(repeatStep, R.id.setup);
		return repeatStep;
	}

	private void setPayPwd(String pwd) throws Exception {
		Activity step = launch(SetupPayPwdActivity.class, SetupPayPwdActivity.newSetupIntent(app()));
		enterNewTwice(step, pwd, pwd);
		// AppConfig keeps only the encrypted form, so that is what is compared.
		waitUntil("pay password set", () -> AppUtils.encryptPayPwd(pwd).equals(AppConfig.getPayPassword()));
		// Clearing the setup chain's started intents keeps them out of the test's own nextStarted
		// checks.
		drainStarted();
	}

	@Test
	public void setOnNumberPadFromSecurityScreen() throws Exception {
		SecurityMgrActivity sec = launch(SecurityMgrActivity.class);
		TextView payRow = (TextView) sec.findViewById(R.id.secmgr_modify_pay_pwd);
		assertEquals("设置交易密码", payRow.getText().toString());
		click(sec, R.id.secmgr_modify_pay_pwd);
		Activity newStep = next();
		assertEquals("为保障您的账户资金安全，请先设置交易密码",
				((TextView) newStep.findViewById(R.id.desc)).getText().toString());

		Activity repeatStep = enterNewTwice(newStep, "135790", "135790");
		waitUntil("set on the server", () -> AppUtils.encryptPayPwd("135790").equals(serverPayPwd()));
		waitUntil("chain closed", () -> repeatStep.isFinishing() && newStep.isFinishing());
		assertEquals("新交易密码设置成功！", lastToast());
		assertEquals(AppUtils.encryptPayPwd("135790"), AppConfig.getPayPassword());
		// A successful setup resets the failure count to zero.
		assertEquals(0, AppConfig.getPayPwdFailCount());
		assertEquals("修改交易密码", payRow.getText().toString());
	}

	/** As a payment asks for it when none is set: the payment goes on once the password is set. */
	@Test
	public void repeatMismatchAsksAgainThenPaymentGoesOn() throws Exception {
		Intent payment = new Intent(app(), TradeRecordActivity.class);
		Activity newStep = launch(SetupPayPwdActivity.class, SetupPayPwdActivity.newSetupIntent(app(), payment));
		Activity repeatStep = enterNewTwice(newStep, "135790", "135791");
		assertEquals("两次密码输入不一致，请重新输入", lastToast());
		shadowOf(Looper.getMainLooper()).idle();
		// A mismatch closes only the repeat step. The new-password step stays open with its field
		// cleared, and the server keeps "".
		assertTrue(repeatStep.isFinishing());
		assertFalse(newStep.isFinishing());
		assertEquals("", ((EditText) newStep.findViewById(R.id.pwd)).getText().toString());
		assertEquals("", serverPayPwd());

		enterNewTwice(newStep, "135790", "135790");
		waitUntil("set on the server", () -> AppUtils.encryptPayPwd("135790").equals(serverPayPwd()));
		waitStarted(TradeRecordActivity.class);
	}

	@Test
	public void changeAfterOneWrongOldPassword() throws Exception {
		setPayPwd("135790");
		SecurityMgrActivity sec = launch(SecurityMgrActivity.class);
		click(sec, R.id.secmgr_modify_pay_pwd);
		Activity oldStep = next();
		assertEquals("请输入旧密码", ((TextView) oldStep.findViewById(R.id.desc)).getText().toString());

		typeOnPad(oldStep, "000000");
		// Three tries a day: one wrong entry leaves 2.
		assertEquals("原密码输入错误，您今日还有2次机会", lastToast());
		// A wrong old password starts no next step.
		assertNull(nextStarted());

		typeOnPad(oldStep, "135790");
		Activity newStep = next();
		assertEquals("请输入新密码", ((TextView) newStep.findViewById(R.id.desc)).getText().toString());
		enterNewTwice(newStep, "246802", "246802");
		waitUntil("changed on the server", () -> AppUtils.encryptPayPwd("246802").equals(serverPayPwd()));
		waitUntil("chain closed", oldStep::isFinishing);
		assertEquals(AppUtils.encryptPayPwd("246802"), AppConfig.getPayPassword());
	}

	@Test
	public void wrongOldPasswordLocksAtThree() throws Exception {
		setPayPwd("135790");
		Activity oldStep = launch(SetupPayPwdActivity.class, SetupPayPwdActivity.resetPwdIntent(app()));
		typeOnPad(oldStep, "000000");
		typeOnPad(oldStep, "000001");
		assertEquals("原密码输入错误，您今日还有1次机会", lastToast());
		typeOnPad(oldStep, "000002");
		// The third wrong entry locks the password for the day.
		assertEquals("交易密码已被锁定，建议您找回密码", lastToast());
		// Locked: even the right password is not taken today.
		typeOnPad(oldStep, "135790");
		assertEquals("交易密码已被锁定，建议您找回密码", lastToast());
		assertNull(nextStarted());
	}

	@Test
	public void verifyBeforePaying() throws Exception {
		setPayPwd("135790");
		Intent target = new Intent(app(), TradeRecordActivity.class);
		Activity verify = launch(PayPwdActivity.class, PayPwdActivity.newIntent(app(), "1000", target, "购买产品"));
		String shown = screenText(verify);
		// The amount "1000" is shown with a grouping comma as "￥1,000".
		assertTrue(shown, shown.contains("购买产品") && shown.contains("￥1,000"));

		typeOnPad(verify, "111111");
		// Payment verification shares the old-password counter and its message.
		assertEquals("原密码输入错误，您今日还有2次机会", lastToast());
		assertNull(nextStarted());

		typeOnPad(verify, "135790");
		Intent started = nextStarted();
		assertEquals(TradeRecordActivity.class.getName(), started.getComponent().getClassName());
		// The target is told the check passed, and the verify screen closes itself.
		assertTrue(started.getBooleanExtra("PARAM_PAY_PWD_OK", false));
		assertTrue(verify.isFinishing());
	}

	@Test
	public void recoverWithNameIdAndCode() throws Exception {
		setPayPwd("135790");
		Activity forget = launch(ForgetModifyPwdActivity.class);
		TextView send = (TextView) forget.findViewById(R.id.sendVerifyCode);

		click(forget, R.id.sendVerifyCode);
		assertEquals("请填写您的真实姓名", lastToast());
		type(forget, R.id.name, NAME);
		// Ten digits fail the id format check before any server call.
		type(forget, R.id.userId, "1101051949");
		click(forget, R.id.sendVerifyCode);
		assertEquals("身份证号码格式不正确！", lastToast());

		type(forget, R.id.name, "李四");
		type(forget, R.id.userId, ID.toLowerCase());
		// A lowercase x is shown in upper case, and the number is grouped 6-4-4-4.
		assertEquals("110105 1949 1231 002X", ((EditText) forget.findViewById(R.id.userId)).getText().toString());
		click(forget, R.id.sendVerifyCode);
		// The button comes back enabled once the server has answered.
		waitUntil("name checked", send::isEnabled);
		assertEquals("姓名或身份证号与实名信息不符", lastToast());

		type(forget, R.id.name, NAME);
		click(forget, R.id.sendVerifyCode);
		waitUntil("code sent", () -> "验证码发送成功！".equals(lastToast()));
		assertTrue(send.getText().toString().endsWith("秒"));
		String code = server.lastCode(PHONE);

		// Chooses a code that surely differs from the real one.
		type(forget, R.id.verifyCode, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.nextStep);
		waitUntil("wrong code answer", () -> "验证码错误".equals(lastToast()));
		assertNull(nextStarted());

		// The code arrives by SMS and fills itself in.
		Robolectric.setupContentProvider(SignUpTest.SmsProvider.class, "sms");
		ContentValues sms = new ContentValues();
		sms.put("address", "10690000");
		sms.put("body", "【理财帝】您的验证码为" + code + "，请勿泄露。");
		forget.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		EditText codeInput = (EditText) forget.findViewById(R.id.verifyCode);
		waitUntil("code filled from the SMS", () -> code.equals(codeInput.getText().toString()));
		click(forget, R.id.nextStep);
		Activity newStep = follow(waitStarted(SetupPayPwdActivity.class));
		// The SMS code is passed on to the setup step for the reset call.
		assertEquals(code, newStep.getIntent().getStringExtra("FLAG_VERIFY_CODE"));
		enterNewTwice(newStep, "975310", "975310");
		waitUntil("reset on the server", () -> AppUtils.encryptPayPwd("975310").equals(serverPayPwd()));
		waitUntil("recovery screen closed", forget::isFinishing);
	}
}
