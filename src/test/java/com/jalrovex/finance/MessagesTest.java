package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;

import org.json.JSONObject;
import org.junit.Test;


/** Message centre, notices and push notifications. */
public class MessagesTest extends AppTestSupport {
	private static final String PHONE = "13712345678";
	private static final String ID = "11010519491231002X";

	/** Rows of the list (headers and footers left out). */
	static int rows(ListView list) {
		// A list with no adapter yet counts as empty. The adapter's count includes header and
		// footer views, so those are taken off.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Lays the list out so that its rows exist as views. */
	static View row(ListView list, int i) {
		// An exact 480 by 8000 measure lets the list lay out every row a test reaches as a child
		// view. Otherwise getChildAt would return null for rows past the visible height.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		// Child indexes start at the first visible position and count headers, so row i is at
		// headers + i - first visible.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}


	static ListView listOf(AutoLoadMoreLayout layout) {
		return (ListView) layout.findViewById(R.id.list);
	}

	/** Logged in with a bound card (the user id a push names is the id card), on the Me tab. */
	private MainActivity meTab() {
		// The server thread reads this state, so test-side changes are made under its lock.
		synchronized (server.state()) {
			server.state().addUser(PHONE, "abc123");
			server.state().bindCard(PHONE, "张三", ID, "6222021234567890", PHONE, null);
		}
		login(PHONE, "abc123");
		MainActivity main = launch(MainActivity.class);
		// Tab 3 is the Me tab, which holds the message entry and its dot.
		main.tabHost.setCurrentTab(3);
		// Pushes are matched against this user id, so tests must not go on before it has loaded.
		waitUntil("user info", () -> ID.equals(AppConfig.getUserId()));
		return main;
	}

	private MsgCenterActivity openMessages(MainActivity main) throws Exception {
		main.findViewById(R.id.user_center_msg).performClick();
		return follow(waitStarted(MsgCenterActivity.class));
	}

	@Test
	public void systemTabPagesAndRowsOpenTheirLinkOrProduct() throws Exception {
		MsgCenterActivity msgs = openMessages(meTab());
		ListView list = listOf(msgs.systemMsgLayout);
		// The first page has 10 rows. Load more adds the last 2, making 12.
		waitUntil("first page", () -> rows(list) == 10);
		assertTrue(screenText(msgs), screenText(msgs).contains("限时抢购90天-B即将开抢"));
		tapLoadMore(list);
		waitUntil("second page", () -> rows(list) == 12);

		// newest first: a product suggestion, then a relative link
		row(list, 1).findViewById(R.id.msg_center_content).performClick();
		Intent product = waitStarted(ProductDetailActivity.class);
		assertEquals("P5002", ((ProductInfo) product.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductId());
		row(list, 2).findViewById(R.id.msg_center_content).performClick();
		Intent web = waitStarted(WebActivity.class);
		assertEquals(server.url() + "/static/activity.html", web.getStringExtra("WEBPAGE_URL"));
	}

	@Test
	public void personalTabLoadsWhenShownAndRefreshReplaces() throws Exception {
		MsgCenterActivity msgs = openMessages(meTab());
		waitUntil("system tab", () -> rows(listOf(msgs.systemMsgLayout)) == 10);
		ListView list = listOf(msgs.personalMsgLayout);
		// The personal tab loads nothing until it is shown.
		assertEquals(0, rows(list));

		((ViewGroup) msgs.findViewById(R.id.topswitch)).getChildAt(1).performClick();
		waitUntil("personal tab", () -> rows(list) == 1);
		assertTrue(screenText(list), screenText(list).contains("欢迎加入"));

		synchronized (server.state()) {
			// A second user added with PHONE's user as the third argument gives the personal tab a
			// second message.
			server.state().addUser("13700000001", "abc123", server.state().user(PHONE));
		}
		settle();
		msgs.personalMsgLayout.autoRefresh();
		waitUntil("refreshed", () -> rows(list) == 2);
		// Settling and counting again shows the refresh replaced the rows rather than adding to
		// them.
		settle();
		assertEquals(2, rows(list));
		assertTrue(screenText(list), screenText(list).contains("已通过您的邀请码注册"));
		// Refreshing the personal tab leaves the system tab's rows alone.
		assertEquals(10, rows(listOf(msgs.systemMsgLayout)));
	}

	@Test
	public void failedPersonalLoadEndsItsOwnRefresh() throws Exception {
		MsgCenterActivity msgs = openMessages(meTab());
		waitUntil("system tab", () -> rows(listOf(msgs.systemMsgLayout)) == 10);
		settle();
		// The server is stopped before the tab switch, so the personal tab's first load fails.
		server.stop();
		((ViewGroup) msgs.findViewById(R.id.topswitch)).getChildAt(1).performClick();
		waitUntil("error shown", () -> lastToast() != null && lastToast().contains("errMsg"));
		settle();
		// The failed load must end its own refresh indicator.
		assertFalse(msgs.personalMsgLayout.isRefreshing());
		assertEquals(0, rows(listOf(msgs.personalMsgLayout)));
		assertEquals(10, rows(listOf(msgs.systemMsgLayout)));
	}

	@Test
	public void refusedLoadShowsNoRows() throws Exception {
		MsgCenterActivity msgs = openMessages(meTab());
		waitUntil("system tab", () -> rows(listOf(msgs.systemMsgLayout)) == 10);
		settle();
		server.state().failPath = "/user/pushInfoBox.go";
		((ViewGroup) msgs.findViewById(R.id.topswitch)).getChildAt(1).performClick();
		waitUntil("error shown", () -> "系统繁忙".equals(lastToast()));
		settle();
		assertEquals(0, rows(listOf(msgs.personalMsgLayout)));
	}

	@Test
	public void noticesListPinsTheFirstPagesAndOpensOne() throws Exception {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.notice).performClick();
		NoticeListActivity notices = follow(waitStarted(NoticeListActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.list);
		waitUntil("first page", () -> rows(list) == 10);
		// Only the first row of the first page shows the pin mark. Row 10, the first row of page
		// two, is not pinned.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.top).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.top).getVisibility());
		assertTrue(screenText(notices), screenText(notices).contains("平台运营报告发布"));
		settle();
		tapLoadMore(list);
		waitUntil("second page", () -> rows(list) == 13);
		assertEquals(View.GONE, row(list, 10).findViewById(R.id.top).getVisibility());

		State.Notice first = server.state().notices.get(0);
		row(list, 0).findViewById(R.id.notice_list_content).performClick();
		Intent web = waitStarted(WebActivity.class);
		assertEquals(server.url() + "/notice/" + first.id + ".html", web.getStringExtra("WEBPAGE_URL"));
		assertEquals(first.title, web.getStringExtra("WEBPAGE_TITLE"));
	}

	/** The push LeanCloud delivers for a message of the stand-in, to the user it names. */
	private void push(String action, String data) {
		// Setting the package limits the broadcast to this app's receivers.
		Intent intent = new Intent(action).setPackage(app().getPackageName());
		// LeanCloud carries the push payload as a JSON string in this extra.
		intent.putExtra("com.avos.avoscloud.Data", data);
		app().sendBroadcast(intent);
		// The receiver runs on the main looper, so it is idled before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String payload(State.Message m, String userId) throws Exception {
		JSONObject json = new JSONObject();
		json.put("appid", "jalrovex-leancloud-app-id");
		// tappid names the target user. The product push below is sent with an empty tappid and
		// still shows.
		json.put("tappid", userId);
		json.put("pushid", m.id);
		json.put("title", m.title);
		json.put("alert", m.alert);
		json.put("link", m.link);
		json.put("productid", m.productId);
		json.put("producttype", m.productType);
		json.put("ibuyid", m.buyId);
		return json.toString();
	}

	private State.Message message(String title) {
		for (State.Message m : server.state().messages) {
			if (title.equals(m.title)) {
				return m;
			}
		}
		throw new AssertionError(title);
	}

	/** The screen the notification of that push opens. */
	private static Intent opens(int pushId) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the push id.
		Notification n = shadowOf(nm).getNotification(pushId);
		assertNotNull("notification " + pushId, n);
		// The notification's PendingIntent keeps the intent it will start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushLightsTheDotAndItsNotificationOpensTheScreen() throws Exception {
		MainActivity main = meTab();
		View dot = main.findViewById(R.id.user_center_msg_point);
		assertEquals(View.GONE, dot.getVisibility());

		State.Message welcome = message("注册成功");
		push(welcome.action, payload(welcome, ID));
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(MainActivity.class.getName(), opens(welcome.id).getComponent().getClassName());

		State.Message product = message("精选推荐");
		push(product.action, payload(product, ""));
		Intent detail = opens(product.id);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("P5002", ((ProductInfo) detail.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductId());

		State.Message banner = message("活动通知");
		push(banner.action, payload(banner, ID));
		Intent web = opens(banner.id);
		assertEquals(server.url() + "/static/activity.html", web.getStringExtra("WEBPAGE_URL"));

		// the tap on the message entry clears the dot
		openMessages(main);
		assertEquals(View.GONE, dot.getVisibility());
		// The default is true, so this passes only if the flag was actually written as false.
		assertFalse(app().getSharedPreferences("Userinfo", Context.MODE_PRIVATE).getBoolean("IS_NEW_PUSH_MSG_KEY", true));
	}

	@Test
	public void pushForAnotherUserIsDropped() throws Exception {
		MainActivity main = meTab();
		State.Message welcome = message("注册成功");
		// A different id card from the logged-in user's, so this push must be dropped.
		push(welcome.action, payload(welcome, "11010519800101001X"));
		assertEquals(View.GONE, main.findViewById(R.id.user_center_msg_point).getVisibility());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(welcome.id));
	}

	@Test
	public void pushWithBadJsonIsDropped() throws Exception {
		MainActivity main = meTab();
		// Truncated JSON must not light the dot, set the flag or post a notification.
		push("com.jalrovex.finance.ACTION_NOTIFICATION", "{\"appid\":");
		assertEquals(View.GONE, main.findViewById(R.id.user_center_msg_point).getVisibility());
		assertFalse(app().getSharedPreferences("Userinfo", Context.MODE_PRIVATE).getBoolean("IS_NEW_PUSH_MSG_KEY", false));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}
}
