/*
 * Keeps the app's per-user settings, login token and server addresses behind one static facade
 * over a private SharedPreferences file named "Userinfo". getInstance must run once with a Context
 * before any other static method, because it fills the static context, preferences and editor that
 * every getter and setter uses. Setters write through the one shared editor and commit straight
 * away, so each value is on disk when the call returns. The bound bank card is stored separately,
 * as a serialized object file in the app's files directory, and clearToken cascades through
 * clearUserInfo to delete it. Most URL getters join a fixed path onto getDomain, which falls back
 * to a built-in host when no domain is stored.
 */
package com.jalrovex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.crypto.codec.util.TextCodec;
import com.jalrovex.data.UserInfo;
import com.jalrovex.data.BankCard;
import com.jalrovex.financemaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppConfig {
	private static Context appContext;
	private static UserInfo session;
	private static SharedPreferences prefs;
	/**
	 * One editor shared by every setter; each write is followed by its own commit, so no setter
	 * depends on another to flush its change.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * Lazily filled by getVersionName and then reused for the life of the process.
	 */
	private static String versionName;
	private static AppConfig instance;

	private AppConfig(Context context) {
		appContext = context.getApplicationContext();
		prefs = appContext.getSharedPreferences("Userinfo",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * The constructor keeps only the application context, so the static fields never hold on to an
	 * Activity passed in by a caller. After the first call, the same instance is returned whatever
	 * context is passed.
	 */
	public static AppConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (AppConfig.class) {
				instance = new AppConfig(context.getApplicationContext());
			}
		}
		return instance;
	}

	/**
	 * Goes through getSource, so the first call can also persist the channel code as a side
	 * effect.
	 */
	public static boolean isSpecialSource() {
		return getSource().equals("1008");
	}

	public static void markGuided() {
		editor.putBoolean("CONSTANTS_HAS_GUIDED", true).commit();
	}

	public static boolean hasGuided() {
		return prefs.getBoolean("CONSTANTS_HAS_GUIDED", false);
	}

	/**
	 * Builds the page title from the client tag, the phone, the app id and the app name, joined by
	 * underscores. For example, tag "A", no stored phone, app id "7" and name "X" give
	 * "android_A_7_X"; with phone "138" it becomes "android_A_138_7_X". getUserPhone returns ""
	 * when nothing is stored, so in that case the phone segment and its underscore are skipped.
	 */
	public static String getChatUrl() {
		String chatUrl = "https://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID&jid=JID&pagetitle=android_"
				+ SmUtils.getClientTag(appContext);
		if (!TextUtils.isEmpty(getUserPhone()))
			chatUrl += "_" + getUserPhone();
		chatUrl += "_";
		chatUrl += getAppId();
		chatUrl += "_" + appContext.getString(R.string.app_name);
		return chatUrl;
	}

	/**
	 * An empty result is treated as not cached, so after a failed package lookup the lookup is
	 * retried on the next call.
	 */
	private static String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			try {
				PackageInfo pi = appContext.getPackageManager()
						.getPackageInfo(appContext.getPackageName(), 0);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "";
				Log.e("Config", e.toString());
			}
		}
		return versionName;
	}

	// 获取渠道来源标识，首次读取后保存
	public static String getSource() {
		String source = "";
		source = source + AppUtils.getMetaData(appContext, "SOURCE");
		if (TextUtils.isEmpty(source)) {
			source = "1000";
		}
		// The first value resolved is saved under SOURCE_KEY, and from then on the saved value
		// wins over the manifest metadata. If the first run saved "1008", later builds with
		// different metadata still report "1008" until the preferences are cleared.
		String savedSource = prefs.getString("SOURCE_KEY", "");
		if (TextUtils.isEmpty(savedSource)) {
			editor.putString("SOURCE_KEY", source);
			editor.commit();
		} else {
			source = savedSource;
		}
		Log.v("Config", "GET source:" + source);
		return source;
	}

	public static String getToken() {
		return prefs.getString("ATL_TOKEN", "");
	}

	public static String getAppId() {
		return prefs.getString("ATL_APPID", "");
	}

	/**
	 * Nothing in this class writes PREFS_DOMAIN, so the default host is used unless other code
	 * stores a domain.
	 */
	public static String getDomain() {
		String domain = prefs.getString("PREFS_DOMAIN", "");
		if (TextUtils.isEmpty(domain)) {
			return "https://www.finance-app.example";
		}
		return domain;
	}

	/**
	 * Token and app id are committed one after the other, not in a single batch.
	 */
	public static void saveToken(String token, String appId) {
		editor.putString("ATL_TOKEN", token).commit();
		editor.putString("ATL_APPID", appId).commit();
	}

	/**
	 * Removes the credentials first, then wipes the profile and the bound-card file through
	 * clearUserInfo.
	 */
	public static void clearToken() {
		editor.remove("ATL_TOKEN").remove("ATL_APPID").commit();
		clearUserInfo();
	}

	/**
	 * Clears the profile fields, the encoded pay password and the fail-day marker; passing null to
	 * saveBindInfo deletes the serialized bank-card file.
	 */
	public static void clearUserInfo() {
		editor.remove("ATL_USER_NAME").remove("ATL_USER_ID")
				.remove("ATL_USER_BALANCE").remove("ATL_USER_PHOTO")
				.remove("ATL_USER_PHONE").remove("ATL_USER_BINDCARD_FLAG")
				.remove("ATL_USER_INVITECODE").remove("ATL_PAY_PWD")
				.remove("ATL_PAY_PWD_F_DAY")
				.remove(prefs.getString("ATL_PAY_PWD_F_COUNT", "")).commit();
		saveBindInfo(null);
	}

	public static String getUserPhone() {
		// Stays null only if reading the preference throws; when the key is simply absent, the
		// result is "".
		String userPhone = null;
		try {
			userPhone = prefs.getString("ATL_USER_PHONE", "");
			Log.v("Config", "用户的手机号码:" + userPhone);
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
		return userPhone;
	}

	public static void setUserPhone(String userPhone) {
		try {
			editor.putString("ATL_USER_PHONE", userPhone).commit();
			Log.v("Config", "用户的手机号码:" + userPhone);
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
	}

	public static String getUserName() {
		String userName = null;
		try {
			userName = prefs.getString("ATL_USER_NAME", "");
			Log.v("Config", "用户的姓名:" + userName);
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
		// A missing or empty name is replaced by the display label for a user who has not
		// completed real-name verification.
		if (TextUtils.isEmpty(userName)) {
			userName = "未实名";
		}
		return userName;
	}

	public static void setUserName(String userName) {
		try {
			editor.putString("ATL_USER_NAME", userName).commit();
			Log.v("Config", "用户的名字:" + userName);
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
	}

	public static String getUserId() {
		return prefs.getString("ATL_USER_ID", "");
	}

	public static void setUserId(String userId) {
		editor.putString("ATL_USER_ID", userId).commit();
	}

	/**
	 * The password is stored encoded with TextCodec.encode and read back with TextCodec.decode.
	 */
	public static String getPayPassword() {
		return TextCodec.decode(prefs.getString("ATL_PAY_PWD", ""));
	}

	public static void setPayPassword(String password) {
		editor.putString("ATL_PAY_PWD", TextCodec.encode(password)).commit();
	}

	/**
	 * The daily failure counter uses two entries: ATL_PAY_PWD_F_DAY holds a "yyyy-MM-dd" day
	 * string, and the count is stored under a key equal to that string. If the marker matches
	 * today, that count is returned. If it is from an earlier day, both entries are removed and 0
	 * is returned. With no marker, 0 is returned and nothing is written. Counts therefore reset at
	 * the device's local midnight.
	 */
	public static int getPayPwdFailCount() {
		int failCount = 0;
		String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date());
		String date = prefs.getString("ATL_PAY_PWD_F_DAY", null);
		if (now.equals(date))
			failCount = prefs.getInt(date, 0);
		else if (date != null)
			editor.remove("ATL_PAY_PWD_F_DAY").remove(date).commit();
		return failCount;
	}

	/**
	 * Zero clears the marker and its count. The same day overwrites today's count. Otherwise the
	 * old day's key is dropped and the marker is moved to today. For example, a marker from an
	 * earlier day with count 3, followed by setPayPwdFailCount(1), leaves only today's key, set to
	 * 1.
	 */
	public static void setPayPwdFailCount(int failCount) {
		String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date());
		String date = prefs.getString("ATL_PAY_PWD_F_DAY", null);
		if (failCount == 0) {
			if (date != null)
				editor.remove("ATL_PAY_PWD_F_DAY").remove(date).commit();
		} else if (now.equals(date)) {
			editor.putInt(now, failCount).commit();
		} else {
			editor.remove(date).putString("ATL_PAY_PWD_F_DAY", now)
					.putInt(now, failCount).commit();
		}
	}

	/**
	 * Returns null when the file is absent or when opening, deserializing or casting it fails.
	 * Both streams are closed in finally, the object stream first.
	 */
	public static BankCard loadBindInfo() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		BankCard bindInfo = null;
		try {
			File file = new File(appContext.getFilesDir(), "bindinfo");
			if (file.exists() && file.isFile()) {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				bindInfo = (BankCard) ois.readObject();
			}
		} catch (Exception e) {
			Log.e("Config", "read user to bind card info failed!");
		} finally {
			closeQuietly(ois);
			closeQuietly(fis);
		}
		return bindInfo;
	}

	/**
	 * Null means delete, which is how clearUserInfo removes the card; otherwise the file is
	 * overwritten with a single serialized object. Only IOException is caught, and closing the
	 * object stream also closes the underlying file stream.
	 */
	public static void saveBindInfo(BankCard bindInfo) {
		ObjectOutputStream oos = null;
		try {
			File file = new File(appContext.getFilesDir(), "bindinfo");
			if (bindInfo == null) {
				if (file.exists() && file.isFile())
					file.delete();
				return;
			}
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(bindInfo);
		} catch (IOException e) {
			Log.e("Config", "save user to bind card info failed!");
		} finally {
			closeQuietly(oos);
		}
	}

	/**
	 * Accepts null and swallows close errors, so a finally block that calls it cannot throw and
	 * hide the original outcome.
	 */
	public static void closeQuietly(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
	}

	public static void closeQuietly(OutputStream os) {
		try {
			if (os != null)
				os.close();
		} catch (IOException e) {
		}
	}

	public static String getInstallationId() {
		return prefs.getString("ATL_USER_INSTALLTIONID", "");
	}

	public static void setInstallationId(String installtionId) {
		editor.putString("ATL_USER_INSTALLTIONID", installtionId).commit();
	}

	/**
	 * Maps the stored level to a label: 0 or no stored value gives "not assessed", 1 conservative,
	 * 2 steady and 3 aggressive. Any other number falls through the switch and returns "NON".
	 */
	public static String getRiskLevel() {
		String riskLevel = "NON";
		switch (prefs.getInt("ATL_USER_FENGXIAN", 0)) {
		case 0:
			riskLevel = "未评估";
			break;
		case 1:
			riskLevel = "保守型";
			break;
		case 2:
			riskLevel = "稳健型";
			break;
		case 3:
			riskLevel = "积极型";
			break;
		}
		return riskLevel;
	}

	public static void setRiskLevel(int riskLevel) {
		editor.putInt("ATL_USER_FENGXIAN", riskLevel).commit();
	}

	public static String getInviteCode() {
		return prefs.getString("ATL_USER_INVITECODE", "");
	}

	public static void setInviteCode(String inviteCode) {
		editor.putString("ATL_USER_INVITECODE", inviteCode).commit();
	}

	public static String getPhotoUrl() {
		String photoUrl = "";
		try {
			photoUrl = prefs.getString("ATL_USER_PHOTO", "");
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
		return (TextUtils.isEmpty(photoUrl)) ? "" : photoUrl;
	}

	public static void setPhotoUrl(String photoUrl) {
		try {
			editor.putString("ATL_USER_PHOTO", photoUrl).commit();
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
	}

	/**
	 * "0" is both the initial value and the default, used when no flag is stored or the read
	 * fails.
	 */
	public static String getBindCardFlag() {
		String bindCardFlag = "0";
		try {
			bindCardFlag = prefs.getString("ATL_USER_BINDCARD_FLAG", "0");
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
		return bindCardFlag;
	}

	public static void setBindCardFlag(String bindCardFlag) {
		try {
			editor.putString("ATL_USER_BINDCARD_FLAG", bindCardFlag).commit();
		} catch (Exception e) {
			Log.e("Config", e.toString());
		}
	}

	public static void setSession(UserInfo session) {
		AppConfig.session = session;
	}

	/**
	 * Every endpoint getter calls getDomain again on each use, so a changed stored domain applies
	 * to the next URL built.
	 */
	public static String getMyCouponUrl() {
		return getDomain() + "/coupon/queryMyCoupon.go";
	}

	public static String getCouponProductUrl() {
		return getDomain() + "/coupon/couponProduct.go";
	}

	public static String getPushInfoUrl() {
		return getDomain() + "/user/pushInfoBox.go";
	}

	public static String getNoticeUrl() {
		return getDomain() + "/trade/gonggao.go";
	}

	public static String getTradeStartUrl() {
		return getDomain() + "/trade/start.go";
	}

	public static String getUploadIconUrl() {
		return getDomain() + "/user/uploadIcon.go";
	}

	public static String getRegisterCheckUrl() {
		return getDomain() + "/user/registerchk.go";
	}

	public static String getRegisterUrl() {
		return getDomain() + "/user/register.go";
	}

	public static String getProductListByCycleUrl() {
		return getDomain() + "/product/listByCycle.go";
	}

	public static String getProductListUrl() {
		return getDomain() + "/product/list.go";
	}

	public static String getAddMoneyUrl() {
		return getDomain() + "/bank/addmoney.go";
	}

	public static String getDrawMoneyUrl() {
		return getDomain() + "/bank/drawmoney.go";
	}

	public static String getBankInfoNotifyUrl() {
		return getDomain() + "/bank/ebat_bankinfo_notify.go";
	}

	public static String getCheckCodeUrl() {
		return getDomain() + "/bank/getcheckyzm.go";
	}

	public static String getLoginUrl() {
		return getDomain() + "/user/login.go";
	}

	public static String getAccountUrl() {
		return getDomain() + "/user/account.go";
	}

	public static String getAssetCountUrl() {
		return getDomain() + "/user/assetCount.go";
	}

	public static String getForgetPwdCodeUrl() {
		return getDomain() + "/user/sendForgetPwdYzm.go";
	}

	public static String getModifyUserInfoUrl() {
		return getDomain() + "/user/modifyUserInfo.go";
	}

	public static String getProductDetailUrl() {
		return getDomain() + "/product/viewDetail.go";
	}

	public static String getProductQueryUrl() {
		return getDomain() + "/product/query.go";
	}

	public static String getMyInviteCouponUrl() {
		return getDomain() + "/coupon/myInvitCoupon.go";
	}

	public static String getPurchaseDetailUrl() {
		return getDomain() + "/product/purchaseDetail.go";
	}

	public static String getResetPwdUrl() {
		return getDomain() + "/user/resetPwdNotLogin.go";
	}

	public static String getUserQueryUrl() {
		return getDomain() + "/user/query.go";
	}

	/**
	 * Unlike the domain-based getters, this uses a fixed host and puts the current token and app
	 * id into the query string as they are; both are empty after clearToken.
	 */
	public static String getRiskAssessmentUrl() {
		return "https://www.finance-app.example/static/mobile/fxpg.html?accessToken=" + getToken()
				+ "&appId=" + getAppId();
	}

	public static String getYesterdayIncomeUrl() {
		return getDomain() + "/user/yesterdayIncome.go";
	}

	public static String getPayConfigUrl() {
		return getDomain() + "/bank/queryPayConfig.go";
	}

	public static String getBankNameUrl() {
		return getDomain() + "/bank/queryBankName.go";
	}

	public static String getFillInfoCheckUrl() {
		return getDomain() + "/bank/fillInfoCheck.go";
	}

	public static String getBankSupportUrl() {
		return getDomain() + "/bank/queryBankSupport.go";
	}

	public static String getSetTradePwdUrl() {
		return getDomain() + "/user/setTradePwd.go";
	}

	public static String getSendSmsUrl() {
		return getDomain() + "/user/sendyymsg.go";
	}

	/**
	 * Resolves to the same path as getProductQueryUrl.
	 */
	public static String getProductSearchUrl() {
		return getDomain() + "/product/query.go";
	}

	public static String getConsumerInfoUrl() {
		return getDomain() + "/product/queryConsumerInfo.go";
	}

	public static String getCurrentIncomeListUrl() {
		return getDomain() + "/user/currentIncomeList.go";
	}

	public static String getIncomeDetailUrl() {
		return getDomain() + "/user/incomeListDetail.go";
	}

	public static String getCouponPayListUrl() {
		return getDomain() + "/product/couponPayList.go";
	}

	public static String getAddMoneyPurchaseUrl() {
		return getDomain() + "/bank/addmoneyPurchase.go";
	}

	public static String getConfirmBindUrl() {
		return getDomain() + "/bank/confirmBindUser.go";
	}

	public static String getSignInUrl() {
		return getDomain() + "/user/getUserSignIn.go";
	}

	public static String getAttendUrl() {
		return getDomain() + "/user/attend.go";
	}
	
	public static String getRetroactiveUrl() {
		return getDomain() + "/user/retroactive.go";
	}
	
	/**
	 * Uses a fixed host and port rather than getDomain, and ends with the cached version name,
	 * which is empty if the package lookup failed.
	 */
	public static String getWapServerUrl() {
		return "http://203.0.113.10:22222/wapserver/outer/index.html?Page=Login&ChannelId=CHANNEL_ID&VersionNum="
				+ getVersionName();
	}
}
