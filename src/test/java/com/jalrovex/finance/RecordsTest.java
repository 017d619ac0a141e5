package com.jalrovex.finance;

import static com.jalrovex.finance.HoldingsTest.PHONE;
import static com.jalrovex.finance.HoldingsTest.PWD;
import static com.jalrovex.finance.HoldingsTest.assetsTab;
import static com.jalrovex.finance.HoldingsTest.buy;
import static com.jalrovex.finance.HoldingsTest.opened;
import static com.jalrovex.finance.HoldingsTest.post;
import static com.jalrovex.finance.HoldingsTest.started;
import static com.jalrovex.finance.HoldingsTest.tap;
import static com.jalrovex.finance.HoldingsTest.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;

import org.junit.Test;

import java.math.BigDecimal;

/** The account records of each type and the investment records. */
public class RecordsTest extends AppTestSupport {

	/** A bound card, a recharge of 5000, a purchase of 1000 and a withdrawal of 200; the purchase's buyId. */
	private String rechargeBuyWithdraw() throws Exception {
		login(PHONE, PWD);
		synchronized (server.state()) {
			server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222020000001234", PHONE, null);
			server.state().setPayPassword(PHONE, "pay123");
		}
		// Done in this order, so listed newest first the withdrawal is row 0 and the recharge row
		// 2.
		post(server, "/bank/addmoney.go", "bankId", "4001", "addMoney", "5000");
		String buyId = buy(server, "P2001", "1000");
		post(server, "/bank/drawmoney.go", "tradePwd", "pay123", "tkMoney", "200", "checkTk", "1");
		return buyId;
	}

	private static AccountDetailActivity records(String type) {
		return launch(AccountDetailActivity.class,
				new Intent(app(), AccountDetailActivity.class).putExtra("ACCOUNT_TYPE", type));
	}

	/**
	 * Renders the row at position without a recycled view and returns its text.
	 */
	private static String row(AccountDetailActivity a, int position) {
		return screenText(a.adapter.getView(position, null, a.listView));
	}

	@Test
	public void accountRecordsOfEachTypeWithSignsAndTheirDetails() throws Exception {
		String buyId = rechargeBuyWithdraw();

		tap(assetsTab(), R.id.property_account_detail);
		AccountDetailActivity all = opened(AccountDetailActivity.class);
		waitUntil("all records", () -> all.adapter.getCount() == 3);
		assertEquals("账户明细", text(all, R.id.header_title));
		// Money out shows a minus sign and money in a plus; amounts carry thousands separators.
		assertTrue(row(all, 0), row(all, 0).contains("取钱") && row(all, 0).contains("-200.00"));
		assertTrue(row(all, 1), row(all, 1).contains("购买稳盈30天-01期") && row(all, 1).contains("-1,000.00"));
		assertTrue(row(all, 2), row(all, 2).contains("充值") && row(all, 2).contains("+5,000.00"));

		// A purchase row opens its investment, identified by the purchase's buyId.
		all.adapter.getView(1, null, all.listView).performClick();
		ProductInfo bought = (ProductInfo) started(InvestDetailActivity.class).getSerializableExtra("FLAG_PRODUCT_DATA");
		assertEquals(buyId, bought.getProductId());
		all.adapter.getView(0, null, all.listView).performClick();
		assertTrue(started(TikuanJingduActivity.class).hasExtra("FLAG_TIKUAN_JINDU_DATA"));

		// Each entry: record type, expected title, and the amount of the single record of that
		// type.
		String[][] types = {{"recharge", "存钱明细", "+5,000.00"}, {"drawMoney", "取钱明细", "-200.00"},
				{"fixedCharge", "定期资产明细", "-1,000.00"}};
		for (String[] t : types) {
			AccountDetailActivity one = records(t[0]);
			waitUntil(t[0], () -> one.adapter.getCount() == 1);
			assertEquals(t[1], text(one, R.id.header_title));
			assertTrue(row(one, 0), row(one, 0).contains(t[2]));
		}
		AccountDetailActivity demand = records("currentCharge");
		// No days have passed, so there are no demand earnings and the empty view shows.
		waitUntil("no demand earnings yet", () -> demand.noDataView.getVisibility() == View.VISIBLE);
		assertEquals(0, demand.adapter.getCount());
	}

	@Test
	public void aLinkRecordWithoutLinkOpensNothingInARecycledRow() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "5000");
		buy(server, "P2001", "1000");
		synchronized (server.state()) {
			// This record's link is an empty string, so tapping it must open nothing.
			server.state().record(server.state().user(PHONE), 150, false, new BigDecimal("5"), "活动奖励", "",
					server.state().now());
		}
		AccountDetailActivity all = records("charge");
		waitUntil("records", () -> all.adapter.getCount() == 2);
		// The purchase row's view, which opens its investment, is reused for the reward.
		View reused = all.adapter.getView(1, null, all.listView);
		// Passing the purchase row's view as convertView checks that the reward row does not keep
		// the click of the row it replaced.
		all.adapter.getView(0, reused, all.listView).performClick();
		assertNull(findStarted(InvestDetailActivity.class));
	}

	@Test
	public void accountRecordsPagePastFifteen() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "10000");
		// Sixteen days give sixteen demand earnings records; a page holds 15, so the second page
		// adds the last one.
		server.advanceDays(16);

		AccountDetailActivity demand = records("currentCharge");
		waitUntil("first page", () -> demand.adapter.getCount() == 15);
		assertTrue(row(demand, 0), row(demand, 0).contains("活期收益") && row(demand, 0).contains("+1.09"));
		// Loads the next page as the list's load-more control would.
		tapLoadMore(demand.listView);
		waitUntil("second page", () -> demand.adapter.getCount() == 16);
	}

	@Test
	public void investmentRecordsFromTheAccountRecordsPagedWithTheFooter() throws Exception {
		login(PHONE, PWD);
		server.state().setBalance(PHONE, "5000");
		buy(server, "P1001", "100");
		server.advanceDays(8);
		// One P1001 buy then 15 of P2001: 16 records, the first page holding the 15 newest.
		for (int i = 0; i < 15; i++)
			buy(server, "P2001", "100");

		AccountDetailActivity all = records("charge");
		tap(all, R.id.header_right_link);
		TradeRecordActivity trade = opened(TradeRecordActivity.class);
		waitUntil("first page", () -> trade.adapter.getCount() == 15);
		String row = screenText(trade.adapter.getView(0, null, trade.listView));
		// 100 * 6.10% * 30 / 365 = 0.50 still to come.
		assertTrue(row, row.contains("稳盈30天-01期") && row.contains("投资100.00元") && row.contains("待收0.50元"));

		trade.footer.performClick();
		waitUntil("second page", () -> trade.adapter.getCount() == 16);
		row = screenText(trade.adapter.getView(15, null, trade.listView));
		// The oldest buy, eight days back, is listed last and already shows 100.21 received.
		assertTrue(row, row.contains("新手专享7天") && row.contains("已收100.21元"));

		trade.adapter.getView(15, null, trade.listView).performClick();
		assertTrue(started(InvestDetailActivity.class).hasExtra("FLAG_PRODUCT_DATA"));
	}

	@Test
	public void serverErrorCodeIsShownOnBothRecordScreens() throws Exception {
		login(PHONE, PWD);
		// With the session expired the server answers every request with a not-logged-in error.
		server.state().expireSessions(PHONE);
		AccountDetailActivity all = records("charge");
		waitUntil("account records error", () -> toastShown("用户未登录"));
		assertEquals(0, all.adapter.getCount());
		launch(TradeRecordActivity.class);
		// The investment records screen prefixes the same server message, unlike the account
		// records toast.
		waitUntil("investment records error", () -> toastShown("出问题啦:用户未登录"));
	}
}
