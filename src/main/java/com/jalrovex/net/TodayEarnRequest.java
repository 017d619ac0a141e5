package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the last day's earnings: the total and its demand and term parts, posted as a map under
 * FLAG_TOTAL, FLAG_HUOQI and FLAG_DINGQI.
 */
public final class TodayEarnRequest extends ApiRequest {

	public TodayEarnRequest(Context context, Handler handler, String requestUrl) {
		super(context, handler, requestUrl);
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(getParams(), "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Message message = Message.obtain();
		// A null or empty code is treated like "1" and parsed.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			message.what = 1048576;
			message.obj = desc;
			getHandler().sendMessage(message);
			return;
		}
		HashMap<String, String> earns = new HashMap<String, String>();
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			// A later income tag overwrites the values of an earlier one.
			if (eventType == XmlPullParser.START_TAG && "income".equals(parser.getName())) {
				earns.put("FLAG_TOTAL", parser.getAttributeValue(null, "total"));
				earns.put("FLAG_HUOQI", parser.getAttributeValue(null, "huoqi"));
				earns.put("FLAG_DINGQI", parser.getAttributeValue(null, "dingqi"));
			}
			eventType = parser.next();
		}
		// Sent even when no income tag was found: the map is then empty, and a missing attribute
		// leaves a null value under its key.
		message.what = 1048585;
		message.obj = earns;
		getHandler().sendMessage(message);
	}
}
