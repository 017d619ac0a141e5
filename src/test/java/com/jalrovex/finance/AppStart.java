package com.jalrovex.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalrovex.financemaster.R;

import org.junit.Test;

import java.time.Duration;

/**
 * The start (README): the stand-in server on 127.0.0.1, the app's domain setting pointed at it,
 * then the launcher activity under Robolectric, routed on as the app does, printing each screen.
 * Run with: mvn -B -q test -Dtest=AppStart (not part of the test run).
 */
public class AppStart extends AppTestSupport {

	@Test
	public void start() throws Exception {
		IntroActivity intro = launch(IntroActivity.class);
		print(intro, "splash");
		// Advances the main looper's clock by three seconds so the splash's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("start request", () -> !com.jalrovex.net.StartRequest.isUpdating());
		Intent next = nextStarted();
		// No started activity after the splash means the first-launch guide is showing.
		if (next == null) {
			print(intro, "guide");
			// A first launch: the guide's begin button, as a person taps it on the last page.
			intro.findViewById(R.id.intro_begin).performClick();
			next = nextStarted();
		}
		Activity screen = follow(next);
		if (screen instanceof MainActivity) {
			ListView list = (ListView) screen.findViewById(R.id.list);
			// The list fills asynchronously, so this polls until its adapter holds more than two
			// rows.
			waitUntil("home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen, "landed");
	}

	private static void print(Activity a, String what) {
		System.out.println("=== " + a.getClass().getSimpleName() + " (" + what + ")");
		if (a instanceof MainActivity) {
			// Robolectric's TabHost keeps every tab's content shown: print the current tab and the tab bar.
			MainActivity main = (MainActivity) a;
			// In tab index order, since getCurrentTab() picks the entry.
			int[] tabs = {R.id.fragment_main, R.id.fragment_products_group, R.id.fragment_property, R.id.fragment_usercenter};
			System.out.println(screenText(main.findViewById(tabs[main.tabHost.getCurrentTab()]))
					+ screenText(main.findViewById(android.R.id.tabs)));
		} else {
			System.out.println(screenText(a));
		}
	}
}
