package com.jalrovex.finance;

import static com.jalrovex.finance.MessagesTest.row;
import static com.jalrovex.finance.MessagesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.util.AppConfig;

import org.junit.Test;

/** Coupons, the products a coupon is good for, and invites. */
public class CouponsTest extends AppTestSupport {
	private static final String INVITER = "13612345678";
	private static final String INVITEE = "13600000001";

	/** The inviter, with that many users signed up with the inviter's code. */
	private State.User inviterWith(int invitees) {
		synchronized (server.state()) {
			State.User inviter = server.state().addUser(INVITER, "abc123");
			for (int i = 1; i <= invitees; i++) {
				// Phones 13600000001 and up, so the first invitee is INVITEE. The two-digit suffix
				// only holds up to 99.
				server.state().addUser(String.format("136000000%02d", i), "abc123", inviter);
			}
			return inviter;
		}
	}

	/** Logged in, on the Me tab, the entry tapped: the screen it opens. */
	private <T extends android.app.Activity> T fromMeTab(String phone, int entry, Class<T> screen) throws Exception {
		login(phone, "abc123");
		MainActivity main = launch(MainActivity.class);
		// Tab 3 holds the entry used here.
		main.tabHost.setCurrentTab(3);
		main.findViewById(entry).performClick();
		return follow(waitStarted(screen));
	}

	private static ListView list(LiQuanActivity coupons, int tab) {
		return (ListView) coupons.tabs[tab].refreshLayout.findViewById(R.id.list);
	}

	private static void showTab(LiQuanActivity coupons, int tab) {
		((ViewGroup) coupons.findViewById(R.id.topswitch)).getChildAt(tab).performClick();
	}

	/** The shown view whose text holds the words. */
	private static View viewWithText(View v, String words) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) v).getChildAt(i), words);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void usableCouponShowsItsProductsWhichOpen() throws Exception {
		inviterWith(1);
		LiQuanActivity coupons = fromMeTab(INVITEE, R.id.user_center_liquan, LiQuanActivity.class);
		ListView usable = list(coupons, 0);
		waitUntil("usable coupons", () -> rows(usable) == 1);
		String row = screenText(row(usable, 0));
		assertTrue(row, row.contains("20.00") && row.contains("新手礼券") && row.contains("投资30天及以上产品满1000元可用"));
		assertEquals(View.GONE, row(usable, 0).findViewById(R.id.stateimg).getVisibility());

		// the guide shows over the first coupons once
		View guide = viewWithText(coupons.getWindow().getDecorView(), "点击可用礼券");
		((View) guide.getParent()).performClick();
		assertNull(viewWithText(coupons.getWindow().getDecorView(), "点击可用礼券"));
		assertFalse(coupons.prefs.getBoolean("LIQUAN_GUIDE", true));

		coupons.findViewById(R.id.header_right_link).performClick();
		assertEquals("礼券使用规则", waitStarted(WebActivity.class).getStringExtra("WEBPAGE_TITLE"));

		row(usable, 0).performClick();
		Intent intent = waitStarted(LiquanProductActivity.class);
		State.Coupon coupon = server.state().couponsOf(server.state().user(INVITEE)).get(0);
		assertEquals(String.valueOf(coupon.id), intent.getStringExtra("Constants.MSG_PARAM_ONE"));
		LiquanProductActivity products = follow(intent);
		ListView list = products.listView;
		// 17 products on sale run 30 days or more and have 1000 left
		waitUntil("first page", () -> rows(list) == 10);
		products.footer.performClick();
		waitUntil("second page", () -> rows(list) == 17);

		row(list, 0).performClick();
		Intent detail = waitStarted(ProductDetailActivity.class);
		String first = products.productAdapter.getAllDatas().get(0).getProductId();
		assertEquals(first, ((ProductInfo) detail.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductId());
	}

	@Test
	public void usedAndExpiredCouponsShowTheirBadgesOnTheUnusableTab() throws Exception {
		State.User inviter = inviterWith(1);
		synchronized (server.state()) {
			State.Coupon used = server.state().couponsOf(inviter).get(0);
			used.state = 2;
			used.buyId = "1";
			// The clock moves past the coupons' validity, so the unused invite reward expires.
			server.state().advanceDays(31);
		}
		LiQuanActivity coupons = fromMeTab(INVITER, R.id.user_center_liquan, LiQuanActivity.class);
		waitUntil("usable tab", () -> coupons.tabs[0].loaded);
		// Lets the tab's refresh header close before another tab is shown.
		settle();
		showTab(coupons, 2);
		ListView unusable = list(coupons, 2);
		waitUntil("unusable coupons", () -> rows(unusable) == 2);
		// newest first: the invite reward (expired before it was activated), then the used one
		ImageView expired = (ImageView) row(unusable, 0).findViewById(R.id.stateimg);
		ImageView used = (ImageView) row(unusable, 1).findViewById(R.id.stateimg);
		assertEquals(View.VISIBLE, expired.getVisibility());
		assertEquals(R.drawable.yiguoqi, shadowOf(expired.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, used.getVisibility());
		assertEquals(R.drawable.yiyongwan, shadowOf(used.getDrawable()).getCreatedFromResId());
		// The usable tab is empty: one coupon was used and the other expired.
		assertEquals(0, rows(list(coupons, 0)));
	}

	@Test
	public void toActivateTabPagesAndAnEmptyTabLeadsToInvites() throws Exception {
		// 11 invitees give 11 pending rewards: a page of 10, then 1.
		inviterWith(11);
		LiQuanActivity coupons = fromMeTab(INVITER, R.id.user_center_liquan, LiQuanActivity.class);
		waitUntil("usable tab", () -> rows(list(coupons, 0)) == 1);
		settle();
		showTab(coupons, 1);
		ListView pending = list(coupons, 1);
		waitUntil("first page", () -> rows(pending) == 10);
		settle();
		tapLoadMore(pending);
		waitUntil("second page", () -> rows(pending) == 11);
		assertTrue(screenText(row(pending, 10)).contains("邀请奖励礼券"));
		settle();

		showTab(coupons, 2);
		waitUntil("unusable tab", () -> coupons.tabs[2].loaded);
		View empty = ((View) coupons.tabs[2].refreshLayout.getParent()).findViewById(R.id.empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		waitStarted(MyInviteActivity.class);
	}

	@Test
	public void expiredSessionLogsOutFromTheCoupons() throws Exception {
		inviterWith(0);
		login(INVITER, "abc123");
		server.state().expireSessions(INVITER);
		LiQuanActivity coupons = launch(LiQuanActivity.class);
		waitUntil("logged out", coupons::isFinishing);
		assertEquals(coupons.getString(R.string.login_outoftime), lastToast());
		assertTrue(AppConfig.getToken().isEmpty());
	}

	@Test
	public void inviterSeesTheCodeTheRewardAndTheInvitee() throws Exception {
		State.User inviter = inviterWith(1);
		MyInviteActivity invites = fromMeTab(INVITER, R.id.user_center_share, MyInviteActivity.class);
		waitUntil("invitees", () -> rows(invites.listView) == 1);
		LinearLayout boxes = (LinearLayout) invites.findViewById(R.id.yaoqingma);
		// One box for each character of the invite code.
		assertEquals(inviter.inviteCode.length(), boxes.getChildCount());
		for (int i = 0; i < boxes.getChildCount(); i++) {
			assertEquals("" + inviter.inviteCode.charAt(i), ((TextView) boxes.getChildAt(i)).getText().toString());
		}
		String text = screenText(invites);
		// 10.00 of reward for each invitee.
		assertTrue(text, text.contains("10.00元"));
		assertTrue(text, text.contains("136****0001") && text.contains("奖励10.00元礼券(待激活)"));

		invites.findViewById(R.id.share).performClick();
		Intent[] chooser = new Intent[1];
		// nextStarted consumes each intent it checks, so anything started before the chooser is
		// passed over.
		waitUntil("share chooser", () -> (chooser[0] = nextStarted()) != null
				&& Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("邀请你一起用理财，注册时填写我的邀请码 " + inviter.inviteCode));
	}

	@Test
	public void invitesPageWithTheFooter() throws Exception {
		inviterWith(11);
		MyInviteActivity invites = fromMeTab(INVITER, R.id.user_center_share, MyInviteActivity.class);
		waitUntil("first page", () -> rows(invites.listView) == 10);
		invites.footer.performClick();
		waitUntil("second page", () -> rows(invites.listView) == 11);
		// 11 invitees × 10.00 = 110.00.
		assertTrue(screenText(invites).contains("110.00元"));
		// The last row holds the first invitee.
		assertTrue(screenText(row(invites.listView, 10)).contains("136****0001"));
	}

	@Test
	public void shareWithoutACodeSaysSo() throws Exception {
		inviterWith(0);
		login(INVITER, "abc123");
		server.state().expireSessions(INVITER);
		MyInviteActivity invites = launch(MyInviteActivity.class);
		waitUntil("load failed", () -> "用户未登录".equals(lastToast()));
		invites.findViewById(R.id.share).performClick();
		assertEquals("未获取到您的邀请码，请稍后重试!", lastToast());
	}
}
