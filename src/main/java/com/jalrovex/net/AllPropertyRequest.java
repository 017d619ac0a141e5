/*
 * Requests the user's asset summary and turns the first "row" element of the reply into one
 * AssetInfo message. A code other than "1", empty included, skips parsing and posts the desc as an
 * error instead.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.AssetInfo;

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
 * 资产信息
 *
 */
public final class AllPropertyRequest extends ApiRequest {

	/**
	 * Fetches the user's asset summary and posts it as one AssetInfo message, or posts the desc as
	 * an error.
	 */
	public AllPropertyRequest(Context context, Handler handler,
			String serviceUrl) {
		super(context, handler, serviceUrl);
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();

		// Adds a fresh random number under "rd", so each request body carries a different value.
		params.add(new BasicNameValuePair("rd", "" + Math.random()));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser , code , desc);
		String typeName = null;

		int eventType = -1;
		// One Message serves both branches. If a successful reply has no "row" element, the loop
		// reaches END_DOCUMENT and nothing is posted at all.
		Message message = Message.obtain();
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {
			eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				typeName = parser.getName();
				Log.i("DoGetAllPropertyThread", "typeName=" + typeName);
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("row".equals(typeName)) {
						// Only logs the row's attribute names; nothing read here is stored.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							Log.d("DoGetAllPropertyThread", "parser"+i+parser.getAttributeName(i));
						}

						AssetInfo asset = new AssetInfo();
						asset.setTotalAsset(parser.getAttributeValue(null, "asset"));
						asset.setAvailableAmount(parser.getAttributeValue(null, "ibalance"));
						asset.setCpBalance(parser.getAttributeValue(null, "cpbalance"));
						asset.setAward(parser.getAttributeValue(null, "iaward"));
						asset.setObtain(parser.getAttributeValue(null, "obtain"));
						asset.setOnInvest(parser.getAttributeValue(null, "ioninvest"));
						asset.setYesterdayIncome(parser.getAttributeValue(null, "yesterdayincome"));
						asset.setTotalIncome(parser.getAttributeValue(null, "totalincome"));
						// The two amounts are also kept as doubles: " 12.50 " is trimmed and
						// parsed to 12.5. A missing attribute makes trim throw
						// NullPointerException, and a non-numeric one makes parseDouble throw
						// NumberFormatException.
						asset.setHuoqiAmount(Double.parseDouble(parser.getAttributeValue(null, "ibalance").trim()));
						asset.setDingqiAmount(Double.parseDouble(parser.getAttributeValue(null, "ioninvest").trim()));

						Log.v("DoGetAllPropertyThread", asset.toString());

						message.what = 1048590;
						message.obj = asset;
						this.getHandler().sendMessage(message);
						// Returns after the first row, so any later rows are never read.
						return;
					}

					break;
				}
				eventType = parser.next();
			}

		} else {
			message.what = 1048576;
			message.obj = desc;
			this.getHandler().sendMessage(message);
			return;
		}

	}

}
