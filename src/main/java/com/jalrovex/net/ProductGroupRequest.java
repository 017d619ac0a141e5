package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.ProductGroup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 理财产品分组：每个 row 是一个周期分组及其推荐产品，成功时以 1048585 发出列表。
 */
public final class ProductGroupRequest extends ApiRequest {

	public ProductGroupRequest(Context context, Handler handler, String url) {
		super(context, handler, url);
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		// Only the base parameters are sent, with no paging or filters.
		return new UrlEncodedFormEntity(getParams(), "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message error = Message.obtain();
			error.what = 1048576;
			error.obj = desc;
			getHandler().sendMessage(error);
			// Unlike the list requests beside it, a failure code stops here, so no group list
			// message follows it.
			return;
		}
		ArrayList<ProductGroup> groups = new ArrayList<ProductGroup>();
		// Tags other than "row" are skipped. Attributes that are absent are stored as null.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "row".equals(parser.getName())) {
				ProductGroup group = new ProductGroup();
				group.setCycle(parser.getAttributeValue(null, "cycle"));
				group.setGroupName(parser.getAttributeValue(null, "groupname"));
				group.setRate(parser.getAttributeValue(null, "rate"));
				group.setProductId(parser.getAttributeValue(null, "pdid"));
				group.setProductName(parser.getAttributeValue(null, "pdname"));
				group.setCycleDays(parser.getAttributeValue(null, "cycledays"));
				group.setLowestAmount(parser.getAttributeValue(null, "lowestamount"));
				groups.add(group);
			}
		}
		// Sent even when no rows arrived, as an empty list.
		Message msg = Message.obtain();
		msg.what = 1048585;
		msg.obj = groups;
		getHandler().sendMessage(msg);
	}
}
