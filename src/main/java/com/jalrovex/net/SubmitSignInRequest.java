package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Signs in today (attend) or makes up the missed days of the week (retroactive). Success sends
 * 1048605 with the new total as a string; a refusal sends 1048606 with the code in arg1 and the
 * desc in obj.
 */
public final class SubmitSignInRequest extends ApiRequest {

	public SubmitSignInRequest(Context context, Handler handler, boolean makeUp) {
		// makeUp picks the retroactive URL; otherwise today's attend URL is used.
		super(context, handler, makeUp ? AppConfig.getRetroactiveUrl() : AppConfig.getAttendUrl());
	}

	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(getParams(), "UTF-8");
	}

	@Override
	protected void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Log.v("SubmitSignInThread", "code:" + code + " desc:" + desc);
		Message msg = Message.obtain();
		// A null or empty code is treated like "1" and goes on to parsing.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			msg.what = 1048606;
			try {
				// A code of "3" gives arg1 = 3; a non-numeric code gives -1.
				msg.arg1 = Integer.parseInt(code);
			} catch (NumberFormatException e) {
				msg.arg1 = -1;
			}
			msg.obj = desc;
			getHandler().sendMessage(msg);
			return;
		}
		String score = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && "signin".equals(parser.getName())) {
				// If several signin tags appear, the last one's score wins.
				score = parser.getAttributeValue(null, "score");
			}
			eventType = parser.next();
		}
		// A success code with no score is reported as the generic error 1048576.
		if (TextUtils.isEmpty(score)) {
			msg.what = 1048576;
			msg.obj = desc;
		} else {
			msg.what = 1048605;
			// Trimmed, so " 120 " is posted as "120".
			msg.obj = score.trim();
		}
		getHandler().sendMessage(msg);
	}
}
