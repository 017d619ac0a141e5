/*
 * Fetches one page of fixed-term holdings from the product search URL and posts it as one
 * IncomeSummary; the page holds either the holdings still invested or the income records.
 * createEntity picks the query from the flag and asks for ten items per page. parseResponse fills
 * the summary from three kinds of element in one pass: each "row" becomes a DingqiItem,
 * "userIncome" supplies the totals and "rows" supplies the paging. A code other than "1" posts an
 * error first, but parsing still runs, so the summary message is always sent, possibly with no
 * items.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.IncomeSummary;
import com.jalrovex.data.IncomeSummary.DingqiItem;
import com.jalrovex.data.PageData;
import com.jalrovex.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DingqiRequest extends ApiRequest {
	
	/**
	 * True selects the query for invested holdings, false the query for income records; the
	 * constructor always overwrites this default.
	 */
	private boolean cashOnInvest = true;
	
	/**
	 * Page number, sent as "pn" and returned in arg2 of both messages.
	 */
	private int pageNumber;
	
	public DingqiRequest(Context context, Handler handler, boolean isOnInvest, int pageNumber) {
		// The endpoint comes from AppConfig instead of a constructor argument, unlike the other
		// requests here.
		super(context, handler, AppConfig.getInstance(context).getProductSearchUrl());
		
		this.cashOnInvest = isOnInvest;
		this.pageNumber = pageNumber;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("qname", cashOnInvest ? "newCashOnInvest" : "newIncomeRecord"));
		// Page size is fixed at 10; the server's own ps value is read back into PageData.
		params.add(new BasicNameValuePair("ps", "10"));
		params.add(new BasicNameValuePair("pn", String.valueOf(pageNumber)));
		
		Log.d("DoGetDingqiThread", "url->" + getRequestUrl());
		Log.d("DoGetDingqiThread", "params->" + params);
		
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected final void parseResponse(XmlPullParser parser,String code, String desc)
			throws XmlPullParserException, IOException {
		super.parseResponse(parser , code , desc);
		// An empty code is not treated as an error; only a non-empty value other than "1" posts
		// one.
		if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
			Message message = Message.obtain();
			message.what = 1048576;
			// arg1 tells the receiver which list the message belongs to: 0 for invested holdings,
			// 1 for income records.
			message.arg1 = cashOnInvest? 0 : 1;
			message.arg2 = pageNumber;
			message.obj = desc;
			this.getHandler().sendMessage(message);
		}
		
		String typeName = null;
		IncomeSummary.DingqiItem dingqiItem = null;
		IncomeSummary incomeSummary = new IncomeSummary();
		ArrayList<DingqiItem> itemList = new ArrayList<DingqiItem>();
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			typeName =  parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Rows are added in document order, and any attribute a row lacks is stored as
				// null.
				if("row".equals(typeName)) {
					dingqiItem = new DingqiItem();
					
					dingqiItem.setRec(parser.getAttributeValue(null, "rec"));
					dingqiItem.setPdId(parser.getAttributeValue(null, "pdid"));
					dingqiItem.setPdName(parser.getAttributeValue(null, "pdname"));
					
					dingqiItem.setPeriod(parser.getAttributeValue(null, "cycle"));
					dingqiItem.setBuyDate(parser.getAttributeValue(null, "buydate") );
					
					dingqiItem.setHoldAmount(parser.getAttributeValue(null, "ibamount"));
					dingqiItem.setType(parser.getAttributeValue(null, "ibtype"));
					dingqiItem.setEarnStatus(parser.getAttributeValue(null, "state"));
					
					dingqiItem.setCurrentObtain(parser.getAttributeValue(null, "currentobtain"));
					dingqiItem.setYesterdayIncome(parser.getAttributeValue(null, "yesterdayincome"));
					dingqiItem.setEndDate(parser.getAttributeValue(null, "incomeedate"));
					
					dingqiItem.setBuyId(parser.getAttributeValue(null, "ibuyid"));
					dingqiItem.setTotalEarn(parser.getAttributeValue(null, "gain"));
					dingqiItem.setIncome(parser.getAttributeValue(null, "income"));
					
					dingqiItem.setSettleAmount(parser.getAttributeValue(null, "gainibamount"));
					dingqiItem.setHasObtain(parser.getAttributeValue(null, "hasobtain"));
					
					itemList.add(dingqiItem);
				} else if("userIncome".equals(typeName)) {
					incomeSummary.setYesterdayIncome(parser.getAttributeValue(null, "yesterdayincome"));
					incomeSummary.setYcIncome(parser.getAttributeValue(null, "ycincome"));
					incomeSummary.setYfIncome(parser.getAttributeValue(null, "yfincome"));
					incomeSummary.setTotalIncome(parser.getAttributeValue(null, "totalincome"));
					
					incomeSummary.setTci(parser.getAttributeValue(null, "tci"));
					incomeSummary.setTfi(parser.getAttributeValue(null, "tfi"));
					incomeSummary.setIbalance(parser.getAttributeValue(null, "ibalance"));
					incomeSummary.setIoninvest(parser.getAttributeValue(null, "ioninvest"));
					
					// If the "userIncome" element is missing, markSummaryRead() never runs.
					incomeSummary.markSummaryRead();
				} else if ("rows".equals(typeName)) {
					// 分页信息
					PageData pageData = new PageData();
					// Integer.valueOf throws on an absent or non-numeric value, which ends parsing
					// so that no summary message is sent.
					pageData.setCurrentPage(Integer.valueOf(parser.getAttributeValue(null, "pn")));
					pageData.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
					pageData.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
					pageData.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));
					
					incomeSummary.setPageData(pageData);
				}
				break;
			}
			eventType = parser.next();
		}
		
		// The list is set even when it is empty, so a page with no rows still carries a list.
		incomeSummary.setDingqiItems(itemList);
		Message message = Message.obtain();
		// Uses the same arg1 and arg2 as the error message, so both messages can be matched to one
		// request.
		message.arg1 = cashOnInvest? 0 : 1;
		message.arg2 = pageNumber;
		message.obj = incomeSummary;
		message.what = 1048585;
		this.getHandler().sendMessage(message);
		return;
	}

}
