/*
 * Builds a paged account-detail query and turns the XML reply into handler messages. createEntity
 * adds the query name, page size and page number to the shared base parameters, plus an icashId if
 * one was set through setIcashId. parseResponse walks the reply once. It collects each "row"
 * element into a list and posts paging data as soon as a "rows" element is seen. The list is
 * posted last, so a receiver gets any paging message before the list for the same page.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.data.PageData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AccountDetailRequest extends ApiRequest {
	/**
	 * Page number, sent as "pn" and returned in arg1 of the error and list messages so the
	 * receiver can match a reply to its page.
	 */
	private int pageIndex;

	private int pageSize;

	private String queryName;

	private String icashId;

	public AccountDetailRequest(Context context, Handler handler,
			String serviceUrl, int pageSize, int pageIndex, String queryName) {
		super(context, handler, serviceUrl);
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.queryName = queryName;
	}

	/**
	 * createEntity reads this value, so it reaches the server only if it is set before the entity
	 * is built; null or empty leaves the parameter out.
	 */
	public final void setIcashId(String icashId) {
		this.icashId = icashId;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();

		// The name "recharge" is not sent as it is: it becomes qname "charge" plus a fixed itype
		// filter. Any other name, null included, is sent unchanged as qname.
		if("recharge".equals(queryName)) {
			params.add(new BasicNameValuePair("itype", "200"));
			params.add(new BasicNameValuePair("qname", "charge"));
		} else {
			params.add(new BasicNameValuePair("qname", queryName));
		}
		// Numbers are sent as decimal text, e.g. a pageSize of 20 becomes "20".
		params.add(new BasicNameValuePair("ps", "" + pageSize)); // pageSize
		params.add(new BasicNameValuePair("pn", "" + pageIndex)); // pageNo
		if (!TextUtils.isEmpty(icashId)) {
			params.add(new BasicNameValuePair("icashId", icashId ));
		}
		Log.d("DoGetAccountDetailThread", params.toString());

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code,
			String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Log.d("DoGetAccountDetailThread", "code=" + code);
		// A non-empty code other than "1" posts the desc as an error, but parsing still goes on.
		// The receiver may get both an error and an empty result list for the same page. An empty
		// code is not treated as an error.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message message = Message.obtain();
			message.what = 1048576;
			message.arg1 = pageIndex;
			message.obj = desc;
			this.getHandler().sendMessage(message);
		}

		String typeName = null;
		AccountDetail detail = null;
		ArrayList<AccountDetail> list = new ArrayList<AccountDetail>();
		int eventType = parser.getEventType();
		// This loop walks every event of the response.
		while (XmlPullParser.END_DOCUMENT != eventType) {
			// getName is null for events that are not tags; only START_TAG events are handled, and
			// all other events go straight to next().
			typeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("row".equals(typeName)) {
					// Each attribute is read by name; one that the row lacks comes back null and
					// is stored as null.
					detail = new AccountDetail();
					detail.setTypeName(parser.getAttributeValue(null,
							"typename"));
					detail.setAddDate(parser.getAttributeValue(null, "cadddate"));
					detail.setMoney(parser.getAttributeValue(null, "imoney") );
					detail.setType(parser.getAttributeValue(null, "itype"));
					detail.setMemo(parser.getAttributeValue(null, "cmemo"));
					detail.setBizType(parser.getAttributeValue(null, "ibiztype"));
					detail.setOrderName(parser.getAttributeValue(null, "tkresult"));
					detail.setState(parser.getAttributeValue(null, "istate"));
					detail.setFinishDate(parser.getAttributeValue(null , "cfinshdate"));
					detail.setPredictTime(parser.getAttributeValue(null , "cpredicttime"));
					detail.setResult(parser.getAttributeValue(null , "iresult"));

					list.add(detail);
				} else if ("rows".equals(typeName)) {
					PageData pageData = new PageData();
					// Integer.valueOf throws if pn, ps, tr or tp is absent or not a whole number,
					// which ends parsing before the list message is sent.
					pageData.setCurrentPage(Integer.valueOf(parser
							.getAttributeValue(null, "pn")));
					pageData.setPageSize(Integer.valueOf(parser
							.getAttributeValue(null, "ps")));
					pageData.setTotalRecords(Integer.valueOf(parser
							.getAttributeValue(null, "tr")));
					pageData.setTotalPages(Integer.valueOf(parser
							.getAttributeValue(null, "tp")));
					Message message = Message.obtain();
					message.what = 1048577;
					message.obj = pageData;
					this.getHandler().sendMessage(message);
				}
				break;
			}
			eventType = parser.next();
		}
		// Sent whether or not any row was found, so an empty page still delivers an empty list.
		Message message = Message.obtain();
		message.obj = list;
		message.arg1 = pageIndex;
		message.what = 1048585;
		this.getHandler().sendMessage(message);
	}
}
