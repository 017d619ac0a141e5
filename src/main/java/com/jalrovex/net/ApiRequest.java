/*
 * Builds a POST request whose form starts with a set of common fields, and turns the server's XML
 * reply into Handler messages. The constructor fills the shared parameter list. Subclasses add
 * their own fields through getParams in createEntity and read their payload in parseResponse.
 * onContent reads up to the first element, checks a Resp element's code and desc, and then either
 * calls parseResponse or posts a failure message. Transport and HTTP status failures go through
 * onError and onStatusError; failures use what 1048576 and login prompts use what 10000.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiRequest extends CachingHttpThread {
	/**
	 * Shared form fields. getParams returns this same list, so anything a subclass adds lands in
	 * the same body as the common fields.
	 */
	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	protected AppConfig config = null;
	private SharedPreferences userPrefs;
	
	
	@Override
	protected final String getRequestUrl() {
		return this.url;
	}
	
	
	
	public ApiRequest(Context context, Handler mHandler,String requestUrl) {
		super(context, mHandler, "POST", requestUrl);
		config = AppConfig.getInstance(getContext());
		userPrefs = context.getSharedPreferences( "Userinfo", 0);
		// This runs in the constructor, so the token and app id are the values held at
		// construction time; a token saved later is not in this request's list.
		addCommonParams();
	}
	
	private void addCommonParams() {
		String version = AppUtils.getVersionCode(getContext()) + "";
		String source = AppConfig.getSource();
		String accesstoken = AppConfig.getToken();
		String appid = AppConfig.getAppId();

		
		// If the package info cannot be found, releaseVersion is left out and the remaining fields
		// are still added.
		try {
			String appVerName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			params.add(new BasicNameValuePair("releaseVersion", appVerName));
		} catch (PackageManager.NameNotFoundException e) {

			Log.e("GetGoDataThread", e.toString());
		}
		
		
		
	Log.v("GetGoDataThread", "appversion:" + version);
	Log.v("GetGoDataThread", "source:" + source);
	Log.v("GetGoDataThread", "appid:" + appid);

	params.add(new BasicNameValuePair("appVersion", version));
	
	params.add(new BasicNameValuePair("source", source));

	// accessToken and appId are sent only when non-empty, so a request made before any token is
	// saved carries neither field.
	if(!TextUtils.isEmpty(accesstoken)){
		
		params.add(new BasicNameValuePair("accessToken", accesstoken));
	}

	if(!TextUtils.isEmpty(appid)){
		params.add(new BasicNameValuePair("appId", appid));
	}
	params.add(new BasicNameValuePair("mtype", "1"));
	}
	

	public final ArrayList<NameValuePair> getParams() {
		return this.params;
	}


	@Override
	protected void onError(String error, Exception e) {
		
		Log.e("GetGoDataThread", "url:"+ this.url);
		Log.e("GetGoDataThread", error, e);
		
		Message msg = Message.obtain();
		// Only the exact error text "ConnectTimeoutException" gets the timeout text; any other
		// error, including an empty one, gets the generic text with the error appended.
		if (!TextUtils.isEmpty(error) && "ConnectTimeoutException".equals(error)) {

			msg.obj = getContext().getString(R.string.access_time_out);
		} else {

			msg.obj = getContext().getString(R.string.friendly_error_toast)+",errMsg:" + error;
		}
		
		msg.what = 1048576;
		this.getHandler().sendMessage(msg);
	}

	@Override
	protected void onStatusError(int StatusCode) {

		Log.e("GetGoDataThread", "url:"+ this.url);
		Log.e("GetGoDataThread", "onRequestFail:" + StatusCode);

		Message msg = Message.obtain();
		msg.what = 1048576;
		msg.obj = getContext().getString(R.string.friendly_error_toast)+",errorcode:"+StatusCode;
		this.getHandler().sendMessage(msg);
	}

	
	
	@Override
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		Log.v("GetGoDataThread", "constructEntity");
		// Returns no body; subclasses that send fields override this.
		return null;
	}


	@Override
	protected final void onContent(InputStream ins) throws XmlPullParserException, IOException {
		Log.v("GetGoDataThread", "onRequestSuccess");
		
		
		XmlPullParserFactory factory = org.xmlpull.v1.XmlPullParserFactory
				.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(ins, "UTF-8");
		
		
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			// At START_DOCUMENT the name is null, so only element events are logged.
			if(parser.getName() !=null){
				
				Log.v("GetGoDataThread", parser.getName());
			}
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG: {

				String name = parser.getName();
				if (name.equals("Resp")) {

					String code = parser.getAttributeValue(null, "code");
					String desc = parser.getAttributeValue(null, "desc");

					Log.v("GetGoDataThread", "code:" + code);
					Log.v("GetGoDataThread", "desc:" + desc);

					// An empty code counts as success, and handleCode is called only for a
					// non-empty code other than "1". handleCode returns 0 for other numbers
					// outside 9001-9009, so code "10" still reaches parseResponse, while "9003" or
					// "abc" falls to the failure branch.
					if (TextUtils.isEmpty(code) || "1".equals(code)
							|| -1 != handleCode(code, desc)) {

						
						// The token and app id are saved only when this request's URL equals the
						// register or login URL; both are read from attributes of the same Resp
						// element.
						if((!TextUtils.isEmpty(getRequestUrl()) && getRequestUrl().equals(AppConfig.getRegisterUrl())) || (getRequestUrl().equals(AppConfig.getLoginUrl()))) {
							
							Log.v("GetGoDataThread", "处理注册|登陆逻辑");
							String token = parser.getAttributeValue(null,
									"accessToken");
							String appId = parser.getAttributeValue(null,
									"appId");
							Log.v("GetGoDataThread", "appid:" + appId);
							AppConfig.saveToken(token, appId);
						}
						parseResponse(parser, code, desc);
					} else {
						Message msg = Message.obtain();
						msg.what = 1048576;
						msg.obj = desc;
						// arg1 carries the numeric code, e.g. "9003" gives 9003. For a non-numeric
						// code arg1 stays unset.
						if (Pattern.matches("[-][0-9]*", code)
								|| Pattern.matches("[0-9]*", code)) {
							msg.arg1 = Integer.parseInt(code);
						}
						getHandler().sendMessage(msg);

					}
				} else if ("xml".equals(name)) {
					// For any root element other than Resp, parseResponse gets null code and desc.
					parseResponse(parser, null, null);
				} else {
					parseResponse(parser, null, null);
				}

				// Only the first element is handled here; parseResponse continues from that
				// element and handles the rest of the document.
				return;
			}
			}
			eventType = parser.next();
		}
	}

/**
 * Hook for subclasses, called with the parser on the root element. It receives the code and desc
 * from Resp, or null for other roots; the base version does nothing.
 */
protected void parseResponse(XmlPullParser parser, String code, String desc)
			throws XmlPullParserException, IOException {
	
	}

	// Returns -1 for server error codes 9001-9009 and non-numeric codes, 0 for other numeric codes.
	private int handleCode(String code, String desc) {

		Log.v("GetGoDataThread", "onCodeDeal");

		boolean codeIsInt = false;
		if (Pattern.matches("[-][0-9]*", code)
				|| Pattern.matches("[0-9]*", code)) {

			codeIsInt = true;
		}

		// The not-logged-in desc brings a login prompt with any code that is not a success.
		if (!TextUtils.isEmpty(desc) && desc.equals("用户未登录")) {
			Message msg = Message.obtain();
			msg.what = 10000;
			msg.obj = getContext().getString(R.string.login_again);
			this.getHandler().sendMessage(msg);
		}

		// Codes 9001 to 9007 and 9009 post what 10000 with desc (or the generic text) and then
		// fall through to return -1, while 9008 takes the default and returns 0. For example,
		// "9005" posts 10000 and returns -1, so onContent then also posts 1048576 for it.
		if (codeIsInt) {

			int errCode = Integer.valueOf(code);
			switch (errCode) {

			case 9001:
			case 9002:
			case 9003:
			case 9004:
			case 9005:
			case 9006:
			case 9007:
			case 9009: {

				Message msg = Message.obtain();
				msg.what = 10000;
				if (!TextUtils.isEmpty(desc)) {
					msg.obj = desc;
				} else {
					msg.obj = getContext().getString(R.string.friendly_error_toast);
				}
				this.getHandler().sendMessage(msg);
				break;
			}

			default: {
				return 0;
			}
			}
		}

		return -1;
	}
	
}
