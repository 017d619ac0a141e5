/*
 * Fetches the current user's profile and passes it to the Handler as a UserInfo. createEntity
 * sends only the base parameters from getParams. On result "1", parseResponse reads the first row
 * element into a UserInfo and stops; it sends desc as a failure when the result differs or no row
 * exists.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.UserInfo;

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

/**
 * 个人资料设置
 */
public final class UserCenterRequest extends ApiRequest {
    public UserCenterRequest(Context context, Handler handler, String requestUrl) {
        super(context, handler, requestUrl);
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        // No request-specific fields are added, so the body is just the shared parameters.
        List<NameValuePair> pamList = getParams();
        return new UrlEncodedFormEntity(pamList, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String desc)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, desc);

        Message message = Message.obtain();
        Log.i("DoGetUsercenterThread", "code=" + result);
        if (!TextUtils.isEmpty(result) && "1".equals(result)) {
            int type = parser.getEventType();
            // hasInfo records whether a row was found, since the loop can end either at the break
            // or at the end of the document.
            boolean hasInfo = false;
            while (XmlPullParser.END_DOCUMENT != type) {
                String typeName = parser.getName();
                Log.i("DoGetUsercenterThread", "typeName=" + typeName);
                // Only the first row START_TAG is used, and the break skips any later rows, so
                // exactly one message is sent on this path.
                if ("row".equals(typeName) && type == XmlPullParser.START_TAG) {
                    hasInfo = true;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        Log.d("DoGetUsercenterThread", "parser" + i + parser.getAttributeName(i));
                    }

                    UserInfo userInfo = new UserInfo();
                    // Attributes map one to one onto UserInfo fields, for example idcard to userId
                    // and ctradepwd to payPassword; absent attributes leave null.
                    userInfo.setPhoto(parser.getAttributeValue(null, "icon"));
                    userInfo.setUserName(parser.getAttributeValue(null, "realname"));
                    userInfo.setMobile(parser.getAttributeValue(null, "mobile"));
                    userInfo.setBindCardFlag(parser.getAttributeValue(null, "isbindcard"));
                    userInfo.setInviteCode(parser.getAttributeValue(null, "invitecode"));
                    userInfo.setRiskLevel(parser.getAttributeValue(null, "ilevel"));
                    userInfo.setUserId(parser.getAttributeValue(null, "idcard"));
                    userInfo.setPayPassword(parser.getAttributeValue(null, "ctradepwd"));
                    message.what = 1048589;
                    message.obj = userInfo;
                    getHandler().sendMessage(message);
                    break;
                }
                type = parser.next();
            }
            // The single Message object is still unsent here, because this branch runs only when
            // the loop never reached its own send.
            if (!hasInfo) {
                Log.v("DoGetUsercenterThread", "查询信息为空");
                message.what = 1048576;
                message.obj = desc;
                getHandler().sendMessage(message);
            }
        } else { // 返回值不为1
            message.what = 1048576;
            message.obj = desc;
            getHandler().sendMessage(message);
        }
    }
}
