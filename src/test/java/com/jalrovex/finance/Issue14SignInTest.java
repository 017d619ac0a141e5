package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.util.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Issue 14: daily sign-in by tapping or shaking, make-up sign-in and points. */
public class Issue14SignInTest extends AppTestSupport {
	static final String PHONE = "13812340014";
	static final String PWD = "abc12345";

	State.User user() {
		return server.state().user(PHONE);
	}

	/** Logs in (with a bound card when asked), lets the Me tab load the user, and opens sign-in from the home tab. */
	SignInActivity openSignIn(boolean card) throws Exception {
		synchronized (server.state()) {
			server.state().addUser(PHONE, PWD);
			if (card)
				server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222021234567890123", PHONE, null);
		}
		login(PHONE, PWD);
		MainActivity main = launch(MainActivity.class);
		String flag = card ? "1" : "0";
		waitUntil("user info", () -> flag.equals(AppConfig.getBindCardFlag()) && AppConfig.getUserName() != null);
		while (nextStarted() != null)
			;
		main.findViewById(R.id.sign).performClick();
		Intent intent = nextStarted();
		assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
		return follow(intent);
	}

	static String button(SignInActivity a) {
		TextView b = (TextView) a.findViewById(R.id.sign_sign);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	static String score(SignInActivity a) {
		return ((TextView) a.findViewById(R.id.sign_score)).getText().toString();
	}

	@Test
	public void signInByButton() throws Exception {
		SignInActivity a = openSignIn(true);
		waitUntil("week", () -> !button(a).isEmpty());
		System.out.println("TODAY " + server.state().today() + " button " + button(a) + " score " + score(a));
		click(a, R.id.sign_sign);
		waitUntil("signed", () -> score(a).endsWith("10"));
		System.out.println(screenText(a));
	}
}
