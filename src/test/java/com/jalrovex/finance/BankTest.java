package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.data.BankCard;
import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;

/** Bank card binding, recharge, withdrawal and its progress. */
public class BankTest extends AppTestSupport {
	private static final String PHONE = "13812345678";
	private static final String BANK_PHONE = "13800001111";
	private static final String ID = "11010519491231002X";
	private static final String CARD = "6222021234567890";

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// Returns the controller so the test can drive the lifecycle and newIntent itself.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Taps the button that reads as given in a dialog on screen. */
	private static void tapDialog(String button) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			for (int id : new int[] { R.id.pop_confirm, R.id.pop_cancel }) {
				// Dialogs that were dismissed stay in the shown list, so only those still showing
				// are searched.
				TextView b = d.isShowing() ? (TextView) d.findViewById(id) : null;
				// Only the confirm and cancel buttons are searched, and the label must match
				// exactly.
				if (b != null && b.getVisibility() == View.VISIBLE && button.contentEquals(b.getText())) {
					b.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		throw new AssertionError("no button " + button);
	}

	/** The text of the dialogs on screen. */
	private static String dialogText() {
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				sb.append(screenText(d.getWindow().getDecorView()));
			}
		}
		return sb.toString();
	}

	private void waitToast(String text) {
		// lastToast() is null before any toast has been shown.
		waitUntil("toast " + text, () -> lastToast() != null && lastToast().contains(text));
	}

	/** A logged-in user with a pay password, the home screen open with the user's info loaded. */
	private MainActivity home(boolean withCard) {
		login(PHONE, "abc123");
		synchronized (server.state()) {
			// The password is stored in the form the app encrypts it to, so the app's own
			// comparison matches.
			server.state().setPayPassword(PHONE, AppUtils.encryptPayPwd("123456"));
			if (withCard) {
				server.state().bindCard(PHONE, "张三", ID, CARD, BANK_PHONE, null);
			}
		}
		MainActivity main = launch(MainActivity.class);
		// A non-empty pay password shows that the user info request has finished.
		waitUntil("user info", () -> !AppConfig.getPayPassword().isEmpty());
		return main;
	}

	private State.User user() {
		return server.state().user(PHONE);
	}

	/** The pay password screen the charge screen opened: typed, its answer goes back to the screen. */
	private void payPassword(ActivityController<LianDongChargeActivity> charge, String pwd) throws Exception {
		PayPwdActivity pay = follow(waitStarted(PayPwdActivity.class));
		type(pay, R.id.pwd, pwd);
		shadowOf(Looper.getMainLooper()).idle();
		// The pay screen answers by starting the charge screen again with the result.
		Intent back = waitStarted(LianDongChargeActivity.class);
		// singleTask: the running charge screen gets the intent
		charge.newIntent(back);
	}

	/** Picks a bank from the supported ones (the list's row index) for the card. */
	private static void pickBank(ChargeWithBindingActivity bind, int index, String name) throws Exception {
		click(bind, R.id.bank_name);
		Intent pickIntent = waitStarted(BankListSelectionActivity.class);
		BankListSelectionActivity pick = follow(pickIntent);
		ListView list = (ListView) pick.findViewById(R.id.list);
		// Waits until the row at that index exists, so getView does not go past the data.
		waitUntil("banks", () -> list.getAdapter().getCount() > index);
		View row = list.getAdapter().getView(index, null, list);
		assertTrue(screenText(row), screenText(row).contains(name));
		row.findViewById(R.id.bank_content_layout).performClick();
		assertTrue(pick.isFinishing());
		// Robolectric does not carry a result between separately built activities, so it is handed
		// over by hand.
		shadowOf(bind).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(name, text(bind, R.id.bank_name));
	}

	@Test
	public void bindCardWithIdentityThroughSmsCode() throws Exception {
		MainActivity main = home(false);
		main.findViewById(R.id.cunqian).performClick();
		ActivityController<LianDongChargeActivity> charge = open(LianDongChargeActivity.class,
				waitStarted(LianDongChargeActivity.class));
		// no card yet (-2001): the screen asks for one
		ActivityController<ChargeWithBindingActivity> bindCtl = open(ChargeWithBindingActivity.class,
				waitStarted(ChargeWithBindingActivity.class));
		ChargeWithBindingActivity bind = bindCtl.get();
		assertFalse(charge.get().isFinishing());

		type(bind, R.id.name, "张三");
		type(bind, R.id.identity, "110105194912310021");
		// Digits are grouped as they are typed: 6-4-4-4 for the 18-character ID, and groups of 4
		// for the card.
		assertEquals("110105 1949 1231 0021", text(bind, R.id.identity));
		// Focusing the card field first makes the later focus change count as leaving it.
		bind.findViewById(R.id.charge_bankcard).requestFocus();
		type(bind, R.id.charge_bankcard, CARD);
		assertEquals("6222 0212 3456 7890", text(bind, R.id.charge_bankcard));
		type(bind, R.id.charge_phone, "12345678901");
		// The next step stays disabled until the bank lookup fills in the bank.
		assertFalse(bind.nextStepButton.isClickable());
		// leaving the card field looks its bank up
		bind.findViewById(R.id.charge_phone).requestFocus();
		waitUntil("lookup", () -> "工商银行".equals(text(bind, R.id.bank_name)));
		assertTrue(bind.nextStepButton.isClickable());
		// No log line may contain the full card number.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse("card number logged: " + item.msg, String.valueOf(item.msg).contains(CARD));
		}

		// the local checks, in their order
		click(bind, R.id.nextStep);
		assertEquals("身份证号码格式不正确!", lastToast());
		type(bind, R.id.identity, ID);
		click(bind, R.id.nextStep);
		assertEquals(bind.getString(R.string.reg_phone_error), lastToast());
		type(bind, R.id.charge_phone, BANK_PHONE);

		// a bank picked by hand must be the card's
		pickBank(bind, 1, "建设银行");
		click(bind, R.id.nextStep);
		assertEquals("卡号跟机构不匹配!", lastToast());
		pickBank(bind, 0, "工商银行");

		// back asks first
		bind.onBackPressed();
		assertTrue(dialogText().contains("是否放弃绑定银行卡?"));
		tapDialog("继续绑卡");
		assertFalse(bind.isFinishing());

		click(bind, R.id.nextStep);
		Intent codeIntent = waitStarted(RegisterConfirmActivity.class);
		assertTrue(bind.isFinishing());
		// Destroying the form saves its content, which loadBindInfo then reads.
		bindCtl.pause().stop().destroy();
		BankCard saved = AppConfig.loadBindInfo();
		assertEquals(CARD, saved.getCardNumber());
		assertEquals("张三", saved.getRealName());

		RegisterConfirmActivity confirm = follow(codeIntent);
		String code = server.lastCode(BANK_PHONE);
		assertNotNull(code);
		// Any code that is certain to differ from the one sent.
		type(confirm, R.id.reg_yzm, code.equals("000000") ? "111111" : "000000");
		click(confirm, R.id.reg_go);
		waitToast("验证码错误");
		assertFalse(confirm.isFinishing());
		// A wrong code leaves the user with no card.
		assertEquals(null, user().card);

		type(confirm, R.id.reg_yzm, code);
		click(confirm, R.id.reg_go);
		waitUntil("bound", () -> confirm.isFinishing());
		assertEquals("1", AppConfig.getBindCardFlag());
		assertEquals("ICBC", user().card.bankCode);
		assertEquals(CARD, user().card.cardNo);
		assertEquals(ID, user().idCard);
		// the charge screen loads the new card (PROPERTY_REFRESH_BCAST)
		waitUntil("card on the charge screen",
				() -> text(charge.get(), R.id.bankcardnum).contains("工商银行(7890)"));
	}

	@Test
	public void bindFormKeepsThePassedCardAndEndsItsWaitOnAnUnsupportedOne() throws Exception {
		login(PHONE, "abc123");
		// an earlier visit saved its blank form
		open(ChargeWithBindingActivity.class, new Intent(app(), ChargeWithBindingActivity.class)).pause().stop().destroy();
		BankCard card = new BankCard();
		card.setRealName("张三");
		card.setIdNumber(ID);
		card.setCardNumber(CARD);
		card.setPhone(BANK_PHONE);
		// The server refuses cards of this bank code.
		server.state().unsupportedBank = "ICBC";
		ChargeWithBindingActivity bind = launch(ChargeWithBindingActivity.class,
				new Intent(app(), ChargeWithBindingActivity.class).putExtra("Constants.MSG_PARAM_ONE", card));
		assertEquals("6222 0212 3456 7890", text(bind, R.id.charge_bankcard));
		assertEquals("张三", text(bind, R.id.name));
		waitUntil("lookup", () -> "工商银行".equals(text(bind, R.id.bank_name)));
		click(bind, R.id.nextStep);
		assertEquals("暂不支持工商银行的银行卡", lastToast());
		// The waiting dialog is closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bankListLoadedWhileAwayShowsOnReturn() {
		ActivityController<BankListSelectionActivity> ctl;
		synchronized (server.state()) {
			// the stand-in answers once the lock is let go: the user leaves while the list loads
			ctl = open(BankListSelectionActivity.class, new Intent(app(), BankListSelectionActivity.class));
			// While the lock is held the server cannot answer, so the list is still loading when
			// the screen is paused.
			waitUntil("loading", () -> ctl.get().listLayout.isRefreshing());
			ctl.pause().stop();
		}
		BankListSelectionActivity pick = ctl.get();
		ListView list = (ListView) pick.findViewById(R.id.list);
		waitUntil("banks", () -> list.getAdapter().getCount() > 0);
		ctl.restart().start().resume();
		waitUntil("refresh ended", () -> !pick.listLayout.isRefreshing());
	}

	@Test
	public void bindByAPennyCharge() throws Exception {
		login(PHONE, "abc123");
		Intent intent = new Intent(app(), BindingCardActivity.class);
		intent.putExtra("BindingCardActivity_REALNAME", "张三");
		BindingCardActivity bind = launch(BindingCardActivity.class, intent);
		assertEquals("张三", text(bind, R.id.name));
		type(bind, R.id.card, CARD);
		assertEquals("6222 0212 3456 7890", text(bind, R.id.card));
		click(bind, R.id.nextStep);
		waitUntil("bound tip", () -> dialogText().contains("您已绑定成功"));
		assertEquals("1", AppConfig.getBindCardFlag());
		assertTrue("card number logged", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(text(bind, R.id.card))));
		assertEquals(CARD, user().card.cardNo);
		// Binding by a penny charge credits 0.01 to the balance.
		assertEquals(new BigDecimal("0.01"), user().balance);

		tapDialog(bind.getString(R.string.confirm));
		BindingSuccessActivity done = follow(waitStarted(BindingSuccessActivity.class));
		click(done, R.id.gototouzi);
		Intent next = waitStarted(MainActivity.class);
		assertEquals(1, next.getIntExtra("FLAG_FRAGMENT_ID", 0));
	}

	@Test
	public void firstRechargeByEbat() throws Exception {
		login(PHONE, "abc123");
		Intent intent = new Intent(app(), EBatBindActivity.class);
		intent.putExtra("BindingCardActivity_REALNAME", "张三");
		EBatBindActivity bind = launch(EBatBindActivity.class, intent);
		click(bind, R.id.nextStep);
		assertEquals("请选择所属银行", lastToast());
		click(bind, R.id.choose_bank);
		ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
		// Position 0 of the dialog's list is picked; the view argument is not needed.
		banks.performItemClick(null, 0, 0);
		assertEquals("中国工商银行", text(bind, R.id.bank_name));
		click(bind, R.id.nextStep);
		assertEquals("请填写您的银行卡号", lastToast());
		type(bind, R.id.card, CARD);
		click(bind, R.id.nextStep);

		EBatRechargeActivity recharge = follow(waitStarted(EBatRechargeActivity.class));
		assertTrue(screenText(recharge).contains("**** **** **** 7890"));
		type(recharge, R.id.recharge_phone, BANK_PHONE);
		type(recharge, R.id.recharge_value, "2");
		click(recharge, R.id.recharge_getvalidecode);
		// 2 is below the minimum of 3 and is rejected before any code is sent.
		assertEquals("最低充值3元", lastToast());
		type(recharge, R.id.recharge_value, "200");
		click(recharge, R.id.recharge_getvalidecode);
		// A code request starts the countdown at 60.
		assertEquals("获取验证码(60)", text(recharge, R.id.recharge_getvalidecode));
		waitUntil("order", () -> recharge.rechargeOrder != null);
		String code = server.lastCode(BANK_PHONE);
		type(recharge, R.id.recharge_validecode, code.equals("000000") ? "111111" : "000000");
		click(recharge, R.id.recharge_confirm);
		// A code fetched for 200 is still checked on confirm against the first-recharge cap of
		// 100.
		assertEquals("首次充值不能超过100元", lastToast());

		type(recharge, R.id.recharge_value, "100");
		click(recharge, R.id.recharge_confirm);
		waitUntil("wrong code told", () -> dialogText().contains("出错了:验证码错误"));
		assertEquals(null, user().card);
		tapDialog(recharge.getString(R.string.confirm));

		type(recharge, R.id.recharge_validecode, code);
		click(recharge, R.id.recharge_confirm);
		waitUntil("recharged", () -> dialogText().contains("存钱成功"));
		assertEquals(new BigDecimal("100.00"), user().balance);

		// later recharges show the bound card (ebat_bankinfo_notify.go)
		EBatRechargeActivity later = launch(EBatRechargeActivity.class);
		waitUntil("bound card", () -> screenText(later).contains("**** **** **** 7890"));
		assertEquals(View.GONE, later.findViewById(R.id.recharge_phone_main).getVisibility());
	}

	@Test
	public void firstChargeCodeNamesTheCardsBank() throws Exception {
		MainActivity main = home(false);
		main.findViewById(R.id.cunqian).performClick();
		LianDongChargeActivity charge = open(LianDongChargeActivity.class,
				waitStarted(LianDongChargeActivity.class)).get();
		waitStarted(ChargeWithBindingActivity.class);
		// a Bank of China card bound meanwhile: the charge screen loads it for the first charge
		synchronized (server.state()) {
			// way marks how this card was bound for the charge screen.
			server.state().bindCard(PHONE, "张三", ID, "6216610000001234", BANK_PHONE, null).way = "lianlianprev";
		}
		charge.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
		waitUntil("card shown", () -> text(charge, R.id.bankcardnum).contains("中国银行(1234)"));
		type(charge, R.id.chargemoney, "100");
		click(charge, R.id.recharge_getvalidecode);
		// The wait ends on either answer, so a bank mismatch fails at the assertion below instead
		// of timing out.
		waitUntil("code answer", () -> charge.order != null || String.valueOf(lastToast()).contains("银行卡与银行不符"));
		assertNotNull(charge.order);
	}

	@Test
	public void rechargeFiveHundredWithCodeAndPayPassword() throws Exception {
		MainActivity main = home(true);
		main.findViewById(R.id.cunqian).performClick();
		ActivityController<LianDongChargeActivity> ctl = open(LianDongChargeActivity.class,
				waitStarted(LianDongChargeActivity.class));
		LianDongChargeActivity charge = ctl.get();
		waitUntil("card shown", () -> text(charge, R.id.bankcardnum).contains("工商银行(7890)"));
		// The label contains a full-width space between the two characters.
		assertEquals("存　钱", text(charge, R.id.nextStep));

		type(charge, R.id.chargemoney, "500");
		click(charge, R.id.recharge_getvalidecode);
		waitUntil("order", () -> charge.order != null);
		type(charge, R.id.recharge_validecode, server.lastCode(BANK_PHONE));
		click(charge, R.id.nextStep);

		// a wrong pay password first
		PayPwdActivity pay = follow(waitStarted(PayPwdActivity.class));
		type(pay, R.id.pwd, "654321");
		// A wrong password costs one try and leaves 2 for the day.
		assertEquals("原密码输入错误，您今日还有2次机会", lastToast());
		assertFalse(pay.isFinishing());
		type(pay, R.id.pwd, "123456");
		assertTrue(pay.isFinishing());
		ctl.newIntent(waitStarted(LianDongChargeActivity.class));

		waitUntil("recharged", () -> dialogText().contains("存钱成功"));
		assertEquals(new BigDecimal("500.00"), user().balance);
		waitUntil("assets tab", () -> screenText(main).contains("500.00"));
	}

	@Test
	public void withdrawHundredAndSeeProgress() throws Exception {
		MainActivity main = home(true);
		server.state().setBalance(PHONE, "500");
		main.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
		waitUntil("assets", () -> screenText(main).contains("500.00"));
		main.findViewById(R.id.quqian).performClick();
		ActivityController<LianDongChargeActivity> ctl = open(LianDongChargeActivity.class,
				waitStarted(LianDongChargeActivity.class));
		LianDongChargeActivity draw = ctl.get();
		assertEquals("取　钱", text(draw, R.id.nextStep));
		waitUntil("card shown", () -> text(draw, R.id.bankcardnum).contains("工商银行(7890)"));

		// over the balance
		type(draw, R.id.chargemoney, "600.555");
		// Input is cut to two decimals, so 600.555 becomes 600.55, which is above the balance of
		// 500.
		assertEquals("600.55", text(draw, R.id.chargemoney));
		click(draw, R.id.nextStep);
		payPassword(ctl, "123456");
		waitToast("取钱金额超过可用余额");

		type(draw, R.id.chargemoney, "100");
		click(draw, R.id.nextStep);
		Intent progress = waitStarted(TikuanJingduActivity.class);
		assertTrue(draw.isFinishing());
		// 500 − 100 = 400, deducted as soon as the request is made.
		assertEquals(new BigDecimal("400.00"), user().balance);
		TikuanJingduActivity tikuan = follow(progress);
		assertTrue(screenText(tikuan), screenText(tikuan).contains("取钱金额：100.00"));
		assertEquals(View.VISIBLE, tikuan.findViewById(R.id.confirm).getVisibility());
		waitUntil("assets tab", () -> screenText(main).contains("400.00"));

		// a second one the same day: code 10 asks to go on
		main.findViewById(R.id.quqian).performClick();
		ActivityController<LianDongChargeActivity> ctl2 = open(LianDongChargeActivity.class,
				waitStarted(LianDongChargeActivity.class));
		type(ctl2.get(), R.id.chargemoney, "50");
		click(ctl2.get(), R.id.nextStep);
		payPassword(ctl2, "123456");
		waitUntil("asked", () -> dialogText().contains("是否继续申请"));
		tapDialog("继续取钱");
		waitStarted(TikuanJingduActivity.class);
		// 400 − 50 = 350 once the second same-day withdrawal is confirmed.
		assertEquals(new BigDecimal("350.00"), user().balance);

		// the record by id
		String id = null;
		for (State.Record rec : server.state().recordsOf(user())) {
			// 300 marks a withdrawal record. With two of them, the last one in the list is used.
			if (rec.biz == 300) {
				id = String.valueOf(rec.id);
			}
		}
		TikuanJingduActivity byId = launch(TikuanJingduActivity.class, TikuanJingduActivity.createDidIntent(app(), id));
		waitUntil("record", () -> screenText(byId).contains("取钱金额："));
		// Opened by record id, the screen hides the confirm button.
		assertEquals(View.GONE, byId.findViewById(R.id.confirm).getVisibility());
	}

	@Test
	public void myCardScreenAndBankPage() throws Exception {
		home(true);
		UserMsgActivity profile = launch(UserMsgActivity.class);
		click(profile, R.id.usermsg_card_control);
		BankCardViewActivity card = follow(waitStarted(BankCardViewActivity.class));
		waitUntil("card", () -> text(card, R.id.recharge_bankname).contains("7890"));
		assertEquals("储蓄卡", text(card, R.id.recharge_banktype));
		assertEquals("工商银行  (7890)", text(card, R.id.recharge_bankname));

		CMBCWebActivity bank = launch(CMBCWebActivity.class, CMBCWebActivity.createIntent(app()));
		assertTrue(screenText(bank).contains("民生银行"));
		android.webkit.WebView web = (android.webkit.WebView) bank.findViewById(R.id.alipay_web_view);
		assertEquals(AppConfig.getWapServerUrl(), shadowOf(web).getLastLoadedUrl());
	}
}
