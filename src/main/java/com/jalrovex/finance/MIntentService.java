/*
 * An IntentService that posts a notification opening MainActivity, then removes the given reminder
 * key from the "AppStartInfo" preferences. Only ACTION_SEND_NOTIFICATION is handled; any other
 * action or a null intent does nothing. Work runs on the service's worker thread, one intent at a
 * time.
 */
package com.jalrovex.finance;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

public class MIntentService extends IntentService {

	/**
	 * content becomes the notification text and reminderKey the SharedPreferences key removed
	 * once the notification is shown.
	 */
	public static Intent buildIntent(Context context, String content , String reminderKey) {
		// The title is always the dialog_title string, and the reminder key travels under
		// "suggest_order_id".
		Intent intent = new Intent(context, MIntentService.class);
		intent.setAction("ACTION_SEND_NOTIFICATION");
		intent.putExtra("PARAM_TITLE", context.getResources().getString(R.string.dialog_title));
		intent.putExtra("PARAM_CONTENT" , content);
		intent.putExtra("suggest_order_id" , reminderKey);
		return intent;
	}

	public MIntentService() {
		super("MIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("ACTION_SEND_NOTIFICATION".equals(action)) {
				showNotification(intent);
			}
		}

	}

	private void showNotification(Intent paramIntent) {
		Intent sintent = new Intent(MIntentService.this,MainActivity.class);
		sintent.putExtra("FLAG_FRAGMENT_ID", 0);

		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras each time.
		int requestCode =R.string.app_name;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				requestCode, sintent, flags);

		String title = paramIntent.getStringExtra("PARAM_TITLE");
		// The notification is posted under the fixed id R.layout.list_main, so a new one replaces
		// the previous one instead of stacking.
		String content = paramIntent.getStringExtra("PARAM_CONTENT");

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(R.layout.list_main, AppUtils.buildNotification(
						MIntentService.this, contentIntent, title, content));
		
		// 从 AppStartInfo 中移除该 suggest_order_id 对应的记录
		String suggestId = paramIntent.getStringExtra("suggest_order_id");
		SharedPreferences startPrefs = getSharedPreferences(
				"AppStartInfo", MODE_PRIVATE);
		// commit writes synchronously, which here happens on the worker thread rather than the UI
		// thread.
		startPrefs.edit().remove(suggestId).commit();
	}
}
