package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLEncoder;
import java.util.List;

/**
 * Products list (paging, sort, filter, offline), detail, calculator, investors, timed
 * sale and its reminder, driven through the app's screens against the stand-in server.
 */
public class ProductsTest extends AppTestSupport {

	private static FragmentProducts open(String cycle) {
		ProductsActivity a = launch(ProductsActivity.class, ProductsActivity.newIntent(app(), cycle));
		FragmentProducts f = (FragmentProducts) a.getSupportFragmentManager().findFragmentByTag("products");
		// Waits until a page exists and has rows, not just until the fragment is created.
		waitUntil("product list", () -> f.page != null && !rows(f).isEmpty());
		settle();
		return f;
	}

	private static List<ProductInfo> rows(FragmentProducts f) {
		return f.adapter.getAllDatas();
	}

	/** The list's row (or footer) view at that position, as the list builds it. */
	private static View row(ListView list, int position) {
		// With a null convertView the adapter builds a fresh view. Positions count headers, and
		// the last position is the load-more footer.
		return list.getAdapter().getView(position, null, list);
	}

	private static ListAdapter wrapped(ListView list) {
		// This cast holds only while the list has a header or footer, since only then is its
		// adapter wrapped.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static boolean sorted(List<ProductInfo> rows, boolean descending) {
		for (int i = 1; i < rows.size(); i++) {
			// Rates are compared as numbers. Equal neighbours pass in either direction.
			int c = Double.compare(Double.parseDouble(rows.get(i - 1).getRate()), Double.parseDouble(rows.get(i).getRate()));
			if (descending ? c < 0 : c > 0) {
				return false;
			}
		}
		return true;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Another investor buys from the balance the stand-in gave them, straight through the API. */
	private void buyAs(String phone, String pdid, String amount) throws Exception {
		String[] session;
		synchronized (server.state()) {
			server.state().addUser(phone, "abc123");
			server.state().setBalance(phone, amount);
			session = server.state().login(phone);
		}
		assertTrue(HoldingsTest.post(server, session, "/bank/addmoneyPurchase.go", "productId", pdid, "buyAmount",
				amount, "payType", "2", "buyType", "1", "couponId", "", "couponMoney", "0", "bankId", "").contains("buyId"));
	}

	@Test
	public void listPagesSortsAndOpensProducts() throws Exception {
		FragmentProducts f = open(null);
		ListView list = (ListView) f.getView().findViewById(R.id.list);
		// A page holds 15 rows. The second page adds 6, making 21.
		assertEquals(15, rows(f).size());
		// Scrolled to the end: the footer loads the next page.
		row(list, list.getAdapter().getCount() - 1).performClick();
		waitUntil("second page", () -> rows(f).size() == 21);

		// Rate column: descending first, a second tap flips it; a sort reloads from page 1.
		f.getView().findViewById(R.id.rate_g).performClick();
		// A new sort reloads from page 1, so the count drops back to 15.
		waitUntil("by rate, descending", () -> rows(f).size() == 15 && sorted(rows(f), true));
		settle();
		f.getView().findViewById(R.id.rate_g).performClick();
		waitUntil("by rate, ascending", () -> rows(f).size() == 15 && sorted(rows(f), false));

		// A row opens the timed sale, the detail, or the detail bought on the bank's site (CMBC).
		for (int i = 0; i < rows(f).size(); i++) {
			ProductInfo p = rows(f).get(i);
			row(list, i).performClick();
			Intent opened = nextStarted();
			assertEquals(p.getProductId(), ((ProductInfo) opened.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductId());
			// Product type "5" is the timed sale.
			boolean timed = "5".equals(p.getProductType());
			assertEquals((timed ? SnapUpActivity.class : ProductDetailActivity.class).getName(),
					opened.getComponent().getClassName());
			// The bank-site flag is set only for products that are not timed sales and whose bank
			// is 民生银行.
			assertEquals(!timed && "民生银行".equals(p.getBankName()), opened.getBooleanExtra("FLAG_CMBC_PRODUCT", false));
		}
	}

	@Test
	public void offlineLoadMoreSaysSo() {
		FragmentProducts f = open(null);
		ListView list = (ListView) f.getView().findViewById(R.id.list);
		// A null active network reads as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(list, list.getAdapter().getCount() - 1).performClick();
		assertEquals(app().getString(R.string.network_not_connected), lastToast());
		// Offline, no page is added and the count stays at 15.
		assertEquals(15, rows(f).size());
	}

	@Test
	public void filterNarrowsTheListAndOpensAgain() {
		FragmentProducts f = open(null);
		f.getView().findViewById(R.id.header_right_link).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		content.findViewById(R.id.cycle).performClick();
		ListView options = (ListView) content.findViewById(R.id.list);
		// Row 2 of the period options is "1-3个月". Choosing it keeps only the 90-day products.
		assertEquals("1-3个月", text(row(options, 2), R.id.text));
		row(options, 2).performClick();
		assertFalse(popup.isShowing());
		waitUntil("90-day products", () -> rows(f).size() == 6);
		for (ProductInfo p : rows(f)) {
			assertEquals("90", p.getPeriodDays());
		}
		settle();

		// Opens again; "不限" (row 0) clears the choice.
		f.getView().findViewById(R.id.header_right_link).performClick();
		assertTrue(popup.isShowing());
		row(options, 0).performClick();
		waitUntil("all products", () -> rows(f).size() == 15);
	}

	@Test
	public void detailShowsFiguresCalculatorLinksAndAsksLogin() throws Exception {
		ProductDetailActivity a = launch(ProductDetailActivity.class, ProductDetailActivity.newIntentById(app(), "P2001"));
		waitUntil("detail", () -> a.detailLoaded);
		String screen = screenText(a);
		assertTrue(screen, screen.contains("6.10"));
		assertTrue(screen, screen.contains("项目总额(元)\n3,500,000"));
		assertTrue(screen, screen.contains("剩余金额(元)\n2,905,000"));
		assertTrue(screen, screen.contains("199人"));
		View root = a.findViewById(R.id.rootView);
		// 12 or 13 days, depending on the time of day the test runs.
		assertTrue(screen, text(root, R.id.countDown).matches("1[23]天.*截止"));
		assertEquals("100", text(root, R.id.minMoney));
		assertEquals("100", text(root, R.id.addMoney));

		// The calculator: 10000 at 6.10% for 30 days, against a bank's 0.35%.
		Dialog calc = a.calcDialog;
		assertTrue(calc.isShowing());
		((EditText) calc.findViewById(R.id.invest)).setText("10000");
		// 10000 × 6.10% × 30 / 365 = 50.137, shown as 50.14.
		assertEquals("50.14", ((TextView) calc.findViewById(R.id.product_earn)).getText().toString());
		// 10000 × 0.35% × 30 / 365 = 2.877, shown as 2.88.
		assertEquals("2.88", ((TextView) calc.findViewById(R.id.bank_earn)).getText().toString());

		click(a, R.id.product_desc);
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("WEBPAGE_URL").endsWith("/page/product/P2001.html"));
		click(a, R.id.law_desc);
		assertTrue(nextStarted().getStringExtra("WEBPAGE_URL").endsWith("/page/agreement/P2001.html"));
		click(a, R.id.buyCountGroup);
		assertEquals("P2001", nextStarted().getStringExtra("INVERSTOR_PRODUCT_ID"));

		click(a, R.id.btn_Invest);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("登录后才可以购买哦", lastToast());
	}

	@Test
	public void soldOutAndClosedProductsTakeNoOrder() {
		ProductDetailActivity sold = launch(ProductDetailActivity.class, ProductDetailActivity.newIntentById(app(), "P2004"));
		waitUntil("sold-out detail", () -> sold.detailLoaded);
		assertEquals("已售罄", text(sold.findViewById(R.id.rootView), R.id.order));
		assertEquals(View.GONE, sold.findViewById(R.id.input).getVisibility());

		ProductDetailActivity closed = launch(ProductDetailActivity.class, ProductDetailActivity.newIntentById(app(), "P2005"));
		waitUntil("closed detail", () -> closed.detailLoaded);
		assertEquals("已截止", text(closed.findViewById(R.id.rootView), R.id.countDown));
		assertEquals("已截止", text(closed.findViewById(R.id.rootView), R.id.order));
		assertEquals(View.GONE, closed.findViewById(R.id.input).getVisibility());
	}

	@Test
	public void investorsArePagedFromTheHoldings() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Buyers 13900000000 to 13900000010, each putting in 1000.
			buyAs(String.format("1390000%04d", i), "P2002", "1000");
		}
		ActivityController<ProductInvestorActivity> c = Robolectric.buildActivity(ProductInvestorActivity.class,
				ProductInvestorActivity.newIntent(app(), "P2002")).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		// The wrapped adapter's count leaves out the header and footer.
		waitUntil("first page", () -> wrapped(list).getCount() == 10);
		String first = screenText(row(list, 0));
		// The newest buyer, the eleventh (i = 10), comes first, masked as 139****0010.
		assertTrue(first, first.contains("139****0010") && first.contains("1,000元"));
		row(list, list.getAdapter().getCount() - 1).performClick();
		waitUntil("second page", () -> wrapped(list).getCount() == 11);
		// Turned, the screen is made again on the same intent and loads the same product's buyers.
		ListView turned = (ListView) c.recreate().get().findViewById(R.id.list);
		waitUntil("first page again", () -> wrapped(turned).getCount() == 10);
	}

	/** The timed sale's figures live in a list header. */
	private static String headerText(SnapUpActivity a, int id) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) a.listView.getAdapter();
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			View v = adapter.getView(i, null, a.listView).findViewById(id);
			if (v != null) {
				return ((TextView) v).getText().toString();
			}
		}
		throw new AssertionError("no header view " + id);
	}

	@Test
	public void timedSaleBooksAReminderThatNotifies() throws Exception {
		SnapUpActivity a = launch(SnapUpActivity.class, SnapUpActivity.buildIntent(app(), productOf("P3006"), "5"));
		waitUntil("timed sale", () -> a.dataLoaded);
		assertEquals("距抢购开始：", headerText(a, R.id.countDownDesc));
		assertEquals("立即预约", text(a.findViewById(R.id.rootView), R.id.order));
		assertEquals(View.GONE, a.findViewById(R.id.input).getVisibility());

		// The calculator opened with the detail: 10000 at 7.60% for 90 days.
		((EditText) a.calcDialog.findViewById(R.id.invest)).setText("10000");
		// 10000 × 7.60% × 90 / 365 = 187.397, shown as 187.40.
		assertEquals("187.40", ((TextView) a.calcDialog.findViewById(R.id.product_earn)).getText().toString());

		click(a, R.id.order);
		assertEquals("预约成功", lastToast());
		assertTrue(app().getSharedPreferences("AppStartInfo", 0).getBoolean("alarm_order_P3006", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long inSeconds = (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000;
		// The upper bound is 600 − 90 = 510 s. The lower bound leaves room for time passed before
		// the booking.
		assertTrue("alarm in " + inSeconds + " s", inSeconds > 400 && inSeconds <= 510); // 10 min less 90 s
		alarms.fireAlarm(alarm);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MIntentService.class.getName(), service.getComponent().getClassName());
		// The service is built here and its handler called directly on the fired intent.
		Robolectric.buildIntentService(MIntentService.class, service).create().get().onHandleIntent(service);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Once the reminder has notified, its booking flag is removed.
		assertFalse(app().getSharedPreferences("AppStartInfo", 0).contains("alarm_order_P3006"));
	}

	@Test
	public void timedSaleCalculatorWithoutBaseRateUsesTheRate() throws Exception {
		// An empty rate scope means no base rate, and the calculator must fall back to the
		// product's own rate.
		server.state().rateScope = "";
		SnapUpActivity a = launch(SnapUpActivity.class, SnapUpActivity.buildIntent(app(), productOf("P3006"), "5"));
		waitUntil("timed sale", () -> a.dataLoaded);
		// 10000 at 7.60% for 90 days, not at the minimum amount read as a rate.
		((EditText) a.calcDialog.findViewById(R.id.invest)).setText("10000");
		assertEquals("187.40", ((TextView) a.calcDialog.findViewById(R.id.product_earn)).getText().toString());
	}

	@Test
	public void timedSaleOnNowRefreshesOnPull() throws Exception {
		SnapUpActivity a = launch(SnapUpActivity.class, SnapUpActivity.buildIntent(app(), productOf("P2006"), "5"));
		waitUntil("timed sale", () -> a.dataLoaded);
		assertEquals("距抢购结束：", headerText(a, R.id.countDownDesc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.input).getVisibility());
		String left = headerText(a, R.id.leftMoney);
		buyAs("13900000099", "P2006", "1000");
		a.onRefresh(); // the list's pull-to-refresh
		// Another buyer's purchase must change the amount left once the page refreshes.
		waitUntil("refreshed", () -> !left.equals(headerText(a, R.id.leftMoney)));
	}

	private static ProductInfo productOf(String pdid) {
		ProductInfo p = new ProductInfo();
		p.setProductId(pdid);
		return p;
	}
}
