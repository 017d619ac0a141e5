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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Submits the cardholder's identity and card for binding; the server sends a code to the bank's
 * phone and answers the request number (1048594) that the code confirmation sends back.
 */
public final class CardBindRequest extends ApiRequest {
	private BankCard bankCard;

	public CardBindRequest(Context context, Handler handler, String serviceUrl,
			BankCard bankCard) {
		super(context, handler, serviceUrl);
		this.bankCard = bankCard;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("realName", bankCard.getRealName()));
		params.add(new BasicNameValuePair("idCardNo", bankCard.getIdNumber()));
		params.add(new BasicNameValuePair("cardNum", bankCard.getCardNumber()));
		params.add(new BasicNameValuePair("mobileNo", bankCard.getPhone()));
		if (!TextUtils.isEmpty(bankCard.getBankCode())) {
			params.add(new BasicNameValuePair("bankCode", bankCard.getBankCode()));
		}
		Log.d("DoCardBindThread", "url->" + getRequestUrl());
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String body) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, body);
		Message message = Message.obtain();
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {
			message.what = 1048594;
			message.obj = parser.getAttributeValue(null, "requestNo");
		} else {
			message.what = 1048576;
			message.obj = body;
		}
		this.getHandler().sendMessage(message);
	}
}
