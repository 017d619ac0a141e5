package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.EarnDetail;
import com.jalrovex.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the week's and month's earnings and the daily earnings of one kind: itype 1 term, 2 demand.
 */
public final class IncomeDetailRequest extends ApiRequest {

	private int showType;

	public IncomeDetailRequest(Context context, Handler handler, int showType) {
		super(context, handler, AppConfig.getIncomeDetailUrl());
		this.showType = showType;
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		// showType goes out as decimal text, for example 2 becomes "2".
		params.add(new BasicNameValuePair("itype", String.valueOf(showType)));
		Log.d("IncomeLoadTask", "params->" + params);
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		// A failure returns at once, so no 1048585 follows, and the message has no arg1 to tell
		// requests apart.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message message = Message.obtain();
			message.what = 1048576;
			message.obj = desc;
			getHandler().sendMessage(message);
			return;
		}
		// Created before the loop, so week and month stay unset if no income element arrives.
		EarnDetail detail = new EarnDetail();
		List<EarnDetail.DayEarnItem> items = new ArrayList<EarnDetail.DayEarnItem>();
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// If income appears more than once, the last values win.
				if ("income".equals(name)) {
					detail.setWeekIncome(parser.getAttributeValue(null, "week"));
					detail.setMonthIncome(parser.getAttributeValue(null, "month"));
				} else if ("row".equals(name)) {
					EarnDetail.DayEarnItem item = new EarnDetail.DayEarnItem();
					item.setDate(parser.getAttributeValue(null, "dt"));
					item.setEarning(YieldRequest.toFloat(parser.getAttributeValue(null, "earn")));
					items.add(item);
				}
			}
			eventType = parser.next();
		}
		// The day list is set even when no row elements were found.
		detail.setDayEarnList(items);
		Message message = Message.obtain();
		message.what = 1048585;
		message.obj = detail;
		getHandler().sendMessage(message);
	}
}
