/*
 * Fetches the card bound to the user and posts it as one BankCard message. On code "1" it looks
 * for the first "cardInfo" element, whose text is a JSON object with the bank name, card number
 * and bound phone number. Empty text, text that fails to parse, and a reply with no such element
 * each post their own fixed message instead of a card.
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
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BoundCardRequest extends ApiRequest {
	
	public BoundCardRequest(Context context, Handler handler, String serviceUrl) {
		super(context, handler, serviceUrl);
	}

	@Override
	protected final HttpEntity createEntity(
			) throws UnsupportedEncodingException {
		// Only the shared base parameters are sent; this query adds none of its own.
		ArrayList<NameValuePair> params = getParams();

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser , code , desc);
		String typeName = null;
		int eventType = -1;

		Message message = Message.obtain();
		Log.d("DoGetEbatBindBankThread", "code=" + code);

		// Only code "1" is parsed. Any other value posts the desc as an error.
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {
			eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				typeName =  parser.getName();
				Log.i("DoGetEbatBindBankThread", "typeName=" + typeName);
				BankCard bankInfo = new BankCard();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("cardInfo".equals(typeName)) {
						try {
							// nextText reads the element's text and leaves the parser on its end
							// tag.
							String jsonStr = parser.nextText();
							Log.d("DoGetEbatBindBankThread", "jsonStr=" + jsonStr);
							if(!TextUtils.isEmpty(jsonStr)) {
								JSONObject cardObject = new JSONObject(jsonStr);

								// Brackets and double quotes are stripped from the bank name, e.g.
								// ["Some Bank"] becomes Some Bank.
								bankInfo.setBankName(cardObject.getString("bankName")
										.replaceAll("\\[", "")
										.replaceAll("\\]", "").replaceAll("\"", ""));
								// getString throws JSONException when a key is absent, and the
								// catch below turns that into the generic error message.
								bankInfo.setCardNumber(cardObject.getString("bank_card_no"));
								bankInfo.setPhone(cardObject.getString("card_bind_mobile_phone_no"));

								message.what = 1048588;
								message.obj = bankInfo;
								this.getHandler().sendMessage(message);
							} else {
								message.what = 1048591;
								message.obj = "未获取到绑定的银行卡信息";
								this.getHandler().sendMessage(message);
							}
							// Returns after the first "cardInfo" element in every case, so the
							// fallback error after the loop runs only when no such element exists.
							return ;
						} catch (Exception e) {
							Log.d("DoGetEbatBindBankThread", "DO NOTHING");
							message.what = 1048576;
							message.obj = "出问题啦，等等再试下吧";
							this.getHandler().sendMessage(message);
							
							return ;
						}
					}
					break;
				}
				eventType = parser.next();
			}

			// no card info element in the response
			message.what = 1048576;
			message.obj = "出问题啦，等等再试下吧";
			this.getHandler().sendMessage(message);
		} else {
			message.what = 1048576;
			message.obj = desc;
			this.getHandler().sendMessage(message);
		}
	}
}
