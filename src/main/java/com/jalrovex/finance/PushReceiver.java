/*
 * Receives push broadcasts whose JSON payload sits in the "com.avos.avoscloud.Data" extra and
 * turns the ones meant for this app and this user into system notifications. onReceive parses the
 * payload, drops it if the app id or signed-in user does not match, and records a new-message
 * flag. It then dispatches on the intent action to one show method. Each show method builds the
 * PendingIntent for its target screen and hands it to showNotification, which posts the
 * notification under the payload's push id.
 */
package com.jalrovex.finance;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String data = intent.getStringExtra("com.avos.avoscloud.Data");
		if (TextUtils.isEmpty(data)) {
			return;
		}

		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			Log.e("PushReceiver", "推送内容无法读取");
			return;
		}

		// json内容的appid是否与当前应用一致
		String appId = AppUtils.getMetaData(context, "LEANCLOUD_ID");
		// A payload whose "appid" is missing compares as an empty string, so it is dropped unless
		// the metadata value is also empty.
		if (!appId.equals(json.optString("appid"))) {
			Log.i("PushReceiver", "非本应用推送,action=" + intent.getAction());
			return;
		}

		// 判断userid是否已更改
		String userId = json.optString("tappid");
		// An absent or empty "tappid" skips the user check, so such pushes reach every signed-in
		// user.
		if (!TextUtils.isEmpty(userId)) {
			// The instance is obtained before each static AppConfig read; absoluteLink and
			// requestRegister use the same order.
			AppConfig.getInstance(context);
			if (!userId.equals(AppConfig.getUserId())) {
				Log.i("PushReceiver", "推送 登录用户已变更,action=" + intent.getAction());
				return;
			}
		}

		Log.d("PushReceiver", "推送内容：" + data);

		// 保存有新推送消息的标记
		SharedPreferences spConfig = context.getSharedPreferences(
				"Userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spConfig.edit();
		editor.putBoolean("IS_NEW_PUSH_MSG_KEY", true);
		// commit writes synchronously, so the flag is already stored when receivers of the
		// broadcast below read it.
		editor.commit();
		// The flag and broadcast happen before the action dispatch, so an action matching no
		// branch still marks a new message without posting a notification.
		context.sendBroadcast(new Intent("ACTION_NEW_PUSH_MSG"));

		String action = intent.getAction();
		if ("com.jalrovex.finance.ACTION_NOTIFICATION".equals(action)) {// 主页PUSH
			showMainNotification(context, json);
		} else if ("com.jalrovex.finance.BANNER_PUSH".equals(action)) {
			showBannerNotification(context, json);
		} else if ("com.jalrovex.finance.LIQUAN_EXPIRE".equals(action)) {
			showLiQuanExpireNotification(context, json);
		} else if ("com.jalrovex.finance.PRODUCT_CANCEL".equals(action)) {
			showProductCancelNotification(context, json);
		} else if ("com.jalrovex.finance.PRODUCT_FINISH".equals(action)) {
			showProductFinishNotification(context, json);
		} else if ("com.jalrovex.finance.PRODUCT_SUGGEST".equals(action)) {
			showProductSuggestNotification(context, json);
		}
	}

	private static void showNotification(Context context, JSONObject json,
			PendingIntent pending) {

		String title = json.optString("title");
		String alert = json.optString("alert");
		// Without a "pushid" every push shares the fallback id, so each such notification replaces
		// the previous one instead of stacking.
		int pushId = json.optInt("pushid", 37256);
		Notification notification = AppUtils.buildNotification(context, pending,
				title, alert);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(pushId, notification);
	}

	private static void showMainNotification(Context context, JSONObject json) {

		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a later pending intent for the same
		// activity reuse this one and replace its extras.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(context, json, pending);
	}

	private static void showBannerNotification(Context context, JSONObject json) {
		String link = json.optString("link");
		if (TextUtils.isEmpty(link)) {
			Log.e("PushReceiver", "empty url");
			return;
		}
		Intent intent = new Intent(context, WebActivity.class);
		// Relative links are resolved against the configured domain before WebActivity receives
		// them.
		intent.putExtra("WEBPAGE_URL", absoluteLink(context, link));
		intent.putExtra("WEBPAGE_TITLE", json.optString("title"));
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(context, json, pending);
	}

	/**
	 * Any link that does not begin with "http" counts as relative and gets the host URL
	 * prepended, e.g. "/a.html" becomes host + "/a.html". Also the message centre's rule.
	 */
	public static String absoluteLink(Context context, String link) {
		if (!link.startsWith("http")) {
			AppConfig.getInstance(context);
			link = AppConfig.getDomain() + link;
		}
		return link;
	}

	private static void showLiQuanExpireNotification(Context context,
			JSONObject json) {

		Intent intent = new Intent(context, LiQuanActivity.class);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(context, json, pending);
	}

	private static void showProductCancelNotification(Context context,
			JSONObject json) {
		Intent intent = InvestDetailActivity.createIntent(context,
				json.optString("ibuyid"));
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(context, json, pending);
	}

	private static void showProductFinishNotification(Context context,
			JSONObject json) {
		Intent intent = InvestDetailActivity.createIntent(context,
				json.optString("ibuyid"));
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(context, json, pending);
	}

	private static void showProductSuggestNotification(Context context,
			JSONObject json) {

		String productId = json.optString("productid");
		String productType = json.optString("producttype");

		if (TextUtils.isEmpty(productId)) {
			Log.e("PushReceiver", "productId 为空！");
			return;
		}

		// 判断产品类型
		Intent intent;
		int ptype = 0;
		try {
			// A missing "producttype" is an empty string here, which makes valueOf throw, so the
			// push is logged and dropped.
			ptype = Integer.valueOf(productType);
		} catch (Exception e) {
			Log.e("PushReceiver", "productType error");
			return;
		}
		// Type 5 opens the snap-up screen with a ProductInfo carrying only the id; type 2 is
		// rejected; any other number opens the ordinary product detail by id.
		if (ptype == 5) {
			ProductInfo product = new ProductInfo();
			product.setProductId(productId);
			intent = SnapUpActivity.buildIntent(context, product,
					productType);
		} else if (ptype == 2) {
			Log.e("PushReceiver", "不支持礼券产品");
			return;
		} else {
			intent = ProductDetailActivity.newIntentById(context, productId);
		}

		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		showNotification(context, json, pending);
	}
}
