package com.jalrovex.finance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Profile and photo, settings and upgrade, feedback, about, web pages. */
public class ProfileTest extends AppTestSupport {
	/**
	 * The phone both identifies the user on the server and must appear on the profile screen.
	 */
	static final String PHONE = "13812340015";
	static final String PWD = "abc12345";

	/**
	 * Reads the server's current record for PHONE, so each call sees what the screens changed
	 * since.
	 */
	State.User user() {
		return server.state().user(PHONE);
	}

	/** A logged-in user with a bound card and an assessed risk level, on the Me tab once it has loaded the user. */
	MainActivity meTab() {
		// The three setup calls run under the state's lock, so the server's request threads never
		// see the user half set up.
		synchronized (server.state()) {
			server.state().addUser(PHONE, PWD);
			server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222021234567890123", PHONE, null);
			server.state().setRiskLevel(PHONE, "2");
		}
		login(PHONE, PWD);
		// The home list is read when the tab is built; let the start request that login sent land first.
		waitUntil("home data", () -> app().getSharedPreferences("AppStartInfo", 0).getLong("SP_UPDATE_TIME", 0) > 0);
		MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("FLAG_FRAGMENT_ID", 3));
		waitUntil("user info", () -> "张三".equals(AppConfig.getUserName()) && "1".equals(AppConfig.getBindCardFlag()));
		// Clears the intents started while loading, so the next nextStarted() returns only what
		// the test itself triggers.
		drainStarted();
		return main;
	}

	static <T extends Activity> T tapOpen(Activity a, int id, Class<T> cls) throws Exception {
		HoldingsTest.tap(a, id);
		return HoldingsTest.opened(cls);
	}

	/**
	 * Returns the started screen's class name, the action for an intent without a component, or
	 * null when nothing was started since the last read.
	 */
	static String startedClass() {
		Intent i = nextStarted();
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	static FragmentUserCenter userCenter(MainActivity main) {
		return (FragmentUserCenter) main.getSupportFragmentManager().findFragmentById(R.id.fragment_usercenter);
	}

	/** Picks the file in the gallery the phone has, from the profile's "头像" row. */
	static void pickPhoto(UserMsgActivity profile, File file) {
		// Registers an activity that answers this pick intent, so the package manager resolves it
		// when the profile asks for a gallery.
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new android.content.pm.ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.Pick";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(pick, gallery);
		click(profile, R.id.usercenter_changephote);
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		// The result reaches the profile only under the request code it asked with, so that code
		// is pinned here.
		assertEquals(11, asked.requestCode);
		// The result carries a file Uri, the way a gallery hands back the chosen image.
		shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	static File pngFile(int size) throws Exception {
		// Every pixel gets a different colour, masked to the 24 RGB bits, so the file is a real
		// PNG whose bytes can be compared end to end.
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				img.setRGB(x, y, (x * 7 + y * 13) & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		File f = File.createTempFile("photo", ".png");
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	@Test
	public void profileShowsTheUserAndItsRows() throws Exception {
		MainActivity main = meTab();
		UserMsgActivity profile = tapOpen(main, R.id.usercenter_info, UserMsgActivity.class);
		String text = screenText(profile);
		// The phone, the card holder, the bound state and the risk level name for the level "2"
		// set in meTab must all show.
		for (String s : new String[] {PHONE, "张三", "已绑定", "稳健型"})
			assertTrue(s + " in " + text, text.contains(s));
		click(profile, R.id.usermsg_card_control);
		assertEquals(BankCardViewActivity.class.getName(), startedClass());
		click(profile, R.id.usercenter_pwd_mange);
		assertEquals(SecurityMgrActivity.class.getName(), startedClass());
	}

	@Test
	public void supportChatLinkWithThePhoneGoesOverHttps() throws Exception {
		MainActivity main = meTab();
		HoldingsTest.tap(main, R.id.user_center_kefu);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_line1).performClick();
		String link = nextStarted().getDataString();
		assertTrue(link, link.startsWith("https://") && link.contains("_" + PHONE + "_"));
	}

	@Test
	public void photoFromTheGalleryIsUploadedAndShown() throws Exception {
		MainActivity main = meTab();
		UserMsgActivity profile = tapOpen(main, R.id.usercenter_info, UserMsgActivity.class);
		File photo = pngFile(120);
		pickPhoto(profile, photo);
		waitUntil("upload", () -> "头像上传成功".equals(lastToast()));
		byte[] sent = Files.readAllBytes(photo.toPath());
		// The server must hold exactly the bytes of the picked file, unchanged by the app.
		assertArrayEquals(sent, user().photo);

		// the Me tab reloads the user and shows the photo the stand-in now serves
		FragmentUserCenter me = userCenter(main);
		// Polls until the Me tab has reloaded the user; the empty check stops an empty photo path
		// from matching any URL.
		waitUntil("Me tab photo", () -> me.userPhotoUrl.endsWith(user().photoPath) && !user().photoPath.isEmpty());
		assertEquals(me.userPhotoUrl, AppConfig.getPhotoUrl());
		// Fetching the shown URL proves the server hands back the same bytes that were uploaded.
		try (InputStream in = new URL(me.userPhotoUrl).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
	}

	@Test
	public void photoOverFiveMegabytesIsRefused() throws Exception {
		UserMsgActivity profile = tapOpen(meTab(), R.id.usercenter_info, UserMsgActivity.class);
		File big = File.createTempFile("big", ".jpg");
		// 5 * 1024 * 1024 + 1 = 5242881 bytes, one byte over the limit, so the refusal is tested
		// right at the boundary.
		Files.write(big.toPath(), new byte[5 * 1024 * 1024 + 1]);
		pickPhoto(profile, big);
		assertEquals("图片尺寸不能超过5M", lastToast());
		// Gives an upload that went out anyway time to reach the server before checking that no
		// photo was stored.
		Thread.sleep(300);
		assertNull(user().photo);
	}

	@Test
	public void uploadErrorIsShown() throws Exception {
		UserMsgActivity profile = tapOpen(meTab(), R.id.usercenter_info, UserMsgActivity.class);
		File notImage = File.createTempFile("note", ".png");
		Files.write(notImage.toPath(), "not a picture".getBytes("UTF-8"));
		pickPhoto(profile, notImage);
		waitUntil("error toast", () -> "图片格式不正确".equals(lastToast()));
		// The progress dialog must close on the error path too, not only after success.
		assertFalse(profile.progressDialog.isShowing());
		assertNull(user().photo);
	}

	@Test
	public void riskLevelFromTheAssessmentPage() throws Exception {
		UserMsgActivity profile = tapOpen(meTab(), R.id.usercenter_info, UserMsgActivity.class);
		WebActivity web = tapOpen(profile, R.id.usercenter_fengkong, WebActivity.class);
		ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(R.id.alipay_web_view));
		// The assessment page opens on the configured risk assessment URL.
		assertEquals(AppConfig.getRiskAssessmentUrl(), page.getLastLoadedUrl());
		assertTrue(screenText(web).contains("风险承受能力评估"));

		((WebActivity.JavascriptBridge) page.getJavascriptInterface("licaiandroid")).htmlCallBack(0, "3");
		// Level "3" sent through the page's bridge reaches the profile row later, hence the wait.
		waitUntil("level shown", () -> ((TextView) profile.findViewById(R.id.usercenter_fengkong_state)).getText()
				.toString().equals("积极型"));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(screenText(alert.getWindow().getDecorView()).contains("您的风险承受能力等级为:积极型"));
		alert.findViewById(R.id.pop_confirm).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void settingsEntriesAndLogOut() throws Exception {
		SettingsActivity settings = tapOpen(meTab(), R.id.user_center_more, SettingsActivity.class);
		// rows and screens are paired by index; keep them the same length and order.
		int[] rows = {R.id.settings_safety, R.id.settings_fb, R.id.settings_about, R.id.settings_modifypwd};
		Class<?>[] screens = {WebActivity.class, FeedBackActivity.class, AboutActivity.class, ModifyPwdActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			assertEquals(screens[i].getName(), startedClass());
		}
		click(settings, R.id.settings_exit);
		// Logging out leaves an empty token, not null.
		assertEquals("", AppConfig.getToken());
		assertTrue(settings.isFinishing());
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "Constants.MSG_EXIT".equals(i.getAction())));
	}

	@Test
	public void logOutClosesTheSecurityScreen() throws Exception {
		MainActivity main = meTab();
		UserMsgActivity profile = tapOpen(main, R.id.usercenter_info, UserMsgActivity.class);
		SecurityMgrActivity security = tapOpen(profile, R.id.usercenter_pwd_mange, SecurityMgrActivity.class);
		// Logging out from settings must also finish a screen opened earlier down another path
		// from the Me tab.
		click(tapOpen(main, R.id.user_center_more, SettingsActivity.class), R.id.settings_exit);
		assertTrue(security.isFinishing());
	}

	@Test
	public void checkUpdateOffersTheNewerVersion() throws Exception {
		// One version code above the installed one, so the server offers an upgrade; the notes
		// split on ";" must show one per line.
		server.state().setUpgrade(AppUtils.getVersionCode(app()) + 1, "1", "修复已知问题;优化签到");
		SettingsActivity settings = tapOpen(meTab(), R.id.user_center_more, SettingsActivity.class);
		click(settings, R.id.settings_checkupdate);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = screenText(dialog.getWindow().getDecorView());
		assertTrue(text, text.contains("版本更新") && text.contains("修复已知问题\n优化签到"));
		// Clears the earlier intents so the next one read is the download started by confirming.
		drainStarted();
		dialog.findViewById(R.id.pop_confirm).performClick();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "/download/app.apk", download.getDataString());
	}

	@Test
	public void checkUpdateWhenAlreadyNewest() throws Exception {
		SettingsActivity settings = tapOpen(meTab(), R.id.user_center_more, SettingsActivity.class);
		click(settings, R.id.settings_checkupdate);
		assertEquals(settings.getString(R.string.settings_version_new), lastToast());
	}

	@Test
	public void feedbackIsSentAndSynced() throws Exception {
		SettingsActivity settings = tapOpen(meTab(), R.id.user_center_more, SettingsActivity.class);
		FeedBackActivity fb = tapOpen(settings, R.id.settings_fb, FeedBackActivity.class);
		// An empty message is refused with a toast and adds nothing to the conversation.
		click(fb, R.id.fb_send_btn);
		assertEquals("请输入您的意见或建议", lastToast());
		assertEquals(0, fb.conversation.getReplyList().size());

		type(fb, R.id.fb_send_content, "签到积分能换什么？");
		click(fb, R.id.fb_send_btn);
		waitUntil("sent", () -> fb.conversation.getReplyList().size() == 1
				&& "sent".equals(fb.conversation.getReplyList().get(0).status));
		assertTrue(screenText(fb).contains("签到积分能换什么？"));
		// The input box is emptied once the message is sent.
		assertEquals("", ((TextView) fb.findViewById(R.id.fb_send_content)).getText().toString());

		// the developer answers on the feedback service; a pull on the list syncs it
		android.content.SharedPreferences service = app().getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		org.json.JSONArray stored = new org.json.JSONArray(service.getString("conversation_replies", "[]"));
		// The reply is stamped later than the message just sent, as a real answer would be.
		stored.put(new org.json.JSONObject().put("reply_id", "dev1").put("content", "积分可兑换礼券")
				.put("type", "dev_reply").put("created_at", System.currentTimeMillis() + 1000));
		service.edit().putString("conversation_replies", stored.toString()).commit();
		SwipeRefreshLayout pull = (SwipeRefreshLayout) fb.findViewById(R.id.fb_reply_refresh);
		// SwipeRefreshLayout has no public way to fire its listener, so the field is read by
		// reflection to run a pull as a user's gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Refreshing is turned on first, so the check afterwards proves the sync turned it off.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		waitUntil("developer reply", () -> screenText(fb).contains("积分可兑换礼券"));
		assertFalse(pull.isRefreshing());
		// Syncing also stores the user's phone as the contact on the feedback side.
		assertTrue(service.getString("user_contact", "").contains(PHONE));
	}

	@Test
	public void aboutShowsTextAndVersion() throws Exception {
		SettingsActivity settings = tapOpen(meTab(), R.id.user_center_more, SettingsActivity.class);
		AboutActivity about = tapOpen(settings, R.id.settings_about, AboutActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.content)).getText().length() > 0);
		// The version line is built from the installed name and code; its colon and comma must
		// match exactly.
		assertEquals("当前版本号:" + AppUtils.getVersionName(about) + ",versionCode:" + AppUtils.getVersionCode(about),
				((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void webPageFromTheHomeTab() throws Exception {
		MainActivity main = meTab();
		main.tabHost.setCurrentTab(0);
		ListView list = (ListView) main.findViewById(R.id.fragment_main).findViewById(R.id.list);
		// The home list fills asynchronously; webRow stays -1 until the activity row is present.
		waitUntil("home items", () -> webRow(list) >= 0);
		list.getAdapter().getView(webRow(list), null, list).performClick();
		WebActivity web = HoldingsTest.opened(WebActivity.class);
		String url = server.url() + "/static/activity.html";
		ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(R.id.alipay_web_view));
		assertEquals(url, page.getLastLoadedUrl());
		assertTrue(screenText(web).contains("邀请好友得礼券"));
		String cookie = CookieManager.getInstance().getCookie(url);
		// The page's cookies for the server host must carry the session token and the app id.
		assertTrue(cookie, cookie.contains("TOKEN=" + AppConfig.getToken()) && cookie.contains("APPID=" + AppConfig.getAppId()));

		page.getWebChromeClient().onReceivedTitle(null, "邀请有礼");
		page.getWebChromeClient().onProgressChanged(null, 100);
		assertEquals("邀请有礼", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
		// Advances the main looper by a second so the progress bar's delayed hide runs after
		// progress reached 100.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, web.findViewById(R.id.progress_bar).getVisibility());

		WebActivity.JavascriptBridge bridge = (WebActivity.JavascriptBridge) page.getJavascriptInterface("licaiandroid");
		bridge.clickAndroid("rechargesuccess", "");
		assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("充值成功"));
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jinding.PROPERTY_REFRESH_BCAST".equals(i.getAction())));
		// Clears what was started so far, so the next intent read is the login screen.
		drainStarted();
		bridge.clickAndroid("login", "");
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("PARAM_FROM_WEB_ACTIVITY", false));

		// Share data makes the header link tap open a system chooser that wraps a send intent with
		// the share text.
		bridge.setAndroidShare("邀请有礼", "一起来理财", "http://img.example/share.png");
		click(web, R.id.header_right_link);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("一起来理财"));
	}

	@Test
	public void otherSitesOpenOutsideTheBridgedPage() throws Exception {
		String own = server.url() + "/static/activity.html";
		WebActivity web = launch(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("WEBPAGE_URL", own));
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.alipay_web_view);
		ShadowWebView page = shadowOf(view);
		drainStarted();
		// A link on the same server keeps loading inside the web view.
		page.getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/static/rules.html");
		assertEquals(server.url() + "/static/rules.html", page.getLastLoadedUrl());
		// A link to another host is not loaded here: the last loaded URL stays put and the link
		// leaves as an intent.
		page.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html");
		assertEquals(server.url() + "/static/rules.html", page.getLastLoadedUrl());
		assertEquals("http://other.example/page.html", nextStarted().getDataString());

		// The page sets up sharing from the bridge's own thread.
		WebActivity.JavascriptBridge bridge = (WebActivity.JavascriptBridge) page.getJavascriptInterface("licaiandroid");
		// An exception on another thread would not fail the test by itself, so it is caught and
		// checked after join.
		Throwable[] thrown = new Throwable[1];
		Thread js = new Thread(() -> {
			try {
				bridge.setAndroidShare("邀请有礼", "一起来理财", "");
				bridge.clickAndroid("rechargesuccess", "");
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		js.start();
		js.join();
		assertNull(thrown[0]);
		// The share link and the dialog appear only once the bridge's work reaches the main
		// thread, hence the waits.
		waitUntil("share shown", () -> web.findViewById(R.id.header_right_link).getVisibility() == View.VISIBLE);
		waitUntil("recharge dialog", () -> ShadowDialog.getLatestDialog() != null
				&& screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("充值成功"));
	}

	/**
	 * Index of the home row holding the activity title, or -1 while it has not loaded.
	 */
	static int webRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (screenText(list.getAdapter().getView(i, null, list)).contains("邀请好友得礼券"))
				return i;
		return -1;
	}
}
