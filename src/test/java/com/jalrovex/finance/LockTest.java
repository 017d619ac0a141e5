package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.crypto.codec.util.TextCodec;
import com.jalrovex.adapter.LockDotAdapter;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.LockPassWordView;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gesture lock is set on the 3x3 grid, unlocks the app at launch, counts wrong
 * patterns down to the logout, and is switched and reset on the security screen.
 */
public class LockTest extends AppTestSupport {
	static final String PHONE = "13800138005";
	static final String PWD = "abc12345";

	/** A user with a bound card logs in; the login screen then asks for a pattern (type 1). */
	private LockPwdActivity loginToLockSetup() throws Exception {
		// The server thread must not see a user who exists but has no card yet.
		synchronized (server.state()) {
			server.state().addUser(PHONE, PWD);
			// A bound card sends login on to pattern setup. Without one, login goes to binding and
			// recharge instead.
			server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222020200112233445", PHONE, null);
		}
		login(PHONE, PWD);
		Intent next = waitStarted(LockPwdActivity.class);
		// LOCK_TYPE 1 means setting a pattern, 0 unlocking at launch, and 2 is what LoginActivity
		// receives after a lockout or forgotten pattern.
		assertEquals(1, next.getIntExtra("LOCK_TYPE", 0));
		return follow(next);
	}

	/** Logs in and sets the pattern 0-1-2-5 on the grid, as a new user does. */
	private void loginWithPattern() throws Exception {
		LockPwdActivity lock = loginToLockSetup();
		draw(lock, 0, 1, 2, 5);
		// The second drawing confirms the first, and only a matching pair is saved.
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		// This consumes the home screen start so later nextStarted() calls see only new starts.
		nextStarted();
	}

	/** The splash at launch, routed on as the app does; returns where it sends the user. */
	private Intent launchApp() throws Exception {
		// A new launch is a new process: no flags or screens carried over.
		resetStatics();
		IntroActivity intro = launch(IntroActivity.class);
		// The splash routes on only after main-looper time passes, so 3 seconds are idled through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("start request", () -> !com.jalrovex.net.StartRequest.isUpdating());
		Intent next = nextStarted();
		// When the splash does not route on by itself, its begin button does.
		if (next == null) {
			intro.findViewById(R.id.intro_begin).performClick();
			next = nextStarted();
		}
		return next;
	}

	private static boolean opens(Intent intent, Class<?> cls) {
		return intent != null && cls.getName().equals(intent.getComponent().getClassName());
	}

	/**
	 * A finger drawn through the grid's points (0..8 row by row): down on the first, moving
	 * through the others, up on the last. The points sit at 1/8, 1/2 and 7/8 of the centred
	 * square of the view.
	 */
	static void draw(Activity a, int... points) {
		LockPassWordView view = (LockPassWordView) a.findViewById(R.id.lock_pwd_view);
		// The last pattern stays on the grid (and takes no touch) until its delayed clear.
		waitUntil("grid cleared", () -> view.getPoints().isEmpty());
		// The view places its points when it is first painted; the host paints no window.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// The points sit inside the centred square. For an 800x1000 view, side is 800, top 100 and
		// left 0, so point 5 (row 1, column 2) is at x = 100*7 = 700, y = 100 + 100*4 = 500.
		float w = view.getWidth(), h = view.getHeight(), side = Math.min(w, h);
		float left = (w - side) / 2, top = (h - side) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = left + side / 8 * (1 + 3 * (points[i] % 3));
			float y = top + side / 8 * (1 + 3 * (points[i] / 3));
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// All events share one down time and come 50 ms apart. The up follows 10 ms after the
			// last move, at the same spot.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
			if (i == points.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// The tip, toasts and finishing are posted to the main looper, so they run before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.rest_lock_tip)).getText().toString();
	}

	@Test
	public void setPatternAfterLogin() throws Exception {
		LockPwdActivity lock = loginToLockSetup();
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.forget_lock_pwd).getVisibility());

		draw(lock, 0, 1, 2, 5);
		assertEquals("请再次绘制手势密码", tip(lock));
		// The first pattern is echoed in the small dot grid above.
		GridView grid = (GridView) lock.findViewById(R.id.lock_header);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(Arrays.asList(0, 1, 2, 5), ((LockDotAdapter) grid.getAdapter()).getAllDatas());

		draw(lock, 0, 1, 2, 5);
		assertEquals("手势密码设置成功", lastToast());
		// The pattern is stored encoded; decoded, it is the points joined by commas.
		assertEquals("0,1,2,5", TextCodec.decode(AppUtils.getLockPassword(app(), PHONE)));
		assertTrue(AppUtils.isLockPwdEnabled(app(), PHONE));
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After setup, the home screen opens on tab 1.
		assertEquals(1, main.getIntExtra("FLAG_FRAGMENT_ID", 0));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void setPatternTooShortThenMismatch() throws Exception {
		LockPwdActivity lock = loginToLockSetup();
		draw(lock, 0, 1);
		assertEquals("密码太短,请重新输入!", lastToast());
		assertEquals("请绘制手势密码", tip(lock));

		draw(lock, 0, 1, 2, 5);
		draw(lock, 0, 4, 8);
		assertEquals("两次绘制的手势不一致，请重新绘制", lastToast());
		assertEquals("请绘制手势密码", tip(lock));
		assertEquals("", AppUtils.getLockPassword(app(), PHONE));
		assertFalse(lock.isFinishing());
	}

	@Test
	public void unlockAtLaunch() throws Exception {
		loginWithPattern();
		Intent routed = launchApp();
		assertTrue(opens(routed, LockPwdActivity.class));
		assertEquals(0, routed.getIntExtra("LOCK_TYPE", -1));
		Activity lock = follow(routed);

		draw(lock, 0, 4, 8);
		// A pattern allows 5 tries. A wrong one leaves 4, and the right one below resets the count
		// to 5.
		assertEquals("密码错误, 您还可以输入4次", tip(lock));
		assertEquals(4, AppUtils.getLockRetryCount(app(), PHONE));

		// markError leaves the red path on screen until the delayed clear; a new touch starts over.
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertEquals(5, AppUtils.getLockRetryCount(app(), PHONE));
		Intent main = nextStarted();
		assertTrue(opens(main, MainActivity.class));
		// Having just passed the lock, the home screen does not ask for it again.
		follow(main);
		Intent after = nextStarted();
		assertFalse(String.valueOf(after), opens(after, LockPwdActivity.class));
	}

	@Test
	public void wrongPatternsDownToLogout() throws Exception {
		loginWithPattern();
		Activity lock = follow(launchApp());
		// The four wrong patterns count down from 4 to 1. The fifth logs out, clearing the token
		// and the saved pattern.
		for (int left = 4; left > 0; left--) {
			draw(lock, 3, 4, 5);
			assertEquals("密码错误, 您还可以输入" + left + "次", tip(lock));
		}
		draw(lock, 3, 4, 5);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("LOCK_TYPE", 0));
		assertEquals("", AppConfig.getToken());
		assertEquals("", AppUtils.getLockPassword(app(), PHONE));
	}

	@Test
	public void forgetPatternLogsOut() throws Exception {
		loginWithPattern();
		Activity lock = follow(launchApp());
		click(lock, R.id.forget_lock_pwd);
		Intent login = nextStarted();
		assertTrue(opens(login, LoginActivity.class));
		assertEquals(2, login.getIntExtra("LOCK_TYPE", 0));
		assertEquals("", AppConfig.getUserPhone());
	}

	@Test
	public void switchOffAndOn() throws Exception {
		loginWithPattern();
		SecurityMgrActivity sec = launch(SecurityMgrActivity.class);
		View reset = sec.findViewById(R.id.secmgr_lock_reset);
		assertEquals(View.VISIBLE, reset.getVisibility());

		click(sec, R.id.secmgr_switch);
		assertFalse(AppUtils.isLockPwdEnabled(app(), PHONE));
		assertEquals(View.GONE, reset.getVisibility());
		// With the lock off the launch goes straight to the home screen.
		assertTrue(opens(launchApp(), MainActivity.class));

		click(sec, R.id.secmgr_switch);
		assertTrue(AppUtils.isLockPwdEnabled(app(), PHONE));
		assertEquals(View.VISIBLE, reset.getVisibility());
		assertTrue(opens(launchApp(), LockPwdActivity.class));
	}

	@Test
	public void resetPatternWithLoginPassword() throws Exception {
		loginWithPattern();
		SecurityMgrActivity sec = launch(SecurityMgrActivity.class);
		click(sec, R.id.secmgr_lock_reset);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText input = (EditText) dialog.findViewById(R.id.pop_pwd);

		dialog.findViewById(R.id.pop_confirm).performClick();
		// An empty password is refused on the dialog itself, which stays open.
		assertEquals("密码不能为空", lastToast());
		assertTrue(dialog.isShowing());

		input.setText("wrong999");
		dialog.findViewById(R.id.pop_confirm).performClick();
		waitUntil("wrong password answer", () -> "密码错误".equals(lastToast()));
		assertFalse(sec.isFinishing());

		click(sec, R.id.secmgr_lock_reset);
		input.setText(PWD);
		dialog.findViewById(R.id.pop_confirm).performClick();
		waitUntil("password checked", sec::isFinishing);
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(LockPwdActivity.class.getName(), next.getComponent().getClassName());
		LockPwdActivity lock = follow(next);
		draw(lock, 6, 7, 8);
		draw(lock, 6, 7, 8);
		assertEquals("6,7,8", TextCodec.decode(AppUtils.getLockPassword(app(), PHONE)));
	}

	@Test
	@Config(instrumentedPackages = "com.jalrovex.finance")
	public void lockAgainAfterAMinuteInTheBackground() throws Exception {
		loginWithPattern();
		Activity lock = follow(launchApp());
		draw(lock, 0, 1, 2, 5);
		// MainActivity is built from the intent the lock screen started and run through setup.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		assertFalse(opens(nextStarted(), LockPwdActivity.class));

		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// The app is reported as a background process, so stopping the home screen counts as
		// leaving the app. The original list is restored in the finally block.
		List<ActivityManager.RunningAppProcessInfo> before = new ArrayList<>(am.getRunningAppProcesses());
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app().getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Arrays.asList(background));
		try {
			main.pause().stop();
			// 30 seconds away stays under the minute. 61 seconds below goes over it and asks for
			// the pattern again.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
			main.restart().start().resume();
			assertFalse("back within a minute: no lock", opens(nextStarted(), LockPwdActivity.class));
			main.pause().stop();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
			main.restart().start().resume();
			Intent again = nextStarted();
			assertTrue(String.valueOf(again), opens(again, LockPwdActivity.class));
			assertEquals(0, again.getIntExtra("LOCK_TYPE", -1));
		} finally {
			shadowOf(am).setProcesses(before);
		}
	}
}
