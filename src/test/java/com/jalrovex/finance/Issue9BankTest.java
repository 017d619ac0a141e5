package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.junit.Test;

/** Issue 9: bank card binding, recharge, withdrawal and its progress. */
public class Issue9BankTest extends AppTestSupport {
	private static final String PHONE = "13812345678";

	@Test
	public void explore() throws Exception {
		login(PHONE, "abc123");
		server.state().setPayPassword(PHONE, AppUtils.encryptPayPwd("123456"));
		Intent i = new Intent(app(), MainActivity.class);
		MainActivity main = launch(MainActivity.class, i);
		waitUntil("pay pwd", () -> !AppConfig.getPayPassword().isEmpty());
		System.out.println("SCREEN:\n" + screenText(main));
		main.findViewById(R.id.cunqian).performClick();
		Intent next = nextStarted();
		System.out.println("NEXT " + next);
	}
}
