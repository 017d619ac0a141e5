/*
 * Asks the server to send a top-up SMS code and hands back the token and order id in a
 * LianDongChargeInfo, the fields CardRechargeRequest sends for ebat. createEntity adds only the
 * recharge fields that are non-empty, and none when rechargeInfo is null. parseResponse rejects a
 * non-"1" result, then looks for a yzmInfo tag whose JSON decides between success and a refusal
 * from the server. Every path that returns normally sends exactly one message; a reply with no
 * yzmInfo ends in a generic error.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import com.jalrovex.data.LianDongChargeInfo;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取充值短信验证码
 */
public final class SmsCodeRequest extends ApiRequest {

    /**
     * Source of the optional form fields; when null, only the base parameters are sent.
     */
    private LianDongChargeInfo rechargeInfo;

    public SmsCodeRequest(Context context, Handler handler, String url, LianDongChargeInfo rechargeInfo) {
        super(context, handler, url);
        this.rechargeInfo = rechargeInfo;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> params = getParams();

        // Null or empty values are left out rather than sent as empty fields; for example, a blank
        // phone means no mobileNo field at all.
        if (rechargeInfo != null) {
            if (!TextUtils.isEmpty(rechargeInfo.getAmount())) {
                params.add(new BasicNameValuePair("addMoney", rechargeInfo.getAmount()));
            }

            if (!TextUtils.isEmpty(rechargeInfo.getCardNumber())) {
                params.add(new BasicNameValuePair("cardNum", rechargeInfo.getCardNumber()));
            }

            if (!TextUtils.isEmpty(rechargeInfo.getBankCode())) {
                params.add(new BasicNameValuePair("bankCode", rechargeInfo.getBankCode()));
            }
            if (!TextUtils.isEmpty(rechargeInfo.getPhone())) {
                params.add(new BasicNameValuePair("mobileNo", rechargeInfo.getPhone()));
            }
        }

        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String description)
            throws XmlPullParserException, IOException {

        super.parseResponse(parser, result, description);

        Message msg = Message.obtain();

        if (TextUtils.isEmpty(result) || !"1".equals(result)) {
            msg.what = 1048576;
            msg.obj = description;
            getHandler().sendMessage(msg);
            return;
        }

        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String typeName = parser.getName();
            Log.i("DoGetEbatValidecodeThread", "typeName=" + typeName);
            // A fresh holder is created on every event, but only the one made at the yzmInfo tag
            // is filled and sent.
            LianDongChargeInfo mRechargeData = new LianDongChargeInfo();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if ("yzmInfo".equals(typeName)) {
                        try {
                            String jsonStr = parser.nextText();
                            Log.d("DoGetEbatValidecodeThread", "jsonStr=" + jsonStr);
                            if (TextUtils.isEmpty(jsonStr)) {
                                msg.what = 1048576;
                                msg.obj = "发送验证码失败";
                                getHandler().sendMessage(msg);
                                return;
                            }

                            // All four keys are read with getString, so a missing key sends the
                            // generic error through the catch. out_trade_no is stored as the
                            // applyId.
                            JSONObject obj = new JSONObject(jsonStr);
                            mRechargeData.setToken(obj.getString("token"));
                            mRechargeData.setApplyId(obj.getString("out_trade_no"));
                            String rtnResult = obj.getString("result");
                            String rtnString = obj.getString("error_message");
                            // "F" sends 1048603 with the server's raw error_message, not mapped
                            // text. Any other value sends 1048602 with the holder carrying token
                            // and applyId.
                            if ("F".equals(rtnResult)) {
                                msg.what = 1048603;
                                msg.obj = rtnString;
                            } else {
                                msg.what = 1048602;
                                msg.obj =mRechargeData;
                            }
                            getHandler().sendMessage(msg);
                            return;

                        } catch (Exception e) {
                            Log.d("DoGetEbatValidecodeThread", "DO NOTHING");
                            msg.what = 1048576;
                            msg.obj = "出问题啦，等等再试下吧";
                            getHandler().sendMessage(msg);
                            return;
                        }

                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        // Reached only when the document ended without a yzmInfo tag.
        msg.what = 1048576;
        msg.obj = "出问题啦，等等再试下吧";
        getHandler().sendMessage(msg);
    }
}
