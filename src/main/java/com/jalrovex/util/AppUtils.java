package com.jalrovex.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalrovex.finance.MainActivity;
import com.jalrovex.finance.RegisterActivity;
import com.jalrovex.finance.WebActivity;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.HttpClientHelper;
import com.jalrovex.ui.PopTextDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Stateless helpers for network, preferences, formatting, checks and navigation; every member is
 * static.
 */
public final class AppUtils {
	private static final String HOTLINE = "400-000-0000";
	private static final String NOTIFICATION_CHANNEL = "jalrovex_notice";
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
	/**
	 * Per-position weights of the first 17 id digits. isValidIdNumber indexes ID_CHECK_CODES with
	 * the weighted sum mod 11, so remainder 2 gives 'X'.
	 */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";
	/** Bank name fragments and the codes the pay channels take; the first match wins. */
	private static final Map<String, String> BANK_CODES = new LinkedHashMap<String, String>();

	static {
		// Insertion order matters: a LinkedHashMap iterates in that order, and getBankCode returns
		// the first fragment found in the name.
		BANK_CODES.put("工商", "ICBC");
		BANK_CODES.put("农业", "ABC");
		BANK_CODES.put("建设", "CCB");
		BANK_CODES.put("交通", "COMM");
		BANK_CODES.put("招商", "CMB");
		BANK_CODES.put("民生", "CMBC");
		BANK_CODES.put("光大", "CEB");
		BANK_CODES.put("中信", "CITIC");
		BANK_CODES.put("兴业", "CIB");
		BANK_CODES.put("浦发", "SPDB");
		BANK_CODES.put("浦东发展", "SPDB");
		BANK_CODES.put("平安", "PAB");
		BANK_CODES.put("华夏", "HXB");
		BANK_CODES.put("广发", "GDB");
		BANK_CODES.put("广东发展", "GDB");
		BANK_CODES.put("邮政", "PSBC");
		BANK_CODES.put("邮储", "PSBC");
		BANK_CODES.put("北京银行", "BOB");
		BANK_CODES.put("上海银行", "SHB");
		BANK_CODES.put("中国银行", "BOC");
	}

	private AppUtils() {
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static HttpClientHelper createHttpClient(Context context) throws IOException {
		return new HttpClientHelper(context.getApplicationContext());
	}

	/**
	 * The entity's stream, unzipped when the server sent it gzip-encoded.
	 */
	public static InputStream getContentStream(HttpEntity entity) throws IOException {
		InputStream is = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// Lower-casing in Locale.US keeps the check independent of the device language; contains()
		// also accepts values such as "x-gzip".
		if (is != null && encoding != null && encoding.getValue() != null
				&& encoding.getValue().toLowerCase(Locale.US).contains("gzip")) {
			return new GZIPInputStream(is);
		}
		return is;
	}

	/**
	 * Reads the whole stream as UTF-8 text; the stream is left open.
	 */
	public static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		// Decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}

	/**
	 * Downloads url (a path is taken relative to the domain) into the app's files directory under
	 * fileName. Runs on the calling thread. Returns the file's path, or null on any failure, in
	 * which case an older file of that name stays as it was.
	 */
	public static String downloadFile(Context context, String fileName, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The body goes to a .part file first and is renamed only when complete, so a failed or
		// cut-off download never replaces target.
		File target = new File(context.getFilesDir(), fileName);
		File temp = new File(context.getFilesDir(), fileName + ".part");
		HttpClientHelper client = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			client = createHttpClient(context);
			HttpResponse response = client.executeRequest(new HttpGet(getImageUrl(context, url)));
			// Any status but 200 yields null and nothing is written.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e("AppUtils", "download " + url + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			is = getContentStream(response.getEntity());
			os = new FileOutputStream(temp);
			copy(is, os);
			// Closed before the rename so every byte is on disk; nulled so finally does not close
			// it a second time.
			os.close();
			os = null;
			if (!temp.renameTo(target)) {
				return null;
			}
			return target.getAbsolutePath();
		} catch (Exception e) {
			Log.e("AppUtils", "download " + url + " failed: " + e);
			return null;
		} finally {
			AppConfig.closeQuietly(is);
			AppConfig.closeQuietly(os);
			// Removes the partial file on every failure path; after a successful rename there is
			// nothing left to delete.
			temp.delete();
			if (client != null) {
				client.release();
			}
		}
	}

	/**
	 * Reads a value saved by savePreference (the "AppStartInfo" preferences, which StartRequest
	 * also reads).
	 */
	public static String getString(Context context, String key) {
		// A key that was never saved reads as "", not null.
		return context.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreference(Context context, String key, String value) {
		// commit() writes synchronously, so the value is on disk when this returns.
		context.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * 0 when the package cannot be looked up.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", e.toString());
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", e.toString());
			return "";
		}
	}

	/**
	 * The manifest's application meta-data value of that name as text ("" when absent); numbers
	 * are given as their text.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			android.os.Bundle data = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// get() rather than getString(), so integer and boolean meta-data come back too, e.g.
			// 7 as "7".
			Object value = data == null ? null : data.get(name);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", e.toString());
			return "";
		}
	}

	/**
	 * The device id where the system gives it to the app, else the Android id, else "".
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		// The whole lookup is guarded. Without phone permission getDeviceId() throws
		// SecurityException, and the Android id is used instead.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			if (!TextUtils.isEmpty(id)) {
				return id;
			}
		} catch (Exception e) {
			Log.v("AppUtils", "no device id: " + e);
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/**
	 * Formats an amount given as text. mode 0: grouped with two decimals ("1,234.50"); mode
	 * above 0: grouped with at most two decimals and no trailing zeros ("1,234.5", "0"); mode
	 * below 0: grouped whole number ("1,235"). Rounds half up. Text that is not a number (such as
	 * "--") is returned unchanged, null as "".
	 */
	public static String formatAmount(String value, int mode) {
		if (value == null) {
			return "";
		}
		BigDecimal number;
		try {
			// Grouping commas are stripped first, so already formatted text such as "1,234.5"
			// parses again.
			number = new BigDecimal(value.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return value;
		}
		String pattern = mode == 0 ? "#,##0.00" : (mode > 0 ? "#,##0.##" : "#,##0");
		// Chinese symbols fix ',' and '.' as separators whatever the device locale. E.g.
		// "1234.565" gives "1,234.57" in mode 0, "1,234.57" in mode 1 and "1,235" in mode -1.
		DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.CHINA));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(number);
	}

	/**
	 * Today's date in the given SimpleDateFormat pattern.
	 */
	public static String formatDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * A time left in milliseconds as "2天3小时5分", "3小时5分" or, under an hour, "5分9秒".
	 */
	public static String formatCountDown(long millis) {
		// A negative time left counts as zero. E.g. 183909000 ms is 183909 s: 2 days, 3 hours, 5
		// minutes, shown as "2天3小时5分". Seconds appear only under an hour.
		long seconds = Math.max(0, millis / 1000);
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		if (days > 0) {
			return days + "天" + hours + "小时" + minutes + "分";
		}
		if (hours > 0) {
			return hours + "小时" + minutes + "分";
		}
		return minutes + "分" + seconds % 60 + "秒";
	}

	public static int dpToPx(Context context, float dp) {
		// Rounded to the nearest pixel: 1.5 dp at density 1.0 gives 2 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * The side in pixels of one dot of the gesture lock's small 3x3 preview.
	 */
	public static float getDotSize(Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * A mainland mobile number: 11 digits starting 13 to 19.
	 */
	public static boolean isValidPhone(String phone) {
		// matches() needs the whole string, so spaces, a +86 prefix or a twelfth digit fail.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * A resident id number: 15 digits, or 17 digits and a check character (digit or X) that
	 * matches the weighted sum of the 17 (GB 11643).
	 */
	public static boolean isValidIdNumber(String id) {
		if (id == null) {
			return false;
		}
		// 15-digit numbers carry no check character and pass on form alone.
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Digits only here: the regex above already ruled out an X among the first 17.
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// A lower-case x is accepted as X.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}

	public static boolean containsChinese(String text) {
		return text != null && CHINESE.matcher(text).find();
	}

	/**
	 * Hex MD5 of the UTF-8 text, upper case when upperCase is set.
	 */
	public static String md5(String text, boolean upperCase) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// null is hashed as the empty string.
			String hex = toHex(digest.digest((text == null ? "" : text).getBytes("UTF-8")));
			return upperCase ? hex.toUpperCase(Locale.US) : hex;
		} catch (Exception e) {
			Log.e("AppUtils", e.toString());
			return "";
		}
	}

	/**
	 * Lower-case hex MD5 of the file's bytes, or "" when it cannot be read.
	 */
	public static String md5(File file) {
		InputStream is = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			Log.e("AppUtils", e.toString());
			return "";
		} catch (NoSuchAlgorithmException e) {
			Log.e("AppUtils", e.toString());
			return "";
		} finally {
			AppConfig.closeQuietly(is);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask keeps four bits after the sign-extending shift, so byte -85 (0xAB) gives
			// "ab". forDigit yields lower case.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * The form of the pay password that is sent to the server and kept in AppConfig: the
	 * lower-case MD5 of the six digits.
	 */
	public static String encryptPayPwd(String pwd) {
		return md5(pwd, false);
	}

	/**
	 * Checks pwd against the stored pay password. Returns 0 when it matches; otherwise adds one
	 * to today's fail count (AppConfig) and returns the new count.
	 */
	public static int verifyPayPwd(Context context, String pwd) {
		// Called before the static AppConfig getters, as the other AppConfig users in this class
		// do.
		AppConfig.getInstance(context);
		// An empty pwd never matches and is counted as a failure.
		if (!TextUtils.isEmpty(pwd) && encryptPayPwd(pwd).equals(AppConfig.getPayPassword())) {
			return 0;
		}
		// A match does not reset the fail count.
		int failCount = AppConfig.getPayPwdFailCount() + 1;
		AppConfig.setPayPwdFailCount(failCount);
		return failCount;
	}

	/**
	 * The gesture lock is kept per user key (the phone) in the "Userinfo" preferences.
	 */
	private static SharedPreferences lockPrefs(Context context) {
		return context.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Whether the lock is switched on for this user. Saving a pattern switches it on; it can be on
	 * with no pattern yet, and then the splash asks for one to be set.
	 */
	public static boolean isLockPwdEnabled(Context context, String key) {
		// Every lock key ends in the user key, so each phone number has its own switch, pattern
		// and retry count on the device.
		return lockPrefs(context).getBoolean("ATL_LOCK_ENABLED_" + key, false);
	}

	public static void enableLockPwd(Context context, String key) {
		lockPrefs(context).edit().putBoolean("ATL_LOCK_ENABLED_" + key, true).commit();
	}

	/**
	 * Switches the lock off and keeps the pattern, so switching it on again needs no new one.
	 */
	public static void disableLockPwd(Context context, String key) {
		lockPrefs(context).edit().putBoolean("ATL_LOCK_ENABLED_" + key, false).commit();
	}

	/**
	 * The stored pattern as saved (TextCodec-encoded), or "" when none is set.
	 */
	public static String getLockPassword(Context context, String key) {
		return lockPrefs(context).getString("ATL_LOCK_PWD_" + key, "");
	}

	/**
	 * Stores the encoded pattern, switches the lock on and gives back the full retry count.
	 */
	public static void saveLockPassword(Context context, String key, String encodedPattern) {
		// One commit, so the pattern, the switch and the retry reset are written together.
		lockPrefs(context).edit().putString("ATL_LOCK_PWD_" + key, encodedPattern)
				.putBoolean("ATL_LOCK_ENABLED_" + key, true)
				.remove("ATL_LOCK_RETRY_" + key).commit();
	}

	/**
	 * Removes the pattern, the switch and the retry count of this user.
	 */
	public static void clearLockPassword(Context context, String key) {
		lockPrefs(context).edit().remove("ATL_LOCK_PWD_" + key)
				.remove("ATL_LOCK_ENABLED_" + key)
				.remove("ATL_LOCK_RETRY_" + key).commit();
	}

	/**
	 * Tries left to unlock; 5 until a wrong pattern is counted.
	 */
	public static int getLockRetryCount(Context context, String key) {
		return lockPrefs(context).getInt("ATL_LOCK_RETRY_" + key, 5);
	}

	public static void setLockRetryCount(Context context, String key, int count) {
		lockPrefs(context).edit().putInt("ATL_LOCK_RETRY_" + key, count).commit();
	}

	/**
	 * Creates and shows an indeterminate progress dialog; back cancels it, a touch outside does
	 * not.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage("加载中...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void showToast(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A message in the app's dialog with one confirm button; an empty title shows none.
	 */
	public static void alert(Context context, String title, String message) {
		PopTextDialog.Builder builder = new PopTextDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton("确定", null).create().show();
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing without an input service or a view; the token comes from the view's window.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses view and opens the keyboard for it.
	 */
	public static void showSoftInput(Context context, View view) {
		if (view == null) {
			return;
		}
		// Focus comes first because the keyboard opens only for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Detaches the drawables under view from their views and empties its groups (adapter views
	 * keep their rows), so a destroyed screen's bitmaps can be freed.
	 */
	public static void unbindDrawables(Context context, View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Drops the drawable's reference back to the view so neither keeps the other alive.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(context, group.getChildAt(i));
			}
			// AdapterView throws on removeAllViews(); its rows belong to its adapter.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * A notification that opens intent when tapped and then goes away; a missing title shows the
	 * app's name.
	 */
	public static Notification buildNotification(Context context, PendingIntent intent,
			String title, String content) {
		Notification.Builder builder;
		// From Android 8 on, a notification needs a channel. Creating an existing channel again
		// leaves the user's settings for it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// An app without an icon falls back to a system icon, because a notification needs a small
		// icon.
		int icon = context.getApplicationInfo().icon;
		return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
				.setContentText(content)
				.setContentIntent(intent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.build();
	}

	private static void start(Context context, Intent intent) {
		// A start from a non-Activity context, such as the application, needs a new task or the
		// system refuses it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("AppUtils", e.toString());
			showToast(context, "没有可以打开的应用");
		}
	}

	/**
	 * Opens url in the app's WebActivity under title.
	 */
	public static void openWebPage(Context context, String title, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("WEBPAGE_TITLE", title);
		intent.putExtra("WEBPAGE_URL", url);
		start(context, intent);
	}

	/**
	 * Opens url in the browser.
	 */
	public static void openUrl(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the dialer with the support hotline filled in.
	 */
	public static void dialHotline(Context context) {
		// The dashes are dropped so the dialer gets digits only.
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HOTLINE.replace("-", ""))));
	}

	/**
	 * Shares message (and link, when given, on its own line) as text through the system chooser.
	 */
	public static void share(Context context, String message, String title, String link) {
		String text = message == null ? "" : message;
		if (!TextUtils.isEmpty(link)) {
			// An empty link adds nothing, not even the line break.
			text += "\n" + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		start(context, Intent.createChooser(send, "分享到"));
	}

	/**
	 * Shares the user's invite code; name, when not empty, signs the invitation.
	 */
	public static void shareInviteCode(Context context, String inviteCode, String name) {
		String appName = context.getString(R.string.app_name);
		String message = (TextUtils.isEmpty(name) ? "" : name) + "邀请你一起用" + appName
				+ "，注册时填写我的邀请码 " + inviteCode + " 即可领取礼券。";
		share(context, message, appName, null);
	}

	/**
	 * Shows message and opens the sign-up screen, where the invite code is entered.
	 */
	public static void gotoInputReferrer(Context context, String message) {
		showToast(context, message);
		start(context, new Intent(context, RegisterActivity.class));
	}

	/**
	 * Gives up a real-name binding in progress: the card details entered so far are dropped
	 * unless a card is already bound, the user is logged out when logout is set, and the app
	 * returns to MainActivity.
	 */
	public static void gotoCleanIdentity(Context context, boolean logout) {
		AppConfig.getInstance(context);
		// Only the flag "1" marks a bound card; any other value, including none, drops the saved
		// bind info.
		if (!"1".equals(AppConfig.getBindCardFlag())) {
			AppConfig.saveBindInfo(null);
		}
		if (logout) {
			AppConfig.clearToken();
		}
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP closes the screens above an existing MainActivity instead of stacking a new
		// one on them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		start(context, intent);
	}

	/**
	 * The product list takes its default sort (heat, descending) only while attached to a screen,
	 * since the sort header reads the screen's resources.
	 */
	public static boolean shouldApplyDefaultSort(Context context) {
		return context != null;
	}

	/**
	 * A full URL for an image: one starting with "http" as it is, a path under the domain.
	 */
	public static String getImageUrl(Context context, String url) {
		// "http" also covers "https"; an empty url is returned as it came.
		if (TextUtils.isEmpty(url) || url.startsWith("http")) {
			return url;
		}
		AppConfig.getInstance(context);
		// A slash goes in only when url has none in front, so "a.png" and "/a.png" give the same
		// URL.
		return AppConfig.getDomain() + (url.startsWith("/") ? "" : "/") + url;
	}

	/**
	 * The logo of a bank by its logo name, served under the domain's /static/banklogo/.
	 */
	public static String getBankLogoUrl(Context context, String name) {
		if (TextUtils.isEmpty(name) || name.startsWith("http")) {
			return name;
		}
		AppConfig.getInstance(context);
		return AppConfig.getDomain() + "/static/banklogo/" + name;
	}

	/**
	 * The code of a bank by its Chinese name ("中国工商银行" gives "ICBC"), or "" when unknown.
	 */
	public static String getBankCode(String bankName) {
		if (!TextUtils.isEmpty(bankName)) {
			for (Map.Entry<String, String> entry : BANK_CODES.entrySet()) {
				// contains(), so a full name like "中国建设银行" matches its fragment "建设".
				if (bankName.contains(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return "";
	}
}
