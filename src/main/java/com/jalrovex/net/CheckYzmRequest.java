/*
 * Checks a verification code. createEntity builds a signed form in one of two layouts, chosen by
 * useFlag. parseResponse posts a success message whose what value depends on the same flag.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CheckYzmRequest extends ApiRequest {
	private String yzmCode;
	private boolean useFlag;
	private String mobileNo;
	private String requestNo;
	
	
public CheckYzmRequest(Context context, Handler mHandler,
			String requestUrl,String yzmCode,boolean useFlag,String mobileNo) {
		super(context, mHandler, requestUrl);
		this.yzmCode = yzmCode;
		this.useFlag = useFlag;
		this.mobileNo = mobileNo;
	}

/**
 * Call it before the request runs, or requestNo is sent as null.
 */
public final void setRequestNo(String requestNo){
	
	this.requestNo = requestNo;
}
	
	// The signature covers mobileNo (when unflagged) and the timestamp, followed by the shared key.
	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		 ArrayList<NameValuePair> params = getParams();
			params.add(new BasicNameValuePair("yzmCode", this.yzmCode));
			// yzmCode and requestNo go into the common list. The unflagged branch below replaces
			// that list, so in that mode neither the common fields nor requestNo are sent.
			params.add(new BasicNameValuePair("requestNo", this.requestNo));
			StringBuilder signMsgParam =new StringBuilder();
		if(useFlag){
			
			params.add(new BasicNameValuePair("flag", "1"));
			params.add(new BasicNameValuePair("qname", "checkYzm"));
			params.add(new BasicNameValuePair("yzm", this.yzmCode));
			
		}else{
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("qname", "checkYzm"));
			params.add(new BasicNameValuePair("mobileNo", mobileNo));
			params.add(new BasicNameValuePair("yzm", yzmCode));
			
			if(!TextUtils.isEmpty(mobileNo)){
				signMsgParam.append("mobileNo=").append(mobileNo).append("&");
			}
		}
		
		
		// The form and the signed text use the same clock reading. With mobileNo "123" and time
		// 1000, the unflagged signed text is "mobileNo=123&timestamp=1000&key=" followed by the
		// key; the flagged one starts at "timestamp=1000&".
		long currentTimeMillis = System.currentTimeMillis();
		params.add(new BasicNameValuePair("timestamp",String.valueOf(currentTimeMillis)));
		signMsgParam.append("timestamp=").append(currentTimeMillis).append("&");
		
		signMsgParam.append("key=SIGN_KEY_PLACEHOLDER");
		
		String  sign = signMsgParam.toString();
		
		sign =AppUtils.md5(sign, true);
		
		params.add(new BasicNameValuePair("signMsg", sign));
		
		return new UrlEncodedFormEntity(params,HTTP.UTF_8);
	}
	
	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		
		Message msg = Message.obtain();
		if(!TextUtils.isEmpty(code)&&"1".equals(code)){
			
			
			// Success posts 1048582 in flag mode and 1048580 otherwise. A failure in either mode
			// posts 1048576, and every case carries desc as obj.
			if(useFlag){
				msg.what = 1048582;
			}else{
				
				msg.what = 1048580;
			}
			
			
			
			
			msg.obj = desc;
			
		}else{
			
			msg.what = 1048576;
			msg.obj = desc;
		}
		
		getHandler().sendMessage(msg);
	}

}
