/*
 * Builds a signed password change request in one of three shapes and reports the outcome to the
 * Handler. createEntity picks the shape from modifyMode and from whether an old password was
 * given, then appends a timestamp and an MD5 signMsg. parseResponse sends one message whose code
 * depends on the result and, again, on whether oldPassword is empty.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.finance.RegisterConfirmActivity;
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

public final class ModifyPwdRequest extends ApiRequest {
    private String verifyCode;
    private String newPassword;
    private String oldPassword;
    private RegisterConfirmActivity.RegisterType modifyMode;
    private String mobileNo; // 修改新密码时输入的手机号

    public ModifyPwdRequest(Context context, Handler handler, String requestUrl, String verifyCode,
            String newPassword, String oldPassword, RegisterConfirmActivity.RegisterType modifyMode,
            String mobileNo) {
        super(context, handler, requestUrl);

        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.modifyMode = modifyMode;
        this.mobileNo = mobileNo;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        List<NameValuePair> parameters = getParams();
        StringBuilder sb = new StringBuilder();
        // In forgotpwdnotlogin mode the verify code, mobile number and new password are sent. The
        // mobile number also enters the signature, but only when it is non-empty.
        if (modifyMode == RegisterConfirmActivity.RegisterType.forgotpwdnotlogin) { // 恢复登录密码
            parameters.add(new BasicNameValuePair("qname", "resetPwd"));
            parameters.add(new BasicNameValuePair("yzm", verifyCode));
            parameters.add(new BasicNameValuePair("mobileNo", mobileNo));

            parameters.add(new BasicNameValuePair("newValue", newPassword));
            if (!TextUtils.isEmpty(mobileNo)) {
                sb.append("mobileNo=").append(mobileNo).append("&");
            }
        } else {
            // In any other mode, a non-empty oldPassword selects the change-with-old-password
            // shape; otherwise flag=1 and the verify code are sent with the new password.
            if (!TextUtils.isEmpty(oldPassword)) {
                // 登录密码
                parameters.add(new BasicNameValuePair("oldPwd", oldPassword));
                parameters.add(new BasicNameValuePair("newValue", newPassword));
            } else {
                // 忘记登录密码
                parameters.add(new BasicNameValuePair("flag", "1"));
                parameters.add(new BasicNameValuePair("yzm", verifyCode));
                parameters.add(new BasicNameValuePair("newValue", newPassword));
            }
        }

        // The same timestamp value goes into both the parameter and the signed string, so the two
        // always match. Only mobileNo (in the reset shape), the timestamp and the key are signed,
        // never the passwords or the verify code. For example, mobileNo=13800000000 at
        // 1700000000000 signs "mobileNo=13800000000&timestamp=1700000000000&key=" followed by the
        // key.
        long timestamp = System.currentTimeMillis();
        parameters.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
        sb.append("timestamp=").append(timestamp).append("&");

        sb.append("key=YOUR_PWD_SIGN_KEY");
        String signMsg = AppUtils.md5(sb.toString(), true);
        parameters.add(new BasicNameValuePair("signMsg", signMsg));
        return new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String desc)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, desc);

        Message message = Message.obtain();
        if (!TextUtils.isEmpty(result) && "1".equals(result)) {
            // The success code is chosen by oldPassword alone, not by modifyMode: a non-empty
            // value gives 1048580 and an empty one gives 1048581. desc is passed along in every
            // case.
            if (!TextUtils.isEmpty(oldPassword)) {
                message.what = 1048580;
            } else {
                message.what = 1048581;
            }
            message.obj = desc;
        } else {
            message.what = 1048576;
            message.obj = desc;
        }

        getHandler().sendMessage(message);
    }

}
