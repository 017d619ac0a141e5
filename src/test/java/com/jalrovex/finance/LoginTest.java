package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalrovex.financemaster.R;
import com.jalrovex.stub.State;
import com.jalrovex.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, log out, forgot password and change password. */
public class LoginTest extends AppTestSupport {
	private static final String PHONE = "13712345678";


	/**
	 * This does not wait for the answer; callers watch for the resulting toast.
	 */
	private LoginActivity typeLogin(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.reg_phone, phone);
		type(login, R.id.reg_pwd, password);
		click(login, R.id.reg_go);
		return login;
	}

	/** login() returns once the token is saved; the screen's own success handling comes after. */
	private LoginActivity loggedIn(String phone, String password) {
		LoginActivity login = login(phone, password);
		// This waits for the screen's own success handling, which comes after the token is saved.
		waitUntil("login handled", login::isFinishing);
		return login;
	}

	private boolean passwordIs(String password) {
		// The stored digest is compared ignoring case.
		return server.state().user(PHONE).pwdDigest.equalsIgnoreCase(State.pwdDigest(password));
	}

	@Test
	public void logInGoesOnAsTheAccountNeeds() {
		server.state().addUser(PHONE, "abc123");
		LoginActivity login = loggedIn(PHONE, "abc123");
		assertEquals(PHONE, AppConfig.getUserPhone());
		assertEquals(login.getString(R.string.login_success), lastToast());
		// no card bound yet: on to binding and recharge
		assertNotNull(waitStarted(LianDongChargeActivity.class));
		assertTrue(login.isFinishing());

		// a card is bound but this phone has no gesture lock yet: set one
		server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222020000000000001", PHONE, null);
		// Clearing the token makes the second login go through the screen again and take the card
		// branch.
		AppConfig.clearToken();
		loggedIn(PHONE, "abc123");
		assertNotNull(waitStarted(LockPwdActivity.class));
	}

	@Test
	public void logOutFromSettings() {
		loggedIn(PHONE, "abc123");
		MainActivity main = launch(MainActivity.class);
		// Starting on tab 3 lets the logout be seen as a return to tab 0.
		main.tabHost.setCurrentTab(3);
		SettingsActivity settings = launch(SettingsActivity.class);
		click(settings, R.id.settings_exit);
		waitUntil("back on the home tab", () -> main.tabHost.getCurrentTab() == 0);
		assertTrue(AppConfig.getToken().isEmpty());
		assertTrue(AppConfig.getUserPhone().isEmpty());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWhileLoggedOut() throws Exception {
		server.state().addUser(PHONE, "abc123");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_forgetpwd);
		ForgotPasswordActivity forgot = follow(waitStarted(ForgotPasswordActivity.class));
		type(forgot, R.id.reg_phone, PHONE);
		click(forgot, R.id.forgot_go);
		RegisterConfirmActivity confirm = follow(waitStarted(RegisterConfirmActivity.class));
		// Moving on to the code screen closes the phone screen.
		assertTrue(forgot.isFinishing());
		type(confirm, R.id.reg_yzm, server.lastCode(PHONE));
		click(confirm, R.id.reg_go);
		ModifyPwdActivity modify = follow(waitStarted(ModifyPwdActivity.class));
		type(modify, R.id.reg_pwd, "xyz789");
		click(modify, R.id.confirm);
		waitUntil("password reset", modify::isFinishing);
		assertEquals(modify.getString(R.string.settings_pwd_modifysucc), lastToast());
		assertTrue(passwordIs("xyz789"));
		assertTrue(AppConfig.getToken().isEmpty());

		// The old password must now be refused, and only the new one logs in.
		typeLogin(PHONE, "abc123");
		waitUntil("old password refused", () -> "密码错误".equals(lastToast()));
		loggedIn(PHONE, "xyz789");
	}

	@Test
	public void passwordIsChangedFromSettings() throws Exception {
		loggedIn(PHONE, "abc123");
		MainActivity main = launch(MainActivity.class);
		main.tabHost.setCurrentTab(3);
		SettingsActivity settings = launch(SettingsActivity.class);
		click(settings, R.id.settings_modifypwd);
		ModifyPwdActivity modify = follow(waitStarted(ModifyPwdActivity.class));
		type(modify, R.id.reg_pwdold, "abc123");
		type(modify, R.id.reg_pwd, "new456");
		click(modify, R.id.confirm);
		waitUntil("password changed", modify::isFinishing);
		assertTrue(passwordIs("new456"));
		assertTrue(AppConfig.getToken().isEmpty());
		waitUntil("settings closed", settings::isFinishing);
		assertEquals(0, main.tabHost.getCurrentTab());
		assertNotNull(waitStarted(LoginActivity.class));
	}

	@Test
	public void passwordChangeKeepsItsFlowWhenTheScreenIsRecreated() throws Exception {
		loggedIn(PHONE, "abc123");
		click(launch(SettingsActivity.class), R.id.settings_modifypwd);
		// The screen is recreated before use. The old-password field must still show, proving the
		// change-password flow survived.
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, waitStarted(ModifyPwdActivity.class))
				.setup().recreate().get();
		assertEquals(View.VISIBLE, modify.findViewById(R.id.oldpwdlayout).getVisibility());
		type(modify, R.id.reg_pwdold, "abc123");
		type(modify, R.id.reg_pwd, "new456");
		click(modify, R.id.confirm);
		waitUntil("password changed", modify::isFinishing);
		assertTrue(passwordIs("new456"));
	}

	@Test
	public void forgottenPasswordIsResetWhileLoggedIn() throws Exception {
		loggedIn(PHONE, "abc123");
		SettingsActivity settings = launch(SettingsActivity.class);
		click(settings, R.id.settings_forgotpwd);
		RegisterConfirmActivity confirm = follow(waitStarted(RegisterConfirmActivity.class));
		// When logged in, no code is sent until the resend button is pressed.
		assertNull(server.lastCode(PHONE));
		click(confirm, R.id.reg_endag);
		waitUntil("code sent", () -> server.lastCode(PHONE) != null);
		type(confirm, R.id.reg_yzm, server.lastCode(PHONE));
		click(confirm, R.id.reg_go);
		ModifyPwdActivity modify = follow(waitStarted(ModifyPwdActivity.class));
		type(modify, R.id.reg_pwd, "pqr321");
		click(modify, R.id.confirm);
		waitUntil("password reset", modify::isFinishing);
		assertTrue(passwordIs("pqr321"));
		assertTrue(AppConfig.getToken().isEmpty());
	}

	@Test
	public void badPhoneOrPasswordIsRefusedOnTheForm() {
		LoginActivity login = typeLogin("2345", "abc123");
		assertEquals(login.getString(R.string.reg_phone_error), lastToast());
		type(login, R.id.reg_phone, PHONE);
		type(login, R.id.reg_pwd, "abc");
		click(login, R.id.reg_go);
		assertEquals(login.getString(R.string.reg_pwd_error), lastToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordOrUnknownPhoneShowsTheServersAnswer() {
		server.state().addUser(PHONE, "abc123");
		typeLogin(PHONE, "abc124");
		waitUntil("wrong password", () -> "密码错误".equals(lastToast()));
		typeLogin("13700000000", "abc123");
		waitUntil("unknown phone", () -> "该手机号尚未注册".equals(lastToast()));
		assertTrue(AppConfig.getToken().isEmpty());
	}

	@Test
	public void wrongCodeDoesNotOpenTheNewPassword() throws Exception {
		server.state().addUser(PHONE, "abc123");
		ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
		type(forgot, R.id.reg_phone, PHONE);
		click(forgot, R.id.forgot_go);
		RegisterConfirmActivity confirm = follow(waitStarted(RegisterConfirmActivity.class));
		String code = server.lastCode(PHONE);
		// This picks a code that surely differs from the one the server sent.
		type(confirm, R.id.reg_yzm, code.equals("000000") ? "111111" : "000000");
		click(confirm, R.id.reg_go);
		waitUntil("wrong code", () -> "验证码错误".equals(lastToast()));
		// A wrong code starts no screen, and the code screen stays open.
		assertNull(nextStarted());
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		loggedIn(PHONE, "abc123");
		Intent intent = new Intent(app(), ModifyPwdActivity.class);
		intent.putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.RegisterType.modifypwd.ordinal());
		ModifyPwdActivity modify = launch(ModifyPwdActivity.class, intent);
		type(modify, R.id.reg_pwdold, "abc999");
		type(modify, R.id.reg_pwd, "new456");
		click(modify, R.id.confirm);
		waitUntil("wrong old password", () -> "原密码错误".equals(lastToast()));
		assertTrue(passwordIs("abc123"));
		assertFalse(AppConfig.getToken().isEmpty());
	}

	@Test
	public void expiredSessionOnTheMeTabLogsTheAppOut() {
		server.state().addUser(PHONE, "abc123");
		server.state().bindCard(PHONE, "张三", "11010519491231002X", "6222020000000000001", PHONE, null);
		loggedIn(PHONE, "abc123");
		MainActivity main = launch(MainActivity.class);
		main.tabHost.setCurrentTab(3);
		// Waiting for the account to load means the expired session is met by a refresh, not the
		// first load.
		waitUntil("account loaded", () -> "张三".equals(AppConfig.getUserName()));
		server.state().expireSessions(PHONE);
		// the app's own "refresh the account" signal, as sent after a purchase or a recharge
		main.sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
		waitUntil("logged out", () -> AppConfig.getToken().isEmpty());
		waitUntil("home tab", () -> main.tabHost.getCurrentTab() == 0);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.login_outoftime)));
		assertTrue(AppConfig.getUserPhone().isEmpty());
	}
}
