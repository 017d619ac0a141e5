/*
 * Fetches the recharge ways for the user's bound card. Each "row" of the reply is posted as a
 * BankCard message carrying the holder's details, card number, limits and bank code. Parsing
 * happens only on code "1"; any other code posts the desc as an error, with the numeric code in
 * arg1.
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

public final class BankChargeWayRequest extends ApiRequest {
	/**
	 * 绑定卡的卡号
	 */
	private String cardNum = null;


	public BankChargeWayRequest(Context context, Handler handler,
			String serviceUrl) {
		super(context , handler , serviceUrl);
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		if(!TextUtils.isEmpty(cardNum)) {
			params.add(new BasicNameValuePair("cardNum", cardNum));
		}

		Log.d("DoGetBankChargeWayThread", "url->" + getRequestUrl());
		Log.d("DoGetBankChargeWayThread", "params->" + params);

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		String typeName = null;
		/*
		 * 银行卡充值方式
		 */
		BankCard bankCard = null;
		int eventType = -1;
		// Used only by the error branch; every row is posted through a freshly obtained Message.
		Message message = Message.obtain();
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {
			eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				typeName =  parser.getName();
				Log.i("DoGetBankChargeWayThread", "typeName=" + typeName);
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A reply can hold several rows. Each becomes a separate message with the same
					// what value, and nothing signals the last one.
					if("row".equals(typeName)) {
						bankCard = new BankCard();
						bankCard.setPayChannel(parser.getAttributeValue(null, "way"));
						// Unlike BankChargeWayExRequest, this reply names its attributes
						// "bankName" and "bankCode" and adds holder, card number, url and id
						// fields.
						bankCard.setBankName(parser.getAttributeValue(null, "bankName"));
						bankCard.setRealName(parser.getAttributeValue(null, "realName"));
						bankCard.setCardNumber(parser.getAttributeValue(null, "bankCard"));
						bankCard.setUrl(parser.getAttributeValue(null, "url"));
						bankCard.setIdNumber(parser.getAttributeValue(null, "idcardNo"));
						// Integer.valueOf throws on an absent or non-integer limit. Rows already
						// posted stay delivered, and the remaining rows are dropped.
						bankCard.setSingleLimit(Integer.valueOf(parser.getAttributeValue(null, "mostMoney")));
						bankCard.setDailyLimit(Integer.valueOf(parser.getAttributeValue(null, "dayMostMoney")));
						bankCard.setBankCode(parser.getAttributeValue(null, "bankCode"));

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
		}
	}

}
