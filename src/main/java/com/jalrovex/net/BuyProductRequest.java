/*
 * Places a purchase order. buyProduct appends the order fields to the common parameter list,
 * createEntity form-encodes that list, and parseResponse posts the purchase id on success.
 * buyProduct must be called before the request runs, or createEntity throws
 * IllegalArgumentException.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BuyProductRequest extends ApiRequest {
	/**
	 * Same list object as getParams, so the common fields come first in the form.
	 */
	private List<NameValuePair> orderParams;
	
	public BuyProductRequest(Context context, Handler mHandler) {
		super(context, mHandler, AppConfig.getInstance(context).getAddMoneyPurchaseUrl());
	}

	
	
	
	public final void buyProduct(String payType, String chargeType, String productId,
			String buyAmount, String buyType, String couponId, String couponMoney){
		orderParams = getParams();
		String bankId = "";
		
		// Charge types map to bank ids: "ebatong" to 2001, "ldys" to 4001 and "chinapay" to 5001.
		// An unknown or empty type leaves bankId as an empty string, which is still sent.
		if (!TextUtils.isEmpty(chargeType)) {
			if ("ebatong".equals(chargeType)) {
				bankId = "2001";
			} else if ("ldys".equals(chargeType)) {
				bankId = "4001";
			} else if ("chinapay".equals(chargeType)) {
				bankId = "5001";
			} else {
				Log.e("DoBuyProductThread", "unsupport charge type !!!!!! ->" + chargeType);
			}
		}
		orderParams.add(new BasicNameValuePair("payType", payType)); 
		orderParams.add(new BasicNameValuePair("bankId", bankId)); 
		orderParams.add(new BasicNameValuePair("productId", productId)); 
		orderParams.add(new BasicNameValuePair("buyAmount", buyAmount)); 
		orderParams.add(new BasicNameValuePair("buyType", buyType)); 
		orderParams.add(new BasicNameValuePair("couponId", couponId)); 
		orderParams.add(new BasicNameValuePair("couponMoney", couponMoney));
	}

	
	
	
	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		 if(this.orderParams==null){
				
			 throw  new IllegalArgumentException("未传入参数");
		 }
		 
		 return new UrlEncodedFormEntity(this.orderParams, HTTP.UTF_8);
	}
	
	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Log.d("DoBuyProductThread", "code=" + code + "; desc=" + desc);
		// A non-"1" code posts the failure and returns, so no result element is read as a purchase.
		if (!"1".equals(code)) {
			// A Resp without a code passes the base check as success but still fails here, because
			// only "1" is accepted.
			Message msg = Message.obtain();
			msg.what = 1048576;
			msg.obj = desc;
			getHandler().sendMessage(msg);
			return;
		}
		
		// The scan starts at the root element and stops at the first result start tag. If there is
		// no result element, no success message is posted at all.
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {

			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG && "result".equals(tag)) {

				String buyId = parser.getAttributeValue(null, "buyId");
				Message msg = Message.obtain();
				msg.what = 1048592;
				msg.obj = buyId;
				getHandler().sendMessage(msg);
				
				break;
			} else {
				eventType = parser.next();
			}
		}
	}

}
