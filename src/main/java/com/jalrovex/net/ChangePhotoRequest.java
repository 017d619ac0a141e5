/*
 * Uploads an image as a multipart form. createEntity builds the body and records its content type,
 * and onPrepareRequest puts that type on the request. A reply code of "1" posts what 1048581 with
 * desc; any other code posts 1048576.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ChangePhotoRequest extends ApiRequest{
	/**
	 * Set only by createEntity, so it is null until the body has been built.
	 */
	private Header contentType;
	
	private String filePath;
	
	public ChangePhotoRequest(Context context, Handler mHandler,
			String requestUrl,String filePath) {
		super(context, mHandler, requestUrl);
		this.filePath = filePath;
	}

	@Override
	protected final HttpEntity createEntity()
			throws UnsupportedEncodingException {
		// The body is built from scratch, so the common list filled by the constructor, including
		// releaseVersion, is not sent.
		MultipartEntity multipartEntity = new MultipartEntity();
		
		 String version =AppUtils.getVersionCode(getContext())+"";
		 String source = AppConfig.getSource();
		 String accesstoken = AppConfig.getToken();
		 String appid = AppConfig.getAppId();

		 multipartEntity.addPart(new FormBodyPart("appVersion",
					new StringBody(version, Charset.forName("UTF-8"))));
		 multipartEntity.addPart(new FormBodyPart("source", new StringBody(
					source, Charset.forName("UTF-8"))));
		 // accessToken and appId are added here even when empty, unlike the common list, which
		 // skips empty values.
		 multipartEntity.addPart(new FormBodyPart("accessToken", new StringBody(accesstoken,
					Charset.forName("UTF-8"))));
		 multipartEntity.addPart(new FormBodyPart("appId", new StringBody(appid,
					Charset.forName("UTF-8"))));
		 
		 multipartEntity.addPart(new FormBodyPart("mtype", new StringBody(
					"1", Charset.forName("UTF-8"))));
		 
		 // The file at filePath is attached under the field name icon.
		 multipartEntity.addPart("icon",new FileBody(new File(filePath)));

		 Log.d("DoChangePhotoThread", "constructEntity = "+filePath);
		 Log.d("DoChangePhotoThread", "mContentType = "+multipartEntity.getContentType());
		 Log.d("DoChangePhotoThread", "appid = "+appid);
		 
		 contentType = multipartEntity.getContentType();
		 
		return multipartEntity;
	}
	
	@Override
	protected final void onPrepareRequest(HttpUriRequest req) {
		// Uses the header captured in createEntity, so the multipart boundary in the header
		// matches the one in the body.
		req.setHeader(contentType);
	}
	@Override
	protected final void parseResponse(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
		super.parseResponse(parser, code, desc);
		Log.d("DoChangePhotoThread", "code=" + code);
		Log.d("DoChangePhotoThread", "desc=" + desc);
		Message msg = Message.obtain();
		// An empty or missing code falls to the failure message, even though the base treated it
		// as success.
		if (!TextUtils.isEmpty(code) && "1".equals(code)) {
			msg.what = 1048581;
			msg.obj = desc;
			getHandler().sendMessage(msg);
		} else {
			msg.what = 1048576;
			msg.obj = desc;
			getHandler().sendMessage(msg);
		}
	}

}
