package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Sign up with an SMS code, voice code and invite code. */
public class SignUpTest extends AppTestSupport {
	private static final String PHONE = "13912345678";


	/** Login screen -> register -> the code screen, with a code the stand-in sent to the phone. */
	private RegisterConfirmActivity toCodeScreen(String invite) throws Exception {
		return follow(codeScreenIntent(invite));
	}

	/**
	 * Takes the real path: login, register, then the form sends the code for PHONE. An empty
	 * invite means none.
	 */
	private Intent codeScreenIntent(String invite) throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.logon_reg);
		RegisterActivity reg = follow(waitStarted(RegisterActivity.class));
		type(reg, R.id.reg_phone, PHONE);
		type(reg, R.id.reg_pwd, "abc123");
		type(reg, R.id.reg_yqm, invite);
		click(reg, R.id.reg_go);
		return waitStarted(RegisterConfirmActivity.class);
	}

	@Test
	public void signUpGoesOnWhenTheCodeScreenIsRecreated() throws Exception {
		// The code screen must keep its phone and password across recreation, or the code below
		// could not complete the sign-up.
		RegisterConfirmActivity confirm = Robolectric.buildActivity(RegisterConfirmActivity.class, codeScreenIntent(""))
				.setup().recreate().get();
		type(confirm, R.id.reg_yzm, server.lastCode(PHONE));
		click(confirm, R.id.reg_go);
		assertNotNull(waitStarted(RegisterGuideActivity.class));
		assertNotNull(server.state().user(PHONE));
	}

	@Test
	public void newPhoneSignsUpAndLandsLoggedIn() throws Exception {
		RegisterConfirmActivity confirm = toCodeScreen("");
		String code = server.lastCode(PHONE);
		assertNotNull(code);
		type(confirm, R.id.reg_yzm, code);
		click(confirm, R.id.reg_go);

		RegisterGuideActivity guide = follow(waitStarted(RegisterGuideActivity.class));
		assertTrue(confirm.isFinishing());
		// Accepts the amount written as either "20" or "20.00".
		assertTrue(screenText(guide), screenText(guide).matches("(?s).*\\b20(\\.00)?元礼券已发放至我的礼券中.*"));
		assertNotNull(server.state().user(PHONE));
		assertEquals(PHONE, AppConfig.getUserPhone());
		assertFalse(AppConfig.getToken().isEmpty());

		click(guide, R.id.reg_go);
		MainActivity main = follow(waitStarted(MainActivity.class));
		assertTrue(guide.isFinishing());
		assertFalse(main.isFinishing());
		assertFalse(AppConfig.getToken().isEmpty());
	}

	@Test
	public void voiceCodeCallsThePhone() throws Exception {
		RegisterConfirmActivity confirm = toCodeScreen("");
		String smsCode = server.lastCode(PHONE);
		View voice = confirm.findViewById(R.id.phone_yzm);
		assertEquals(View.GONE, voice.getVisibility());
		// the 60 s lockout has run out: the next tick ends it
		confirm.countdown = 1;
		waitUntil("voice option", () -> voice.getVisibility() == View.VISIBLE);
		assertEquals(confirm.getString(R.string.send_again), ((android.widget.TextView) confirm.findViewById(R.id.reg_endag)).getText().toString());

		click(confirm, R.id.phone_yzm);
		waitUntil("call notice", () -> ShadowDialog.getLatestDialog() != null
				&& screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请不要拒接"));
		// The voice call sends a new code, which replaces the SMS one.
		assertNotEquals(smsCode, server.lastCode(PHONE));

		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.pop_confirm).performClick();
		waitUntil("notice closed", () -> !notice.isShowing());
		assertTrue(confirm.findViewById(R.id.reg_yzm).hasFocus());
	}

	@Test
	public void incomingSmsFillsTheCode() throws Exception {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		RegisterConfirmActivity confirm = toCodeScreen("");
		String code = server.lastCode(PHONE);
		ContentValues row = new ContentValues();
		row.put("address", "10690000");
		// The app has to pick the code out of the message text.
		row.put("body", "【理财帝】您的注册验证码为" + code + "，请勿泄露。");
		row.put("date", System.currentTimeMillis());
		confirm.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);

		EditText input = (EditText) confirm.findViewById(R.id.reg_yzm);
		waitUntil("code filled", () -> code.equals(input.getText().toString()));
	}

	@Test
	public void badPhoneOrPasswordIsRefusedOnTheForm() {
		RegisterActivity reg = launch(RegisterActivity.class);
		type(reg, R.id.reg_phone, "12345678901");
		type(reg, R.id.reg_pwd, "abc123");
		click(reg, R.id.reg_go);
		assertEquals(reg.getString(R.string.reg_phone_error), lastToast());

		type(reg, R.id.reg_phone, PHONE);
		// Letters only, digits only, and four characters: each gets the same toast.
		for (String bad : new String[] {"abcdef", "123456", "ab12"}) {
			type(reg, R.id.reg_pwd, bad);
			click(reg, R.id.reg_go);
			assertEquals(bad, reg.getString(R.string.reg_pwd_error), lastToast());
		}
		type(reg, R.id.reg_pwd, "密码abc123");
		click(reg, R.id.reg_go);
		assertEquals("密码中不能有中文", lastToast());
		// The form refuses locally: nothing is started and no code is requested.
		assertNull(nextStarted());
		assertNull(server.lastCode(PHONE));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		RegisterConfirmActivity confirm = toCodeScreen("");
		String code = server.lastCode(PHONE);
		// Always differs from the code that was sent.
		type(confirm, R.id.reg_yzm, code.equals("000000") ? "111111" : "000000");
		click(confirm, R.id.reg_go);
		waitUntil("error toast", () -> "验证码错误".equals(lastToast()));
		assertNull(server.state().user(PHONE));

		// An empty code is refused before any request, with a prompt to enter it.
		type(confirm, R.id.reg_yzm, "");
		click(confirm, R.id.reg_go);
		assertEquals(confirm.getString(R.string.reg_yzm_receieved), lastToast());
	}

	@Test
	public void unknownInviteCodeAsksToGoOnWithout() throws Exception {
		RegisterActivity reg = launch(RegisterActivity.class);
		type(reg, R.id.reg_phone, PHONE);
		type(reg, R.id.reg_pwd, "abc123");
		type(reg, R.id.reg_yqm, "NOSUCH");
		click(reg, R.id.reg_go);
		waitUntil("invite dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
						.contains(reg.getString(R.string.error_yqm_fail)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNull(server.lastCode(PHONE));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pop_cancel).getVisibility());

		dialog.findViewById(R.id.pop_confirm).performClick();
		Intent next = waitStarted(RegisterConfirmActivity.class);
		// Going on without the invite passes an empty invite code, not the rejected "NOSUCH".
		assertEquals("", next.getStringExtra("REG_USER_YQM"));
		assertNotNull(server.lastCode(PHONE));
	}

	@Test
	public void registeredPhoneIsRefused() {
		server.state().addUser(PHONE, "abc123");
		RegisterActivity reg = launch(RegisterActivity.class);
		type(reg, R.id.reg_phone, PHONE);
		type(reg, R.id.reg_pwd, "abc123");
		click(reg, R.id.reg_go);
		waitUntil("error toast", () -> "该手机号已注册".equals(lastToast()));
		// An already registered phone is never sent a code.
		assertNull(server.lastCode(PHONE));
		assertFalse(reg.isFinishing());
	}

	/** The phone's SMS store as the system's provider keeps it: one sms table, rows under content://sms. */
	public static class SmsProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// In memory only, so the rows last as long as this provider instance.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER,"
					+ " type INTEGER DEFAULT 1)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is not matched: every uri, inbox or not, reads the one sms table.
			return db.query("sms", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Rows are never changed or removed here; update and delete report 0 rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
