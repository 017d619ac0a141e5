/*
 * Asks the server to place a voice verification call for a mobile number. createEntity adds
 * mobileNo to the base parameters when it is non-empty. parseResponse sends 1048602 on status "1",
 * or otherwise 1048576 carrying the server message.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SendVoiceRequest extends ApiRequest {

	private String mobileNo;

	public SendVoiceRequest(Context context, Handler handler, String requestUrl, String mobileNo) {
		super(context, handler, requestUrl);
		this.mobileNo = mobileNo;
	}

	@Override
	protected final HttpEntity createEntity() {
		ArrayList<NameValuePair> list = getParams();
		if (!TextUtils.isEmpty(mobileNo)) {
			list.add(new BasicNameValuePair("mobileNo", mobileNo));
		}
		Log.i("DoSendVoiceThread", "list:" + list.toString());

		// If UTF-8 is reported unsupported, the exception is logged and null is returned rather
		// than thrown.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			Log.e("DoSendVoiceThread", e.toString());
		}
		return entity;
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String status, String msg) throws XmlPullParserException, IOException {
		super.parseResponse(parser, status, msg);
		final Message m = Message.obtain();
		// The success message carries no obj; only the failure path passes msg along.
		if (!TextUtils.isEmpty(status) && "1".equals(status)) {
			m.what = 1048602;
		} else {
			m.what = 1048576;
			m.obj = msg;
		}
		getHandler().sendMessage(m);
	}
}
