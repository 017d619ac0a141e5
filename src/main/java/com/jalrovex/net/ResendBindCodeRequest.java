package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.BankCard;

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

/**
 * Sends the card details of a pending binding again to fillInfoCheck.go, so the bank sends a new
 * code; the answer's requestNo is the one the confirm step must send.
 */
public class ResendBindCodeRequest extends ApiRequest {
	/**
	 * With a null card only the base parameters are posted.
	 */
	private BankCard card;
	/** The message that carries the answer's requestNo. */
	private final int requestNoWhat;

	public ResendBindCodeRequest(Context context, Handler handler, String requestUrl, BankCard card) {
		// The public form posts the requestNo under 1048583.
		this(context, handler, requestUrl, card, 1048583);
	}

	/**
	 * Package-private: callers in this package choose which message carries the requestNo.
	 */
	ResendBindCodeRequest(Context context, Handler handler, String requestUrl, BankCard card, int requestNoWhat) {
		super(context, handler, requestUrl);
		this.card = card;
		this.requestNoWhat = requestNoWhat;
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		if (card != null) {
			params.add(new BasicNameValuePair("realName", card.getRealName()));
			params.add(new BasicNameValuePair("idCardNo", card.getIdNumber()));
			params.add(new BasicNameValuePair("cardNum", card.getCardNumber()));
			params.add(new BasicNameValuePair("mobileNo", card.getPhone()));
			// bankCode is left out when empty; the other four fields are sent whenever there is a
			// card.
			if (!TextUtils.isEmpty(card.getBankCode())) {
				params.add(new BasicNameValuePair("bankCode", card.getBankCode()));
			}
		}
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Log.v("ResendBindCodeRequest", "code:" + code);
		Message msg = Message.obtain();
		if ("1".equals(code)) {
			msg.what = requestNoWhat;
			// Read from the element the parser is on after the base parseResponse, with no scan;
			// obj is null if that element has no requestNo attribute.
			msg.obj = parser.getAttributeValue(null, "requestNo");
		} else {
			// Every non-"1" code, null included, is posted as a failure with desc.
			msg.what = 1048576;
			msg.obj = desc;
		}
		getHandler().sendMessage(msg);
	}
}
