/*
 * Fetches the recharge ways for bank cards, optionally for one card number, and posts each "row"
 * of the reply as its own BankCard message. Only code "1" is parsed; any other code posts the desc
 * as an error, with the code in arg1. No message marks the end of the rows, so the receiver sees
 * only a run of card messages.
 */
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

public final class BankChargeWayExRequest extends ApiRequest {
	private String cardNum;

	public BankChargeWayExRequest(Context context, Handler handler,
			String serviceUrl, String cardNum) {
		super(context, handler, serviceUrl);
		this.cardNum = cardNum;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		// The card number is optional; null or empty sends no cardNum parameter.
		if(!TextUtils.isEmpty(cardNum)) {
			params.add(new BasicNameValuePair("cardNum", cardNum));
		}

		Log.d("DoGetBankChargeWayExThread", "url->" + getRequestUrl());
		Log.d("DoGetBankChargeWayExThread", "params size->" + params.size());

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser , code , desc);
		String typeName = null;
		/*
		 * 银行卡充值方式
		 */
		int eventType = -1;

		// This first Message is used only by the error branch. Each row gets its own Message,
		// because one already handed to sendMessage must not be reused.
		Message message = Message.obtain();
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {
			eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				typeName = parser.getName();
				Log.i("DoGetBankChargeWayExThread", "typeName=" + typeName);
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("row".equals(typeName)) {
						BankCard bankCard = new BankCard();
						bankCard.setPayChannel(parser.getAttributeValue(null, "way"));
						// This reply names the bank attributes "name" and "code", not "bankName"
						// and "bankCode" as BankChargeWayRequest reads them.
						bankCard.setBankName(parser.getAttributeValue(null, "name"));
						// Limits must be whole numbers. An absent value or a decimal such as
						// "5000.00" makes Integer.valueOf throw, which stops parsing partway; rows
						// posted before it stay delivered.
						bankCard.setSingleLimit(Integer.valueOf(parser.getAttributeValue(null, "mostMoney")));
						bankCard.setDailyLimit(Integer.valueOf(parser.getAttributeValue(null, "dayMostMoney")));
						bankCard.setBankCode(parser.getAttributeValue(null, "code"));
						// Only the exact text "1" marks the way as supported; "0", "true" or a
						// missing attribute all give false.
						bankCard.setSupport("1".equals(parser.getAttributeValue(null, "support")) ? true : false);

						message = Message.obtain();
						message.obj = bankCard;
						message.what = 1048583;
						this.getHandler().sendMessage(message);
					}
					break;
				}
				eventType = parser.next();
			}

		} else {
			message.what = 1048577;
			// The code is passed as arg1 when numeric; an empty or missing code passes 0.
			message.arg1 = TextUtils.isEmpty(code) ? 0 : Integer.valueOf(code);
			message.obj = desc;
			this.getHandler().sendMessage(message);
			return;
		}

	}

}
