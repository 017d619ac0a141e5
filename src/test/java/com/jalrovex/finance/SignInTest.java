package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.util.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.time.LocalDate;

/** Daily sign-in by tapping or shaking, make-up sign-in and points. */
public class SignInTest extends AppTestSupport {
	static final String PHONE = "13812340014";
	static final String PWD = "abc12345";

	State.User user() {
		return server.state().user(PHONE);
	}

	/**
	 * Monday is 1 and Sunday 7, as java.time's DayOfWeek numbers them. This matches the seven day
	 * cells, sign_in_1 to sign_in_7.
	 */
	int today() {
		synchronized (server.state()) {
			return server.state().today().getDayOfWeek().getValue();
		}
	}

	/** Logs in (a user with a bound card when asked), lets the Me tab load the user, taps the home tab's sign-in. */
	SignInActivity openSignIn(boolean login, boolean card) throws Exception {
		if (login) {
			synchronized (server.state()) {
				server.state().addUser(PHONE, PWD);
				if (card)
					server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222021234567890123", PHONE, null);
			}
			login(PHONE, PWD);
		}
		MainActivity main = launch(MainActivity.class);
		if (login)
			waitUntil("user info", () -> (card ? "1" : "0").equals(AppConfig.getBindCardFlag()));
		// Clears the starts queued so far, so the sign-in screen is the one followed.
		drainStarted();
		main.findViewById(R.id.sign).performClick();
		return follow(HoldingsTest.started(SignInActivity.class));
	}

	static String button(SignInActivity a) {
		TextView b = (TextView) a.findViewById(R.id.sign_sign);
		// A hidden button reads as "". waitWeek expects that once the whole week up to today is
		// signed.
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	static String score(SignInActivity a) {
		return ((TextView) a.findViewById(R.id.sign_score)).getText().toString();
	}

	static boolean checked(SignInActivity a, int date) {
		int[] ids = {R.id.sign_in_1_check, R.id.sign_in_2_check, R.id.sign_in_3_check, R.id.sign_in_4_check,
				R.id.sign_in_5_check, R.id.sign_in_6_check, R.id.sign_in_7_check};
		// date runs from 1 to 7. Any other value throws ArrayIndexOutOfBounds.
		return a.findViewById(ids[date - 1]).getVisibility() == View.VISIBLE;
	}

	/** The button the week shows once today is signed and the days before are not. */
	String makeUpButton() {
		// On Thursday (4) this gives "补签3天". On Monday there is no earlier day, so the button is
		// hidden.
		return today() == 1 ? "" : "补签" + (today() - 1) + "天";
	}

	void waitWeek(SignInActivity a, String button) {
		// Also waits until the points line no longer ends in "--".
		waitUntil("week shows " + button, () -> !a.isFinishing() && button.equals(button(a)) && !score(a).endsWith("--"));
	}

	@Test
	public void loggedOutIsToldAndSent() throws Exception {
		SignInActivity a = openSignIn(false, false);
		assertEquals("登录后才可进行签到！", lastToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cardNotBoundAsksToBindFirst() throws Exception {
		SignInActivity a = openSignIn(true, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(screenText(dialog.getWindow().getDecorView()).contains("完成绑定银行卡才可进行签到！"));
		dialog.findViewById(R.id.pop_confirm).performClick();
		assertEquals(LianDongChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());

		SignInActivity again = follow(new Intent(app(), SignInActivity.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_cancel).performClick();
		assertTrue(again.isFinishing());
		assertNull(nextStarted());
		assertTrue(user().signs.isEmpty());
	}

	@Test
	public void signInByButtonAddsPoints() throws Exception {
		SignInActivity a = openSignIn(true, true);
		waitWeek(a, "签到");
		assertEquals("您已累计获得积分：0", score(a));
		int dimmed = a.getResources().getColor(R.color.text_second);
		for (int d = 1; d <= 7; d++) {
			int[] ids = {R.id.sign_in_1, R.id.sign_in_2, R.id.sign_in_3, R.id.sign_in_4, R.id.sign_in_5, R.id.sign_in_6,
					R.id.sign_in_7};
			// Only the days before today are drawn in the dimmed colour.
			assertEquals("day " + d, d < today(), ((TextView) a.findViewById(ids[d - 1])).getCurrentTextColor() == dimmed);
			assertFalse(checked(a, d));
		}

		click(a, R.id.sign_sign);
		waitUntil("points", () -> score(a).equals("您已累计获得积分：10") && a.scorePopup != null);
		assertEquals("+10 积分", ((TextView) a.scorePopup.getContentView().findViewById(R.id.score_text)).getText().toString());
		synchronized (server.state()) {
			assertTrue(user().signs.contains(server.state().today()));
			assertEquals(10, user().points);
		}
		waitWeek(a, makeUpButton());
		assertTrue(checked(a, today()));
		// the popup closes itself after 3 s (the home tab's scrolls below move the clock on too)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(a.scorePopup.isShowing());
	}

	@Test
	public void shakeSignsIn() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SignInActivity a = openSignIn(true, true);
		waitWeek(a, "签到");
		assertTrue(shadowOf(sensors).getListeners().size() > 0);

		// At rest only gravity shows, on z. The second reading jumps to 30 on x and y, and that
		// jump is the shake.
		float[][] moves = {{0f, 0f, 9.8f}, {30f, 30f, 9.8f}};
		for (float[] m : moves) {
			// Real time and the main looper clock both move 100 ms, so the two readings are 100 ms
			// apart whichever clock the listener reads.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, m).build());
		}
		waitUntil("points", () -> score(a).equals("您已累计获得积分：10"));
		synchronized (server.state()) {
			assertTrue(user().signs.contains(server.state().today()));
		}
	}

	@Test
	public void secondSignInTheSameDayIsRefused() throws Exception {
		SignInActivity a = openSignIn(true, true);
		waitWeek(a, "签到");
		// the user signed in on another phone meanwhile
		HoldingsTest.post(server, "/user/attend.go");

		click(a, R.id.sign_sign);
		waitUntil("refusal", () -> "今天已经签到过了，明天再来吧".equals(lastToast()));
		waitWeek(a, makeUpButton());
		assertEquals("您已累计获得积分：10", score(a));
		assertEquals(10, user().points);
	}

	@Test
	public void makeUpSignsTheMissedDays() throws Exception {
		synchronized (server.state()) {
			// Moves to Wednesday or later, so at least two days are missed and minusDays(1) and
			// minusDays(missed) are different days.
			if (today() < 3)
				server.state().advanceDays(3 - today());
		}
		int missed = today() - 1;
		SignInActivity a = openSignIn(true, true);
		waitWeek(a, "签到");
		click(a, R.id.sign_sign);
		waitWeek(a, "补签" + missed + "天");

		click(a, R.id.sign_sign);
		// Today earns 10 and each made-up day 5. On Friday, missed is 4 and the total is 10 + 5 ×
		// 4 = 30.
		int total = 10 + 5 * missed;
		waitUntil("made up", () -> score(a).equals("您已累计获得积分：" + total));
		waitWeek(a, "");
		for (int d = 1; d <= today(); d++)
			assertTrue("day " + d, checked(a, d));
		synchronized (server.state()) {
			LocalDate t = server.state().today();
			assertTrue(user().signs.containsAll(java.util.List.of(t.minusDays(1), t.minusDays(missed))));
			assertEquals(total, user().points);
		}
	}

	@Test
	public void cardGoneOnTheServerOpensRecharge() throws Exception {
		SignInActivity a = openSignIn(true, true);
		waitWeek(a, "签到");
		synchronized (server.state()) {
			// The card goes after the week has loaded, so the app still treats it as bound, and
			// only the server's answer sends it to recharge.
			user().card = null;
		}
		// Clears earlier starts, so the wait only sees what the tap starts.
		drainStarted();
		click(a, R.id.sign_sign);
		waitUntil("recharge", () -> {
			Intent i = nextStarted();
			return i != null && LianDongChargeActivity.class.getName().equals(i.getComponent().getClassName());
		});
		assertTrue(user().signs.isEmpty());
	}
}
