package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.DownloadThread;
import com.jalrovex.net.StartRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, the four tabs and the home data. */
public class StartTest extends AppTestSupport {

	private MainActivity firstLaunch() throws Exception {
		IntroActivity intro = launch(IntroActivity.class);
		// Three seconds of main-looper time let the intro's wait run out. On a first launch that
		// must not start Main.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("start request", () -> !StartRequest.isUpdating());
		assertNull("a first launch shows the guide", nextStarted());
		intro.findViewById(R.id.intro_begin).performClick();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return follow(next);
	}

	private static ListView tabList(MainActivity main, int tab) {
		return (ListView) main.findViewById(tab).findViewById(R.id.list);
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheHomeList() throws Exception {
		// The timed sale ends in 26 hours: its countdown shows 25 whole hours, not those past a day.
		synchronized (server.state()) {
			// 26 × 3600 × 1000 = 93,600,000 ms. The L keeps the sum with now() in long arithmetic.
			server.state().product("P2006").saleEnd = server.state().now() + 26 * 3600 * 1000L;
		}
		MainActivity main = firstLaunch();
		ListView list = tabList(main, R.id.fragment_main);
		// More than two rows are needed, so position 2 exists. Positions count headers too.
		waitUntil("home items", () -> list.getAdapter().getCount() > 2);
		String rows = screenText(adapterView(list, 2));
		assertTrue(rows, rows.contains("新手专享7天"));
		rows = screenText(adapterView(list, 1));
		assertTrue(rows, rows.contains("距抢购结束：\n25\n"));
	}

	@Test
	public void certificateThatCannotBeFetchedIsNotKept() throws Exception {
		// A certificate was downloaded before; the one start.go names now answers "not found".
		SharedPreferences startInfo = app().getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
		// commit writes synchronously, so the app sees the old name when it starts.
		startInfo.edit().putString("SSL_FILE_NAME", "old.cer").commit();
		server.state().certPath = "/ssl/gone.cer";
		launch(IntroActivity.class);
		waitUntil("start request", () -> !StartRequest.isUpdating());
		// The preference is only read once no DownloadThread is left alive, so a late write cannot
		// slip in after the check.
		waitUntil("download ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadThread));
		// A failed fetch keeps the previous certificate name.
		assertEquals("old.cer", startInfo.getString("SSL_FILE_NAME", ""));
	}

	@Test
	public void laterLaunchGoesStraightToMain() throws Exception {
		firstLaunch();
		launch(IntroActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void firstLaunchFromTheSpecialSourceShowsTheLotteryGuideOnce() throws Exception {
		// Set before the first launch, since that launch decides whether the lottery guide shows.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("SOURCE", "1008");
		firstLaunch();
		assertNotNull(findStarted(LotteryGuideActivity.class));
		launch(MainActivity.class);
		// A later launch of Main must not show the guide again.
		assertNull(findStarted(LotteryGuideActivity.class));
	}

	@Test
	public void forcedUpgradeDialogOpensTheDownload() throws Exception {
		synchronized (server.state()) {
			server.state().setUpgrade(99, "1", "修复问题;提升速度");
		}
		firstLaunch();
		PopTextDialogHolder dialog = new PopTextDialogHolder();
		// The upgrade notes are split on ";" into separate lines.
		assertEquals("修复问题\n提升速度", dialog.text(R.id.pop_content));
		dialog.click(R.id.pop_confirm);
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "/download/app.apk", download.getDataString());
	}

	@Test
	public void homeRowsOpenTheirScreens() throws Exception {
		MainActivity main = firstLaunch();
		ListView list = tabList(main, R.id.fragment_main);
		waitUntil("home items", () -> list.getAdapter().getCount() > 4);
		adapterView(list, 1).performClick();
		SnapUpActivity snapUp = follow(nextStarted());
		waitUntil("timed sale", () -> snapUp.dataLoaded);
		int webRow = 0;
		while (!screenText(adapterView(list, webRow)).contains("邀请好友得礼券")) {
			webRow++;
		}
		adapterView(list, webRow).performClick();
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "/static/activity.html", web.getStringExtra("WEBPAGE_URL"));
	}

	@Test
	public void productsTabListsGroupsAndAGroupOpensItsList() throws Exception {
		MainActivity main = firstLaunch();
		main.tabHost.setCurrentTab(1);
		ListView list = tabList(main, R.id.fragment_products_group);
		// Exactly five groups. Row 1 is expected to open group type "30".
		waitUntil("groups", () -> list.getAdapter().getCount() == 5);
		adapterView(list, 1).findViewById(R.id.product_group_layout).performClick();
		Intent products = nextStarted();
		assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("30", products.getStringExtra("PRODUCT_GROUP_TYPE_KEY"));
	}

	@Test
	public void loggedOutAssetsTabOpensLoginAndStaysOnTheTabBefore() throws Exception {
		MainActivity main = firstLaunch();
		main.tabHost.setCurrentTab(2);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The assets tab needs a login, so the tab goes back to 0, the tab before.
		assertEquals(0, main.tabHost.getCurrentTab());
	}

	@Test
	public void loggedInAssetsAndMeTabsShowTheUsersData() throws Exception {
		login("13900000002", "abc123");
		synchronized (server.state()) {
			server.state().setBalance("13900000002", "500");
			server.state().user("13900000002").realName = "张三";
		}
		MainActivity main = launch(MainActivity.class);
		main.tabHost.setCurrentTab(2);
		TextView total = (TextView) main.findViewById(R.id.property_centervalue);
		// The balance "500" is shown with two decimals.
		waitUntil("assets", () -> total.getText().toString().contains("500.00"));
		main.tabHost.setCurrentTab(3);
		TextView phone = (TextView) main.findViewById(R.id.usercenter_phone);
		assertEquals("13900000002", phone.getText().toString());
		TextView name = (TextView) main.findViewById(R.id.usercenter_name);
		waitUntil("account", () -> "张三".equals(name.getText().toString()));
	}

	@Test
	public void anExpiredSessionLogsTheAppOut() throws Exception {
		login("13900000003", "abc123");
		synchronized (server.state()) {
			server.state().expireSessions("13900000003");
		}
		launch(MainActivity.class);
		waitUntil("logout", () -> com.jalrovex.util.AppConfig.getToken().isEmpty());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.login_outoftime)));
	}

	@Test
	public void offlineProductsTabSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = launch(MainActivity.class);
		main.tabHost.setCurrentTab(1);
		waitUntil("toast", () -> app().getString(R.string.network_not_connected).equals(lastToast()));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		MainActivity main = firstLaunch();
		// The first back press only shows the toast; only a second press within two seconds
		// finishes Main.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(app().getString(R.string.double_back_exit_toast), lastToast());
		assertTrue(!main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** The row the list shows at a position, headers included. */
	private static View adapterView(ListView list, int position) {
		// Each call builds a fresh row (no convertView). Clicks go to that row, not to the one on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The dialog the app shows last, read and tapped as a person would. */
	private static final class PopTextDialogHolder {
		final android.app.Dialog dialog = ShadowDialog.getLatestDialog();

		String text(int id) {
			return ((TextView) dialog.findViewById(id)).getText().toString();
		}

		void click(int id) {
			dialog.findViewById(id).performClick();
			// Runs the work the click posted, so any start or dialog change is there before the
			// caller checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
