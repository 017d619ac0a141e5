package com.jalrovex.finance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.stub.StubServer;
import com.jalrovex.ui.loadMore.LoadMoreFooter;
import com.jalrovex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.widget.Scroller;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests (and of the start): a fresh stand-in server per test, the app's domain
 * setting pointed at it, the app's static state reset, and waits that idle the main looper while
 * the app's request threads run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FrameScroller.class)
public abstract class AppTestSupport {
	/**
	 * Robolectric's clock stands still while the main looper idles, so a pull-to-refresh scroll
	 * that re-posts itself until its Scroller finishes would never end: each step takes a frame.
	 */
	@Implements(Scroller.class)
	public static class FrameScroller {
		/**
		 * Gives the shadow the Scroller it stands in for, so the real scroll math still runs on
		 * that instance.
		 */
		@RealObject
		private Scroller realScroller;

		@Implementation
		protected boolean computeScrollOffset() {
			// Each call moves the clock by one 16 ms frame, so a scroll of 400 ms finishes after
			// about 25 calls instead of never.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// @Direct runs Scroller's own code; calling realScroller.computeScrollOffset() here
			// would come back into this shadow and recurse without end.
			return org.robolectric.util.reflector.Reflector.reflector(ScrollerReflector.class, realScroller)
					.computeScrollOffset();
		}
	}

	/**
	 * The reflector that lets the shadow reach Scroller's own computeScrollOffset.
	 */
	@ForType(Scroller.class)
	interface ScrollerReflector {
		@Direct
		boolean computeScrollOffset();
	}

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Resets before AppConfig is built below, so no singleton or flag from the previous test
		// survives into this one.
		resetStatics();
		server = StubServer.start();
		// commit() writes synchronously, so the domain is stored before AppConfig.getInstance
		// reads the preferences on the next line.
		app().getSharedPreferences("Userinfo", Context.MODE_PRIVATE).edit()
				.putString("PREFS_DOMAIN", server.url()).commit();
		// The first instance after the reset is built here, once this test's server URL is stored.
		AppConfig.getInstance(app());
	}

	@After
	public void stopServer() {
		// Each test starts its own server, so each one is stopped here.
		server.stop();
	}

	/** The app keeps its first context and flags in static fields; each test starts from none. */
	static void resetStatics() throws Exception {
		// A null instance makes the next getInstance build a new one against the current
		// application.
		setStatic(AppConfig.class, "instance", null);
		setStatic(com.jalrovex.cache.CacheDatabase.DbOpenHelper.class, "instance", null);
		setStatic(com.jalrovex.cache.PromoStore.class, "instance", null);
		setStatic(com.jalrovex.cache.ContentCacheController.class, "instance", null);
		setStatic(com.jalrovex.net.StartRequest.class, "updating", false);
		setStatic(com.jalrovex.util.AppFlags.class, "lockChecked", false);
		setStatic(com.jalrovex.util.AppFlags.class, "introDone", false);
		// The activity list is cleared in place, so BaseActivity keeps the same list object.
		Field stack = BaseActivity.class.getDeclaredField("activityStack");
		stack.setAccessible(true);
		((java.util.List<?>) stack.get(null)).clear();
	}

	/**
	 * Every field set here is static, so the receiver is null. A renamed field fails the whole
	 * setup with NoSuchFieldException.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds; fails after 30 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline uses real time, because idleFor moves Robolectric's clock and not this one.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The app's clock moves on with the wait, so delayed work (a refresh that closes after
			// its minimum time, a countdown) runs as it would while a person waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is checked after idling, so work just posted to the main thread runs
			// first.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// A real sleep lets the app's request threads make progress; idling the looper
				// alone never waits for them.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		// Each call removes the intent it returns, so an intent is seen only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		// This needs an explicit intent. One without a component fails with a
		// NullPointerException.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** The next started activity of that class (others started meanwhile are passed over). */
	protected static Intent waitStarted(Class<?> cls) {
		// One-slot array because the lambda may only capture an effectively final variable. It
		// holds what the last check found.
		Intent[] found = new Intent[1];
		// findStarted consumes intents of other classes while it scans, so later waits cannot see
		// them.
		waitUntil(cls.getSimpleName() + " started", () -> (found[0] = findStarted(cls)) != null);
		return found[0];
	}

	/** The started activity of that class, passing over others started before it; null when none. */
	protected static Intent findStarted(Class<?> cls) {
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Passes over every activity the app started so far. */
	protected static void drainStarted() {
		// The body is empty because each call already removes one intent.
		while (nextStarted() != null) {
		}
	}

	/** Lets the pull-to-refresh header's timed close (at least 500 ms) run. */
	protected static void settle() {
		// One second covers the 500 ms minimum with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with the id, looking in list headers too. */
	protected static View find(View root, int id) {
		// Header views are asked from the adapter, because a ListView may not have them as
		// children yet.
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			ListAdapter ad = list.getAdapter();
			// A list without an adapter has no headers to search.
			for (int i = 0; ad != null && i < list.getHeaderViewsCount(); i++) {
				View v = find(ad.getView(i, null, list), id);
				if (v != null) {
					return v;
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	protected static String text(Activity a, int id) {
		// Fails with a NullPointerException if no view has the id, and with a ClassCastException
		// if the view is not a TextView.
		return ((TextView) find(a.getWindow().getDecorView(), id)).getText().toString();
	}

	/** Taps the list's "more" footer as a person would. */
	protected static void tapLoadMore(ListView list) {
		ListAdapter ad = list.getAdapter();
		// Scans from the end because the footer is the last row. getView builds each row it
		// passes.
		for (int i = ad.getCount() - 1; i >= 0; i--) {
			View v = ad.getView(i, null, list);
			if (v instanceof LoadMoreFooter) {
				// performClick returns true only when a click listener ran, so a footer without a
				// listener fails here.
				assertTrue(v.performClick());
				return;
			}
		}
		throw new AssertionError("no load-more footer");
	}

	/** The text of every shown TextView under the view, one per line. */
	protected static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	protected static String screenText(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with everything under it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews, so their text is collected too.
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** A user the stand-in knows, logged in through the app's own login screen. */
	protected LoginActivity login(String phone, String password) {
		// This is the same lock the server holds while it answers, which
		// bankListLoadedWhileAwayShowsOnReturn depends on.
		synchronized (server.state()) {
			// An existing user is kept as is, so a second login with a new password does not
			// change the stored one.
			if (server.state().user(phone) == null) {
				server.state().addUser(phone, password);
			}
		}
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.reg_phone, phone);
		type(login, R.id.reg_pwd, password);
		click(login, R.id.reg_go);
		// Login counts as done only when a token is stored and the login screen is finishing.
		waitUntil("login", () -> !AppConfig.getToken().isEmpty() && login.isFinishing());
		return login;
	}
}
