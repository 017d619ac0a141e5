/*
 * Sends one of five account-security operations as a form post: set, change or reset-by-code of
 * the trade password, real-name binding, or a verification-code check. The operation is chosen by
 * the last fluent setter called before the entity is built. Each setter empties typeParams,
 * records its type number 0 to 4 in payType, and adds an "itype" field plus its own fields.
 * createEntity appends these to the base parameters, and parseResponse passes payType back in arg1
 * so the receiver can tell which operation replied.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PayPwdRequest extends ApiRequest {

	/**
	 * Stays -1 until a setter runs; createEntity refuses to build a body in that state.
	 */
	private int payType = -1;

	private List<NameValuePair> typeParams;

	public PayPwdRequest(Context context, Handler handler) {
		super(context, handler, AppConfig.getInstance(context).getSetTradePwdUrl());
		typeParams = new ArrayList<NameValuePair>(2);
	}

	public final PayPwdRequest setTradePwd(String newPwd) {
		// Clearing first means only the latest setter's fields are sent, so calling two setters in
		// a row keeps only the second one's fields.
		typeParams.clear();
		payType = 0;
		typeParams.add(new BasicNameValuePair("itype", "0"));
		// Password values pass through AppUtils.encryptPayPwd before being added, here and in the
		// other password setters; real-name, code and mobile fields go as given.
		typeParams.add(new BasicNameValuePair("tradePwd", AppUtils.encryptPayPwd(newPwd)));
		return this;
	}

	public final PayPwdRequest changeTradePwd(String oldPwd, String newPwd) {
		typeParams.clear();
		payType = 1;
		typeParams.add(new BasicNameValuePair("itype", "1"));
		typeParams.add(new BasicNameValuePair("oldPwd", AppUtils.encryptPayPwd(oldPwd)));
		typeParams.add(new BasicNameValuePair("tradePwd", AppUtils.encryptPayPwd(newPwd)));
		return this;
	}

	public final PayPwdRequest setRealName(String realName, String idCardNo) {
		typeParams.clear();
		payType = 2;
		typeParams.add(new BasicNameValuePair("itype", "2"));
		typeParams.add(new BasicNameValuePair("realName", realName));
		typeParams.add(new BasicNameValuePair("idCardNo", idCardNo));
		return this;
	}

	public final PayPwdRequest setTradePwdByYzm(String yzm, String pwd) {
		typeParams.clear();
		payType = 3;
		typeParams.add(new BasicNameValuePair("itype", "3"));
		typeParams.add(new BasicNameValuePair("yzm", yzm));
		typeParams.add(new BasicNameValuePair("tradePwd", AppUtils.encryptPayPwd(pwd)));
		return this;
	}

	public final PayPwdRequest checkYzm(String yzm, String mobileNo) {
		typeParams.clear();
		payType = 4;
		typeParams.add(new BasicNameValuePair("itype", "4"));
		typeParams.add(new BasicNameValuePair("yzm", yzm));
		typeParams.add(new BasicNameValuePair("mobileNo", mobileNo));
		return this;
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		if (payType == -1) {
			throw new IllegalArgumentException("未设置类别！");
		}
		List<NameValuePair> params = getParams();
		// Type fields follow the base parameters, so for changeTradePwd the body ends with
		// itype=1, oldPwd, tradePwd.
		params.addAll(typeParams);
		Log.d("DoSetupPayPwdThread", "url->" + getRequestUrl());
		Log.d("DoSetupPayPwdThread", "params size->" + params.size());
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String status, String msg) throws XmlPullParserException, IOException {
		super.parseResponse(parser, status, msg);
		// Any status other than exactly "1", null included, takes this branch with what 1048576,
		// while "1" sends 1048581; both messages carry payType in arg1 and the server text in obj.
		if (!"1".equals(status)) {
			final Message m = Message.obtain();
			m.what = 1048576;
			m.arg1 = payType;
			m.obj = msg;
			getHandler().sendMessage(m);
		} else {
			Message m = null;
			m = Message.obtain();
			m.what = 1048581;
			m.arg1 = payType;
			m.obj = msg;
			getHandler().sendMessage(m);
		}
	}
}
