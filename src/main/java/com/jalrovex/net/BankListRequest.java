package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.BankCard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the banks supported for binding and posts them as one list (1048585).
 */
public final class BankListRequest extends ApiRequest {

	public BankListRequest(Context context, Handler handler, String serviceUrl) {
		super(context, handler, serviceUrl);
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(getParams(), "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Message message = Message.obtain();
		// Any code but "1", or none, posts desc as error 1048576 and skips the body.
		if (TextUtils.isEmpty(code) || !"1".equals(code)) {
			message.what = 1048576;
			message.obj = desc;
			this.getHandler().sendMessage(message);
			return;
		}
		ArrayList<BankCard> banks = new ArrayList<BankCard>();
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			// Each row element becomes one bank, in document order; other tags are passed over.
			if (eventType == XmlPullParser.START_TAG && "row".equals(parser.getName())) {
				BankCard bank = new BankCard();
				bank.setPayChannel(parser.getAttributeValue(null, "way"));
				bank.setBankCode(parser.getAttributeValue(null, "code"));
				bank.setBankName(parser.getAttributeValue(null, "name"));
				bank.setBankLogo(parser.getAttributeValue(null, "logo"));
				// A missing or non-numeric limit throws NumberFormatException out of this method,
				// and no message is posted.
				bank.setSingleLimit(Integer.valueOf(parser.getAttributeValue(null, "mostMoney")));
				bank.setDailyLimit(Integer.valueOf(parser.getAttributeValue(null, "dayMostMoney")));
				// Only the exact text "1" marks a bank as supported; a missing attribute gives
				// false.
				bank.setSupport("1".equals(parser.getAttributeValue(null, "support")));
				banks.add(bank);
			}
			eventType = parser.next();
		}
		// An OK reply with no rows still posts 1048585, with an empty list.
		message.what = 1048585;
		message.obj = banks;
		this.getHandler().sendMessage(message);
	}
}
