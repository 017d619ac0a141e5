package com.jalrovex.shake;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信ContentObserver的监听
 * 
 * 
 */
public final class SmsObserver extends ContentObserver {
	// 自定义消息发送接口，督促UI改变
	private Handler handler;
	private Activity activity;

	public SmsObserver(Handler handler, Activity activity) {
		super(handler);
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
	}

	// 只要监听到数据库发送变化的时候回调这个函数
	@Override
	public final void onChange(boolean selfchange) {
		super.onChange(selfchange);
		Log.v("SmsObserver", "selfChange:" + selfchange);
		Log.v("SmsObserver", "selfChange uri:" + selfchange);
		// 第一步、读取短信
		Uri smsUriAll = Uri.parse("content://sms");
		String[] projection = new String[] { "address", "person", "body" };
		// where 子句（WHERE column_name operator value）
		String where = " body like '%理财帝%'";
		// 类型 date desc 按日期排序
		String sortOrder = "date desc";

		Cursor cur = null;
		try {
			// The empty selection-args array suits a where clause with no placeholders.
			cur = activity.getContentResolver().query(smsUriAll, projection, where, new String[] {}, sortOrder);
			if (cur != null && cur.getCount() > 0) {
				String number = "";
				String name = "";
				String body = "";
				// 只读取最新的一条短信
				if (cur.moveToNext()) {
					number = cur.getString(cur.getColumnIndex("address"));// 手机号
					name = cur.getString(cur.getColumnIndex("person"));// 联系人姓名列表
					body = cur.getString(cur.getColumnIndex("body"));
					Log.v("SmsObserver", "number:" + number);
					Log.v("SmsObserver", "name:" + name);
					Log.v("SmsObserver", "body length:" + (body == null ? 0 : body.length()));
					// 短信确认逻辑跟自己的ui逻辑的事宜对应
					String reStr = "[a-zA-Z0-9]{6}";
					Pattern p = Pattern.compile(reStr);
					// Pattern.matcher throws on a null body; the catch below logs that case
					// instead of crashing.
					Matcher m = p.matcher(body);
					// 取第一个符合的验证码
					if (m.find()) {
						String code = m.group();
						Log.v("SmsObserver", "验证码已获取");

						Message msg = Message.obtain();
						// The receiving handler must check for this exact `what` value; the code
						// string is in obj.
						msg.what = 1048584;// 正确信息后隐藏输入界面
						msg.obj = code;
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			Log.e("SmsObserver", e.toString());
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					Log.e("SmsObserver", e.toString());
				}
			}
		}
	}

	/**
	 * 释放对Handler和Activity的引用
	 */
	public final void release() {
		activity = null;
		handler = null;
	}
}
