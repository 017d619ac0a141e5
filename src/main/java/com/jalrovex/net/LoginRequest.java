/*
 * Sends a phone and password login with an MD5 signature and reports the server's answer to the
 * Handler. createEntity hashes the password, adds the phone, hash, merchant and sign type fields
 * plus a signMsg computed over them, and appends an installation id when one exists. parseResponse
 * then maps the result code and the isbind flag to a single handler message.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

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
 * 登录绑卡
 */
public final class LoginRequest extends ApiRequest {
    private String phone;
    private String password;

    public LoginRequest(Context context, Handler handler, String requestUrl, String phone,
            String password) {
        super(context, handler, requestUrl);
        this.phone = phone;
        this.password = password;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        // Only this hash of the password with a fixed string appended is sent and signed; the raw
        // password never enters the parameter list.
        String pwdMd5 = AppUtils.md5(password + "http://www.wealth-app.example/", false);
        Log.v("DoLoginThread", "mUserPhone:" + phone);
        List<NameValuePair> pamList = getParams();
        pamList.add(new BasicNameValuePair("mobileNo", phone));
        pamList.add(new BasicNameValuePair("pwd", pwdMd5));
        pamList.add(new BasicNameValuePair("merchantacctId", "YOUR_MERCHANT_ID"));
        pamList.add(new BasicNameValuePair("signType", "1"));
        // The signed string lists signType, merchantacctId, mobileNo, pwd and key in that order,
        // which differs from the order the parameters are added. A changed field value must be
        // changed both here and in the parameter list, or the signature will no longer match.
        String signMsg = AppUtils.md5("signType=1" + "&" + "merchantacctId=YOUR_MERCHANT_ID" + "&"
                + "mobileNo=" + phone + "&" + "pwd=" + pwdMd5 + "&" + "key=YOUR_LOGIN_SIGN_KEY", true);
        pamList.add(new BasicNameValuePair("signMsg", signMsg));
        // The installation id is optional and sits outside the signature, so adding or dropping it
        // does not change signMsg.
        String installationId = AppConfig.getInstallationId();
        if (!TextUtils.isEmpty(installationId)) {
            pamList.add(new BasicNameValuePair("installationId", installationId));
            Log.v("DoLoginThread", "installationId:" + installationId);
        }

        return new UrlEncodedFormEntity(pamList, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String desc)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, desc);

        Log.v("DoLoginThread", "code:" + result);
        Log.v("DoLoginThread", "desc:" + desc);
        int unbound = 0;

        // isbind is read from whatever element the parser sits on after the base parse. Only the
        // exact value "0" sets arg1 to 1; "1", an empty value or a missing attribute leave 0.
        String bindStr = parser.getAttributeValue(null, "isbind");
        if ("0".equals(bindStr)) {
            unbound = 1; // 未绑卡状态
        }

        final Message message = Message.obtain();

        // Success needs a result of exactly "1", in which case arg1 carries the unbound flag under
        // 1048583. Any other result sends desc under 1048576.
        if (!TextUtils.isEmpty(result) && "1".equals(result)) {
            message.what = 1048583;
            message.arg1 = unbound;
            getHandler().sendMessage(message);
        } else {
            message.what = 1048576;
            message.obj = desc;
            getHandler().sendMessage(message);
        }
    }
}
