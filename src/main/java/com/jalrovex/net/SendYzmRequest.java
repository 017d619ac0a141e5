/*
 * Requests an SMS verification code with a signed form body. createEntity adds mobileNo, then
 * either qname or inviteCode depending on sendYzm, and then a timestamp. It finishes with signMsg,
 * an MD5 over the mobile number, that timestamp and a fixed key. parseResponse sends 1048583 on
 * status "1"; otherwise it sends 1048576 with the server message, plus the status as an integer
 * when it is numeric.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.util.AppUtils;
import com.jalrovex.util.Patterns;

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

public final class SendYzmRequest extends ApiRequest {

	private String mobileNo;
	private String inviteCode;
	private boolean sendYzm;

	public SendYzmRequest(Context context, Handler handler, String requestUrl, String mobileNo, String inviteCode, boolean sendYzm) {
		super(context, handler, requestUrl);
		this.mobileNo = mobileNo;
		this.inviteCode = inviteCode;
		this.sendYzm = sendYzm;
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		final ArrayList<NameValuePair> list = getParams();
		if (!TextUtils.isEmpty(mobileNo)) {
			list.add(new BasicNameValuePair("mobileNo", mobileNo));
		}
		// With an empty inviteCode neither field is sent; otherwise sendYzm decides, true adding
		// qname=sendYzm and false sending the invite code itself.
		if (!TextUtils.isEmpty(inviteCode)) {
			if (sendYzm) {
				list.add(new BasicNameValuePair("qname", "sendYzm"));
			} else {
				list.add(new BasicNameValuePair("inviteCode", inviteCode));
			}
		}
		// One timestamp value feeds both the timestamp field and the signature, so the two always
		// agree.
		final long currentTime = System.currentTimeMillis();
		list.add(new BasicNameValuePair("timestamp", String.valueOf(currentTime)));
		// The signed text reads "mobileNo=<number>&timestamp=<millis>&key=…", covering neither
		// inviteCode nor qname, and a null mobileNo is written as the text "null".
		final StringBuilder builder = new StringBuilder();
		builder.append("mobileNo=").append(mobileNo).append("&");
		builder.append("timestamp=").append(currentTime).append("&");
		final String strMd5Info = AppUtils.md5(builder.append("key=YOUR_SIGN_KEY").toString(), true);
		list.add(new BasicNameValuePair("signMsg", strMd5Info));
		return new UrlEncodedFormEntity(list, HTTP.UTF_8);
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String status, String msg) throws XmlPullParserException, IOException {
		super.parseResponse(parser, status, msg);
		Log.v("DoSendYzmThread", "code:" + status);
		Log.v("DoSendYzmThread", "desc:" + msg);
		final Message m = Message.obtain();
		m.obj = msg;
		// Because status is non-empty here, "1".endsWith(status) holds only when status is "1".
		if (!TextUtils.isEmpty(status) && "1".endsWith(status)) {
			m.what = 1048583;
		} else {
			m.what = 1048576;
			// When status matches Patterns.numeric, it is parsed into arg1; otherwise arg1 is left
			// unset.
			if (Patterns.numeric.matcher(status).matches()) {
				m.arg1 = Integer.parseInt(status);
			}
		}
		getHandler().sendMessage(m);
	}
}
