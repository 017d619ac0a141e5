package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.SignInResult;
import com.jalrovex.data.SignInResult.SignInDay;
import com.jalrovex.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This week's sign-in: a "signin" element (today 1..7, score the total points) holding a "day"
 * element per signed day. Sends 1048585 with the SignInResult, or 1048576 with the desc.
 */
public final class LoadSignInRequest extends ApiRequest {

	public LoadSignInRequest(Context context, Handler handler) {
		super(context, handler, AppConfig.getSignInUrl());
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		// No extra parameters: the body holds only the shared ones from getParams.
		return new UrlEncodedFormEntity(getParams(), "UTF-8");
	}

	@Override
	protected void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message msg = Message.obtain();
			msg.what = 1048576;
			msg.obj = desc;
			getHandler().sendMessage(msg);
			return;
		}
		SignInResult result = new SignInResult();
		ArrayList<SignInDay> days = new ArrayList<SignInDay>();
		// The list is attached before parsing, so days added in the loop appear in result without
		// another set call.
		result.setSignedDays(days);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("signin".equals(name)) {
					// Missing or malformed attributes become 0 through toInt instead of throwing.
					result.setTodayDate(toInt(parser.getAttributeValue(null, "today")));
					result.setTotalScore(toInt(parser.getAttributeValue(null, "score")));
				} else if ("day".equals(name)) {
					SignInDay day = new SignInDay();
					day.setDate(toInt(parser.getAttributeValue(null, "date")));
					days.add(day);
				}
			}
			eventType = parser.next();
		}
		Log.v("LoadSignInThread", "today:" + result.getTodayDate() + " signed:" + days.size());
		Message msg = Message.obtain();
		msg.what = 1048585;
		msg.obj = result;
		getHandler().sendMessage(msg);
	}

	/**
	 * Returns 0 for null, empty or non-numeric text. Surrounding spaces are trimmed, so " 3 "
	 * gives 3. A real 0 cannot be told apart from a bad value.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
