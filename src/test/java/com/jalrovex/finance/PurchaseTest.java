package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.ui.PayTypeDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/**
 * Buying a product from its detail through the pay screen, the pay password and the
 * stand-in's purchase, with the checks that refuse a purchase.
 */
public class PurchaseTest extends AppTestSupport {
	private static final String PHONE = "13811112222";
	private static final String PAY_PWD = "135790";

	/**
	 * A logged-in user with 10000 in the balance; with a card, also a pay password, and the "me" tab
	 * has loaded them into the app (card flag, pay password). Without, the app's defaults already
	 * say so.
	 */
	private void buyer(boolean card) {
		// Setup runs under the state's lock, so the server's threads never see a buyer half
		// created.
		synchronized (server.state()) {
			server.state().addUser(PHONE, "abc123");
			server.state().setBalance(PHONE, "10000");
			if (card) {
				// The server is given the pay password in the form the app's own encryption
				// produces.
				server.state().setPayPassword(PHONE, AppUtils.encryptPayPwd(PAY_PWD));
				server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222021234567890", PHONE, null);
			}
		}
		login(PHONE, "abc123");
		if (card) {
			// Opening the main screen makes the app load the card flag and pay password; the
			// purchase checks rely on both.
			launch(MainActivity.class);
			waitUntil("account", () -> "1".equals(AppConfig.getBindCardFlag()) && !AppConfig.getPayPassword().isEmpty());
		}
		// Clears the intents started during setup, so later reads see only the purchase flow.
		drainStarted();
	}

	/** Product detail -> invest -> the pay screen, once its coupons and pay channel are in. */
	private ActivityController<PayActivity> openPay(String pdid) throws Exception {
		ProductDetailActivity detail = launch(ProductDetailActivity.class, ProductDetailActivity.newIntentById(app(), pdid));
		waitUntil("detail", () -> detail.detailLoaded);
		click(detail, R.id.btn_Invest);
		Intent intent = waitStarted(PayActivity.class);
		// The pay screen is built through a controller so a later singleTask intent can be handed
		// to it with newIntent.
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, intent).setup();
		PayActivity pay = c.get();
		// Ready once coupons are in and either a card is loaded or the add-card prompt shows.
		waitUntil("pay screen", () -> pay.couponList != null
				&& (pay.bankCard != null || "添加银行卡进行支付".equals(text(pay, R.id.chargeType))));
		return c;
	}

	/** Pay, then the pay password; the pay screen gets it back as the system hands on a singleTask intent. */
	private static void pay(ActivityController<PayActivity> c, String amount, String pwd) throws Exception {
		type(c.get(), R.id.invest, amount);
		click(c.get(), R.id.payEnsure);
		PayPwdActivity pwdScreen = follow(waitStarted(PayPwdActivity.class));
		type(pwdScreen, R.id.pwd, pwd);
		// Null when the password screen started nothing, as after a wrong password; the pay screen
		// then gets nothing back.
		Intent back = nextStarted();
		if (back != null) {
			assertTrue(back.getBooleanExtra("PARAM_PAY_PWD_OK", false));
			c.newIntent(back);
		}
	}

	private State.User user() {
		return server.state().user(PHONE);
	}

	private State.Product product(String pdid) {
		return server.state().product(pdid);
	}

	/** Taps a row of the dialog's list (the coupon dialog), as the list hands the tap on. */
	private static void tapRow(Dialog d, int position) {
		ListView list = findList(d.getWindow().getDecorView());
		// The position doubles as the row id; idling the main looper runs what the tap posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first ListView under v; null if there is none.
	 */
	private static ListView findList(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = findList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void buyWithTheNewUsersCouponFromTheBalance() throws Exception {
		buyer(true);
		long sold = product("P2001").sold;
		ActivityController<PayActivity> c = openPay("P2001");
		PayActivity pay = c.get();
		type(pay, R.id.invest, "1000");
		// The 20 yuan coupon (1000 and up, 30 days and up) is picked first; 1000 at 6.10% for 30 days.
		assertEquals("-20 元", text(pay, R.id.liquanMoney));
		// 1000 - 20 = 980 to pay; the expected return is 1000 * 6.10% * 30 / 365 = 5.01.
		assertEquals("实际支付980元", text(pay, R.id.payEnsure));
		assertEquals("到期预计收益：5.01元", text(pay, R.id.earnProduct));
		assertEquals("使用余额付款", text(pay, R.id.chargeType));

		pay(c, "1000", PAY_PWD);
		Intent detail = waitStarted(InvestDetailActivity.class);
		assertTrue(pay.isFinishing());
		synchronized (server.state()) {
			State.Holding h = server.state().holdingsOf(user()).get(0);
			// 10000 - 980 = 9020: only the part actually paid leaves the balance.
			assertEquals(new BigDecimal("9020.00"), user().balance);
			// Sold counts the full 1000, the coupon's part included.
			assertEquals(sold + 1000, product("P2001").sold);
			assertEquals(new BigDecimal("1000.00"), h.amount);
			assertEquals(2, h.coupon.state);
			assertEquals(String.valueOf(h.id),
					((ProductInfo) detail.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductId());
			// A balance payment records only the purchase, at the 980 paid.
			assertEquals(1, server.state().recordsOf(user()).size());
			assertEquals(new BigDecimal("980.00"), server.state().recordsOf(user()).get(0).money);
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jinding.PROPERTY_REFRESH_BCAST".equals(i.getAction())));
	}

	@Test
	public void buyWithoutCouponByCardFirst() throws Exception {
		buyer(true);
		synchronized (server.state()) {
			// A friend signs up with this user's invite: a coupon that waits for the friend's first buy.
			server.state().addUser("13900000001", "abc123", user());
		}
		ActivityController<PayActivity> c = openPay("P2001");
		PayActivity pay = c.get();
		type(pay, R.id.invest, "2000");
		click(pay, R.id.liquan);
		// Row 0 means no coupon, so the invite coupon sits at row 2.
		tapRow(ShadowDialog.getLatestDialog(), 2); // the invite coupon, not usable yet
		assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该礼券金额不足或未到使用期限"));
		// Typing the amount again after the refused pick must keep the coupon chosen before.
		type(pay, R.id.invest, "2000");
		assertEquals("-20 元", text(pay, R.id.liquanMoney)); // the 20 yuan coupon stays chosen
		click(pay, R.id.liquan);
		tapRow(ShadowDialog.getLatestDialog(), 0); // no coupon
		assertEquals("不使用礼券", text(pay, R.id.liquanMoney));
		assertEquals("实际支付2,000元", text(pay, R.id.payEnsure));
		click(pay, R.id.chargeType);
		ShadowDialog.getLatestDialog().findViewById(R.id.cardGroup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the card stores card payment as the preferred pay type.
		assertEquals(PayTypeDialog.PAY_TYPE_BANK_PRIORITY, PayTypeDialog.getPayTypePriority(pay));
		assertEquals("使用工商银行(7890)付款", text(pay, R.id.chargeType));

		pay(c, "2000", PAY_PWD);
		waitStarted(InvestDetailActivity.class);
		synchronized (server.state()) {
			// The card paid it all: the balance stands, a card payment and the purchase are recorded.
			assertEquals(new BigDecimal("10000.00"), user().balance);
			assertNull(server.state().holdingsOf(user()).get(0).coupon);
			assertEquals(2, server.state().recordsOf(user()).size());
		}
	}

	@Test
	public void buyWithACouponUsedAlone() throws Exception {
		buyer(true);
		synchronized (server.state()) {
			server.state().coupon(user(), "C09", "1000", "1000", 0, false, "体验礼券", "单独使用", "系统", "1", 1,
					server.state().now());
		}
		ActivityController<PayActivity> c = openPay("P2001");
		// The larger coupon is picked first and, not mixable, fixes the amount to its 1000.00.
		assertEquals("1,000", text(c.get(), R.id.invest));
		pay(c, "1000", PAY_PWD);
		waitStarted(InvestDetailActivity.class);
		synchronized (server.state()) {
			// The coupon covers 1000 of the 1000, so nothing leaves the balance.
			assertEquals(new BigDecimal("10000.00"), user().balance);
			assertEquals("C09", server.state().holdingsOf(user()).get(0).coupon.couponId);
		}
	}

	@Test
	public void amountChecksOnThePayScreen() throws Exception {
		buyer(true);
		ActivityController<PayActivity> c = openPay("P2001");
		PayActivity pay = c.get();
		EditText invest = (EditText) pay.findViewById(R.id.invest);
		// 50 is below the minimum of 100 and 150 is not a multiple of 100; both get the same field
		// error.
		for (String amount : new String[] { "50", "150" }) { // below the minimum, off the step
			type(pay, R.id.invest, amount);
			click(pay, R.id.payEnsure);
			assertEquals("100元起投，每100元累加", String.valueOf(invest.getError()));
		}
		// 2905100 is 100 more than the 2905000 left.
		type(pay, R.id.invest, "2905100"); // more than is left
		click(pay, R.id.payEnsure);
		assertEquals("产品剩余2905000元", lastToast());
		// Refused before the pay password screen, so nothing was started.
		assertNull(nextStarted());
	}

	@Test
	public void standInRefusesOverBalanceAndSoldOut() throws Exception {
		buyer(true);
		ActivityController<PayActivity> c = openPay("P2001");
		// 10000 in the balance; the card can't pay the 60000 more (50000 a time).
		pay(c, "70000", PAY_PWD);
		waitUntil("refused", () -> String.valueOf(lastToast()).startsWith("粗错了：超出工商银行单笔限额"));
		// Someone else bought what was left meanwhile.
		synchronized (server.state()) {
			product("P2001").sold = product("P2001").total;
		}
		pay(c, "1000", PAY_PWD);
		waitUntil("sold out", () -> "粗错了：产品已售罄".equals(lastToast()));
		synchronized (server.state()) {
			assertTrue(server.state().holdingsOf(user()).isEmpty());
			assertEquals(new BigDecimal("10000.00"), user().balance);
		}
	}

	@Test
	public void refusalThatStillCarriesAResultIsNoPurchase() throws Exception {
		buyer(true);
		ActivityController<PayActivity> c = openPay("P2001");
		// The server fails this path while still sending a result; the app must treat it as
		// refused.
		server.state().failPath = "/bank/addmoneyPurchase.go";
		pay(c, "1000", PAY_PWD);
		waitUntil("refused", () -> "粗错了：系统繁忙".equals(lastToast()));
		assertNull(findStarted(InvestDetailActivity.class));
		// The pay screen stays open after the refusal.
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void wrongPayPasswordBuysNothing() throws Exception {
		buyer(true);
		ActivityController<PayActivity> c = openPay("P2001");
		pay(c, "1000", "000000");
		// The toast counts the attempts left after this wrong entry.
		assertEquals("原密码输入错误，您今日还有2次机会", lastToast());
		// Runs anything still queued on the main thread before checking that no holding was made.
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (server.state()) {
			assertTrue(server.state().holdingsOf(user()).isEmpty());
		}
	}

	@Test
	public void noCardAsksForOne() throws Exception {
		buyer(false);
		ActivityController<PayActivity> c = openPay("P2001");
		PayActivity pay = c.get();
		type(pay, R.id.invest, "1000");
		click(pay, R.id.payEnsure);
		assertEquals("请添加银行卡进行支付", lastToast());
		// No pay password yet: set one first, then bind a card.
		click(pay, R.id.chargeType);
		// Without a pay password, the pay type tap leads to setting one up first; that intent must
		// carry extras.
		Intent setup = waitStarted(SetupPayPwdActivity.class);
		assertFalse(setup.getExtras().isEmpty());
	}
}
