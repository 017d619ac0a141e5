/*
 * Submits a withdrawal. createEntity adds the trade password, amount and check field to the common
 * list, and parseResponse turns the reply into one of three messages. Success carries an
 * AccountDetail built from the first row element. Code "10" hands back the amount, password and
 * desc; any other failure posts desc under what 1048576.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.AccountDetail;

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

public final class DrawMoneyRequest extends ApiRequest {
	private String tradePwd;
	private String tkMoney;
	private String checkTk;

	public DrawMoneyRequest(Context context, Handler mHandler,
			String requestUrl,String tradePwd,String tkMoney,String checkTk) {
		super(context, mHandler, requestUrl);
		this.tradePwd = tradePwd;
		this.tkMoney = tkMoney;
		this.checkTk = checkTk;
		
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		 ArrayList<NameValuePair> params = getParams();
		 params.add(new BasicNameValuePair("tradePwd", tradePwd));
		 params.add(new BasicNameValuePair("tkMoney", tkMoney));
		 params.add(new BasicNameValuePair("checkTk", checkTk));
		// The fields are form-encoded as UTF-8, after the common fields.
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Message msg = Message.obtain();
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {

			msg.what = 1048593;

			// Scans from the root for the first row start tag and fills msg.obj from its
			// attributes. If there is no row, the message is still sent, with obj null.
			int eventType = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != eventType) {

				String tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG && "row".equals(tag)) {

					AccountDetail data = new AccountDetail();

					String typename = parser.getAttributeValue(null,
							"typename");
					data.setTypeName(typename);

					String cadddate = parser.getAttributeValue(null, "cadddate");
					data.setAddDate(cadddate);

					String imoney = parser.getAttributeValue(null, "imoney");
					data.setMoney(imoney);

					String itype = parser.getAttributeValue(null, "itype");
					data.setType(itype);

					String cmemo = parser.getAttributeValue(null, "cmemo");
					data.setMemo(cmemo);

					String ibiztype = parser.getAttributeValue(null, "ibiztype");
					data.setBizType(ibiztype);

					String tkresult = parser.getAttributeValue(null, "tkresult");
					// The tkresult attribute is stored through setOrderName.
					data.setOrderName(tkresult);

					String istate = parser.getAttributeValue(null, "istate");
					data.setState(istate);

					String cfinshdate = parser.getAttributeValue(null,
							"cfinshdate");
					data.setFinishDate(cfinshdate);

					String cpredicttime = parser.getAttributeValue(null,
							"cpredicttime");
					data.setPredictTime(cpredicttime);

					msg.obj = data;
					break;
				}
				
				eventType = parser.next();
			}

			getHandler().sendMessage(msg);
		} else {
			// Code "10" gets here because the base handleCode returns 0 for numeric codes outside
			// 9001-9009. The array order is amount, password, desc.
			if ("10".equals(code)) {
				msg.what = 1048600;
				msg.obj = new String[] { tkMoney, tradePwd, desc };
				getHandler().sendMessage(msg);
				return;
			} 
			// An empty code, which the base accepts as success, also lands here, with desc as obj.
			msg.what = 1048576;
			msg.obj = desc;
			getHandler().sendMessage(msg);
		}
	}

}
