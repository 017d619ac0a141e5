package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.stub.StubServer;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The demand account, term holdings, investment detail, today's earnings and the income lists. */
public class HoldingsTest extends AppTestSupport {
	static final String PHONE = "13912345678";
	static final String PWD = "abc12345";

	// ---- helpers (also used by RecordsTest) ----

	/** Posts to the stand-in with the logged-in session, as the app's requests do; fails on an error answer. */
	static String post(StubServer server, String path, String... kv) throws Exception {
		// The token and appId are read from AppConfig at each call, so call this only after login.
		return post(server, new String[] {AppConfig.getToken(), AppConfig.getAppId()}, path, kv);
	}

	/** Posts with that session ([token, appId]). */
	static String post(StubServer server, String[] tokenAndAppId, String path, String... kv) throws Exception {
		// The session pairs go first and then the caller's pairs. Only values are URL-encoded, as
		// UTF-8; names go in as written.
		StringBuilder body = new StringBuilder("mtype=1");
		String[] session = {"accessToken", tokenAndAppId[0], "appId", tokenAndAppId[1]};
		for (String[] pairs : new String[][] {session, kv})
			for (int i = 0; i < pairs.length; i += 2)
				body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws here on an HTTP error status, so only a 2xx answer reaches the
		// code check.
		String xml = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The answer is XML and only code="1" counts as success. On failure the whole answer is
		// the assertion message.
		assertTrue(xml, xml.contains("code=\"1\""));
		return xml;
	}

	/** Buys a product with the balance; the buyId. */
	static String buy(StubServer server, String productId, String amount) throws Exception {
		// This takes the first buyId attribute in the answer, and it must be all digits.
		Matcher m = Pattern.compile("buyId=\"(\\d+)\"").matcher(post(server, "/bank/addmoneyPurchase.go", "productId",
				productId, "buyAmount", amount, "payType", "2", "buyType", "1"));
		assertTrue(m.find());
		return m.group(1);
	}

	State.User user() {
		return server.state().user(PHONE);
	}

	String yesterday(java.util.Map<LocalDate, BigDecimal> income) {
		// The server's own thread changes the income maps, so they are read under the state's
		// lock.
		synchronized (server.state()) {
			BigDecimal v = income.get(server.state().today().minusDays(1));
			// A day with no entry reads as zero. For example, 1.005 gives "1.01" and a missing day
			// gives "0.00".
			return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
		}
	}

	static MainActivity assetsTab() {
		// Tab 2 is the one this helper is named for. emptyTermHoldingsOfferTheProductsTab expects
		// 1 for the products tab.
		return launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("FLAG_FRAGMENT_ID", 2));
	}

	/** The screen the app asked for (skipping others it started), launched as the system would. */
	static <T extends Activity> T opened(Class<T> cls) throws Exception {
		return follow(started(cls));
	}

	static Intent started(Class<?> cls) {
		Intent i = findStarted(cls);
		if (i == null)
			throw new AssertionError(cls.getSimpleName() + " was not started");
		return i;
	}

	/** Taps the view with the id, looking in list headers too; drains what was started before. */
	static void tap(Activity a, int id) {
		// Draining first means started() afterwards sees only what this click started.
		drainStarted();
		View v = find(a.getWindow().getDecorView(), id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		// performClick is false when the view has no click listener, so a dead tap fails here.
		assertTrue(v.performClick());
	}

	/** The row as the list shows it. */
	static View row(ListView list, ListAdapter adapter, int position) {
		// A null convertView builds a fresh row rather than reusing a recycled one.
		return adapter.getView(position, null, list);
	}

	static boolean toastShown(String text) {
		return ShadowToast.showedToast(text);
	}

	// ---- jobs ----

	@Test
	public void demandAccountShowsBalanceYieldAndOpensItsRecords() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "10000");
		server.advanceDays(2);
		String balance = user().balance.toPlainString();
		String earned = yesterday(user().demandIncome);

		tap(assetsTab(), R.id.property_hq);
		HuoqiActivity huoqi = opened(HuoqiActivity.class);
		// The figures load asynchronously, so this waits rather than reading at once.
		waitUntil("demand totals", () -> text(huoqi, R.id.total_money).equals(AppUtils.formatAmount(balance, 0)));
		assertTrue(text(huoqi, R.id.qiri), text(huoqi, R.id.qiri).endsWith("\n4.0"));
		// Float.valueOf drops trailing zeros the way the screen does, for example "1.50" becomes
		// "1.5".
		assertTrue(text(huoqi, R.id.wanfen), text(huoqi, R.id.wanfen).endsWith("\n" + Float.valueOf(earned)));

		tap(huoqi, R.id.wanfen);
		tap(huoqi, R.id.earn_total);
		assertEquals("currentCharge", started(AccountDetailActivity.class).getStringExtra("ACCOUNT_TYPE"));
		tap(huoqi, R.id.header_right_link);
		assertEquals("活期收益说明", started(WebActivity.class).getStringExtra("WEBPAGE_TITLE"));
	}

	@Test
	public void refusedDemandLoadShowsNoFigures() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "10000");
		server.state().failPath = "/user/currentIncomeList.go";
		HuoqiActivity huoqi = launch(HuoqiActivity.class);
		waitUntil("error shown", () -> toastShown("系统繁忙"));
		// After the refused load, the balance must not show as it would after a successful one.
		assertNotEquals(AppUtils.formatAmount("10000.00", 0), text(huoqi, R.id.total_money));
	}

	@Test
	public void termHoldingsPageThroughHoldingAndSettledTabs() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "5000");
		// This makes 12 holdings of 100 each. After 8 days the 7-day one settles and 11 remain:
		// total 1,100.00, a first page of 10, then 11.
		buy(server, "P1001", "100");
		for (int i = 0; i < 11; i++)
			buy(server, "P2001", "100");
		server.advanceDays(8);

		tap(assetsTab(), R.id.property_dq);
		DingqiActivity dq = opened(DingqiActivity.class);
		ListView list = (ListView) dq.findViewById(R.id.list_content);
		// The first page holds 10 rows, so the eleventh arrives only through load-more.
		waitUntil("first page", () -> dq.holdingState.adapter.getCount() == 10);
		assertEquals("1,100.00", text(dq, R.id.total_money));
		// 今日收益 is the term holdings' earnings of the last day, not the demand account's nor what settled
		String earn = screenText(find(dq.getWindow().getDecorView(), R.id.viewpager));
		assertTrue(earn, earn.startsWith(yesterday(user().termIncome) + "\n"));
		String row = screenText(row(list, dq.holdingState.adapter, 0));
		assertTrue(row, row.contains("稳盈30天-01期") && row.contains("100.00") && row.contains("持有金额(元)"));
		assertTrue(row, row.contains("0.02"));

		tapLoadMore(list);
		waitUntil("second page", () -> dq.holdingState.adapter.getCount() == 11);

		// A person switches tabs once the list has settled: the pull header closes after its minimum time.
		settle();
		dq.switchTitle.getChildAt(1).performClick();
		waitUntil("settled tab", () -> dq.settledState.adapter.getCount() == 1);
		row = screenText(row(list, dq.settledState.adapter, 0));
		BigDecimal paid = null;
		// The settled row's amounts come from the record with biz 400, and the last one wins. If
		// there is none, paid stays null and the next line fails.
		for (State.Record r : server.state().recordsOf(user()))
			if (r.biz == 400)
				paid = r.money;
		// Total earnings are the payout minus the 100 that was bought.
		assertTrue(row, row.contains("新手专享7天\n") && row.contains("\n" + paid.subtract(BigDecimal.valueOf(100)) + "\n总收益(元)")
				&& row.contains("\n" + paid + "\n结算总额(元)"));

		tap(dq, R.id.earn_total);
		assertEquals("fixedCharge", started(AccountDetailActivity.class).getStringExtra("ACCOUNT_TYPE"));
	}

	@Test
	public void termHoldingWithBlankEndDateOrTextPeriodStillShows() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "5000");
		buy(server, "P2001", "100");
		// This runs two cases: a null cycle with an empty end date, and a "--" cycle with a null
		// end date.
		for (String[] cycleAndEnd : new String[][] {{null, ""}, {"--", null}}) {
			server.state().holdingCycle = cycleAndEnd[0];
			server.state().holdingEnd = cycleAndEnd[1];
			DingqiActivity dq = launch(DingqiActivity.class);
			waitUntil("holding", () -> dq.holdingState.adapter.getCount() == 1);
			String row = screenText(row((ListView) dq.findViewById(R.id.list_content), dq.holdingState.adapter, 0));
			assertTrue(row, row.contains("稳盈30天-01期") && row.contains("日显示收益"));
		}
	}

	@Test
	public void emptyTermHoldingsOfferTheProductsTab() throws Exception {
		login(PHONE, PWD);
		DingqiActivity dq = launch(DingqiActivity.class);
		View buy = dq.findViewById(R.id.buyProduct);
		waitUntil("empty holdings", () -> dq.holdingState.loaded && buy.getVisibility() == View.VISIBLE);
		tap(dq, R.id.buyProduct);
		assertEquals(1, started(MainActivity.class).getIntExtra("FLAG_FRAGMENT_ID", -1));
		assertTrue(dq.isFinishing());
	}

	@Test
	public void investmentDetailFromAHoldingShowsEarningsAndDailyBars() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "5000");
		buy(server, "P2001", "1000");
		server.advanceDays(2);

		DingqiActivity dq = launch(DingqiActivity.class);
		ListView list = (ListView) dq.findViewById(R.id.list_content);
		waitUntil("holding", () -> dq.holdingState.adapter.getCount() == 1);
		drainStarted();
		// The click goes to the row's content view, since that view, not the list item, opens the
		// detail.
		row(list, dq.holdingState.adapter, 0).findViewById(R.id.content).performClick();
		InvestDetailActivity detail = opened(InvestDetailActivity.class);
		waitUntil("detail", () -> text(detail, R.id.name).equals("稳盈30天-01期"));
		assertEquals("0.34", text(detail, R.id.earn));
		assertEquals("当前收益(元)", text(detail, R.id.earn_desc));
		assertEquals("1,000.00", text(detail, R.id.benjin));
		assertEquals("6.10", text(detail, R.id.rate));
		assertEquals("30", text(detail, R.id.range));
		assertEquals(4, ((ViewGroup) detail.findViewById(R.id.states)).getChildCount());

		tap(detail, R.id.earn_container);
		DingqiPdShouyiActivity bars = opened(DingqiPdShouyiActivity.class);
		// Two days were advanced, so there are two daily rows.
		assertEquals(2, ((ListView) bars.findViewById(R.id.list_content)).getAdapter().getCount());
		tap(detail, R.id.name);
		assertNotNull(started(ProductDetailActivity.class));
	}

	@Test
	public void investmentDetailOfUnknownBuyIdAndOfAHoldingWithoutEarnings() throws Exception {
		login(PHONE, PWD);
		InvestDetailActivity unknown = launch(InvestDetailActivity.class,
				InvestDetailActivity.createIntent(app(), "424242"));
		waitUntil("error shown", () -> toastShown("投资记录不存在"));
		assertEquals("--", text(unknown, R.id.name));

		server.state().setBalance(PHONE, "5000");
		String buyId = buy(server, "P2001", "1000");
		InvestDetailActivity fresh = launch(InvestDetailActivity.class, InvestDetailActivity.createIntent(app(), buyId));
		waitUntil("detail", () -> text(fresh, R.id.name).equals("稳盈30天-01期"));
		tap(fresh, R.id.earn_container);
		DingqiPdShouyiActivity bars = opened(DingqiPdShouyiActivity.class);
		// Nothing has accrued on a holding bought today, so the bars screen shows the toast and
		// closes itself.
		assertEquals("还未产生收益哦", lastToast());
		assertTrue(bars.isFinishing());
	}

	@Test
	public void todaysEarningsFromTheHomeHeaderAndTheIncomeLists() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "10000");
		buy(server, "P2001", "1000");
		server.advanceDays(2);
		String huoqi = yesterday(user().demandIncome), dingqi = yesterday(user().termIncome);

		tap(launch(MainActivity.class), R.id.main_header);
		TodayEarnActivity today = opened(TodayEarnActivity.class);
		waitUntil("today's earnings", () -> text(today, R.id.huoqi_val).equals(huoqi + "元"));
		assertEquals(dingqi + "元", text(today, R.id.dingqi_val));

		tap(today, R.id.huoqi);
		ShouyiListActivity demand = opened(ShouyiListActivity.class);
		ListView days = (ListView) demand.findViewById(R.id.list_content);
		waitUntil("demand days", () -> days.getAdapter().getCount() == 2);
		assertEquals("活期收益", text(demand, R.id.header_title));
		// This sums every demand income entry without rounding, so the label must end with the
		// exact total.
		String week = user().demandIncome.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString();
		assertTrue(text(demand, R.id.week), text(demand, R.id.week).endsWith(week));

		tap(today, R.id.dingqi);
		ShouyiListActivity term = opened(ShouyiListActivity.class);
		waitUntil("term month", () -> text(term, R.id.month).endsWith("0.34"));
		assertEquals("定期收益", text(term, R.id.header_title));
	}

	@Test
	public void serverErrorCodeIsShownOnTodaysEarnings() throws Exception {
		login(PHONE, PWD);
		server.state().expireSessions(PHONE);
		TodayEarnActivity today = launch(TodayEarnActivity.class, TodayEarnActivity.createIntent(app(), "0.00"));
		waitUntil("error shown", () -> toastShown("用户未登录"));
		// The session has expired, so the passed "0.00" is shown as "0元" and no figure from the
		// server appears.
		assertEquals("0元", text(today, R.id.huoqi_val));
	}
}
