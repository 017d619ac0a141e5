/*
 * Posts a recharge order and hands the returned info string to the caller's Handler. createEntity
 * sends either a card number or a card type with a deal id, always with the amount and a fixed
 * bank id. On result "1", parseResponse scans for the first Resp element with a non-empty info
 * attribute and posts it, falling back to a failure message when none is found.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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
 * 充值请求，获取支付网址
 */
public final class RechargeOrderRequest extends ApiRequest {
    private String cardNum;
    private String dealId;
    private String addMoney;
    private String cardType;
    /**
     * Holds the same Handler object given to the superclass; parseResponse sends every message
     * through this field.
     */
    private Handler handler; // 传入的Handler

    public RechargeOrderRequest(Context context, Handler handler, String requestUrl, String cardNum,
            String addMoney, String cardType, String dealId) {
        super(context, handler, requestUrl);

        this.cardNum = cardNum;
        this.handler = handler;

        this.addMoney = addMoney;
        this.cardType = cardType;
        this.dealId = dealId;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        // A non-empty cardNum sends cardNum and addMoney only. An empty or null one sends
        // addMoney, cardType and dealId instead, so the caller fills one set or the other.
        List<NameValuePair> pamList = getParams();

        // 充值信息
        if (!TextUtils.isEmpty(cardNum)) {
            pamList.add(new BasicNameValuePair("cardNum", cardNum));
            pamList.add(new BasicNameValuePair("addMoney", addMoney));
        } else {
            pamList.add(new BasicNameValuePair("addMoney", addMoney));
            pamList.add(new BasicNameValuePair("cardType", cardType));
            pamList.add(new BasicNameValuePair("dealId", dealId));
        }

        pamList.add(new BasicNameValuePair("bankId", "1001")); // 银行id
        Log.i("DoRechargeThread", "list size:" + pamList.size());
        return new UrlEncodedFormEntity(pamList, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String desc)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, desc);

        Message message = Message.obtain();
        if (!TextUtils.isEmpty(result) && "1".equals(result)) {
            int type = parser.getEventType();
            /* 开始解析 */

            while (XmlPullParser.END_DOCUMENT != type) {
                String typeName = parser.getName();
                Log.i("DoRechargeThread", "typeName=" + typeName);
                // Only a START_TAG named Resp counts, and one with an empty or missing info is
                // skipped while the scan goes on. The first non-empty info is sent under 1048581
                // and ends parsing early.
                if ("Resp".equals(typeName) && type == XmlPullParser.START_TAG) {
                    String info = parser.getAttributeValue(null, "info");
                    if (!TextUtils.isEmpty(info)) {
                        message.what = 1048581;
                        message.obj = info;
                        handler.sendMessage(message);
                        return;
                    }
                }
                type = parser.next();
            }

            // Reached only when the document ends with no usable info, so the handler still gets
            // exactly one message, here with a fixed text under 1048576.
            message.what = 1048576;
            message.obj = "订单信息为空";
            handler.sendMessage(message);
        } else { // 返回值不为1
            message.what = 1048576;
            message.obj = desc;
            handler.sendMessage(message);
        }
    }
}
