/*
 * Builds the form body for a card top-up call and turns the server's XML reply into one Handler
 * message. createEntity adds the amount, name, ID number and card number to the base parameters
 * from getParams, then adds bank-specific fields chosen by bankType. parseResponse reads the same
 * bankType to decide how the reply is read. For ldys and chinapay only the result code counts. For
 * other types the XML is walked for a payInfo tag, which sets the message, and a flag tag, which
 * can mark arg1.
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
import java.util.HashMap;

import com.jalrovex.data.LianDongChargeInfo;
import com.jalrovex.util.AppFlags.BankType;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 充值请求
 */
public final class CardRechargeRequest extends ApiRequest {

    /**
     * Maps the last eight characters of an error_message to a display text; codes not listed here
     * fall back to the raw message in toErrorText.
     */
    private static HashMap<String, String> ERROR_MESSAGES = new HashMap<String, String>();

    static {
        ERROR_MESSAGES.put("E2000000", "当前商户是黑名单");
        ERROR_MESSAGES.put("E2000001", "来源地址为空");
        ERROR_MESSAGES.put("E2000002", "来源地址不合法");
        ERROR_MESSAGES.put("E2000004", "单笔额度超限");
        ERROR_MESSAGES.put("E2000005", "单日额度超限");
        ERROR_MESSAGES.put("E2000006", "单周额度超限");
        ERROR_MESSAGES.put("E2000007", "单月额度超限");
        ERROR_MESSAGES.put("E2000008", "非同城同省IP");
        ERROR_MESSAGES.put("E2000009", "银行卡绑定数量过多");
        ERROR_MESSAGES.put("E2000010", "开户名不一致");
        ERROR_MESSAGES.put("E2000011", "绑定失败次数过多");
        ERROR_MESSAGES.put("E2000012", "支付密码错误次数过多");
        ERROR_MESSAGES.put("E2000013", "申请订单次数过多");
        ERROR_MESSAGES.put("E2000014", "短时间交易次数过多");
        ERROR_MESSAGES.put("E2000015", "异地IP交易");
        ERROR_MESSAGES.put("E2000016", "单笔交易金额超限");
        ERROR_MESSAGES.put("E2000017", "日累计交易金额超限");
        ERROR_MESSAGES.put("E2000018", "月累计交易金额超限");
    }

    /**
     * Supplies every form value in createEntity; its getters are called with no null check, so it
     * must be set.
     */
    private LianDongChargeInfo rechargeInfo;
    /**
     * Selects both the form fields and the reply handling; the switch in createEntity needs it
     * non-null, while parseResponse checks for null.
     */
    private BankType bankType;

    public CardRechargeRequest(Context context, Handler handler, String url, LianDongChargeInfo rechargeInfo, BankType bankType) {
        super(context, handler, url);
        this.rechargeInfo = rechargeInfo;
        this.bankType = bankType;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> params = getParams();
        params.add(new BasicNameValuePair("addMoney", rechargeInfo.getAmount()));
        params.add(new BasicNameValuePair("realName", rechargeInfo.getRealName()));
        params.add(new BasicNameValuePair("idCardNo", rechargeInfo.getIdNumber()));
        params.add(new BasicNameValuePair("cardNum", rechargeInfo.getCardNumber()));
        // Each case adds the channel's fixed bankId. ebat also sends the SMS code and the token
        // and applyId fields, which SmsCodeRequest fills from its yzmInfo reply. qdb and any other
        // type fall to default and send no bankId.
        switch (bankType) {
            case ebat:
                params.add(new BasicNameValuePair("bankId", "2001"));
                params.add(new BasicNameValuePair("yzmCode", rechargeInfo.getSmsCode()));
                params.add(new BasicNameValuePair("applyId", rechargeInfo.getApplyId()));
                params.add(new BasicNameValuePair("token", rechargeInfo.getToken()));
                params.add(new BasicNameValuePair("bankCode", rechargeInfo.getBankCode()));
                break;
            case ldys:
                params.add(new BasicNameValuePair("bankId", "4001"));

                break;
            case chinapay:
                params.add(new BasicNameValuePair("bankCode", rechargeInfo.getBankCode()));
                params.add(new BasicNameValuePair("bankId", "5001"));
                break;

            default:
                break;
        }

        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String description)
            throws XmlPullParserException, IOException {

        // Every path that returns normally sends exactly one message, either early or once after
        // the walk.
        super.parseResponse(parser, result, description);
        Message msg = Message.obtain();

        // ldys and chinapay are settled by the result code alone: "1" sends 1048581 and anything
        // else sends 1048576, both with the server description, and the XML body is never read.
        if (bankType != null && (bankType == BankType.ldys || bankType == BankType.chinapay)) {
            if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                msg.what = 1048581;
                msg.obj = description;
                getHandler().sendMessage(msg);
            } else {
                msg.what = 1048576;
                msg.obj = description;
                getHandler().sendMessage(msg);
            }
            return;
        }


        // For the remaining types a missing or non-"1" result sends the description as an error;
        // only "1" goes on to the body.
        if (TextUtils.isEmpty(result) || !"1".equals(result)) {
            msg.what = 1048576;
            msg.obj = description;
            getHandler().sendMessage(msg);
            return;
        }

        // The walk only changes msg: payInfo sets what and obj, and flag may set arg1. Both tags
        // are seen in any order, because the message is sent after the loop unless payInfo returns
        // early.
        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String typeName = parser.getName();
            Log.i("DoGetEbatRechargeThread", "typeName=" + typeName);
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if ("payInfo".equals(typeName)) {
                        try {
                            String jsonStr = parser.nextText();
                            Log.d("DoGetEbatRechargeThread", "jsonStr=" + jsonStr);
                            if (TextUtils.isEmpty(jsonStr)) {
                                msg.what = 1048576;
                                msg.obj = "充值失败";
                                getHandler().sendMessage(msg);
                                return;
                            }
                            // qdb passes the payInfo text through unparsed with 1048584 and
                            // returns, so a flag tag after it is never read.
                            if (bankType == BankType.qdb) {
                                msg.what = 1048584;
                                msg.obj = jsonStr;
                                getHandler().sendMessage(msg);
                                return;
                            }
                            if (bankType == BankType.ebat) {
                                JSONObject obj = new JSONObject(jsonStr);
                                // getString throws when result or error_message is missing; the
                                // catch below then marks msg as a failure and the walk carries on.
                                String rtnResult = obj.getString("result");
                                String rtnString = obj.getString("error_message");
                                // "F" turns error_message into display text; any other result
                                // value sends 1048581 with no obj set.
                                if ("F".equals(rtnResult)) {
                                    msg.what = 1048576;
                                    msg.obj = toErrorText(rtnString);
                                } else {
                                    msg.what = 1048581;
                                }
                                Log.e("DoGetEbatRechargeThread", "error:" + rtnString);
                            }
                        } catch (Exception e) {
                            Log.d("DoGetEbatRechargeThread", e.toString());
                            // This also catches errors thrown by nextText itself, not only JSON
                            // errors.
                            msg.what = 1048576;
                            msg.obj = "充值失败";
                        }

                    } else if ("flag".equals(typeName)) {
                        // The flag is read from an attribute or, when that is empty, from the
                        // tag's text. Only "1" sets arg1 to -1000, which travels with whatever
                        // what payInfo set.
                        String flag = parser.getAttributeValue(null, "flag");
                        if (TextUtils.isEmpty(flag)) {
                            flag = parser.nextText();
                        }
                        Log.v("DoGetEbatRechargeThread", "flag:" + flag);
                        if (!TextUtils.isEmpty(flag)) {
                            if ("1".equals(flag)) {
                                msg.arg1 = -1000;
                            }
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        // With no payInfo tag in the reply, msg goes out without this method setting what or obj.
        getHandler().sendMessage(msg);
    }

    /**
     * Every result starts with "出错了:", and null or empty input gives "出错了:未知错误". A message longer
     * than eight characters is looked up by its last eight: "ERR:E2000005" (12 chars) yields
     * suffix "E2000005" and returns "出错了:单日额度超限". An unknown suffix is shown raw after the prefix.
     * So is any message of eight or fewer characters, such as "E2000005" alone.
     */
    private static String toErrorText(String returnMsg) {
        String text = "";
        if (TextUtils.isEmpty(returnMsg)) {
            text += "出错了:" + "未知错误";
            return text;
        }
        if (returnMsg.length() > 8) {
            String error = returnMsg.substring(returnMsg.length() - 8);
            String tempStr = ERROR_MESSAGES.get(error);
            if (TextUtils.isEmpty(tempStr)) {
                text += "出错了:" + returnMsg;
            } else {
                text += "出错了:" + tempStr;
            }
        } else {
            text += "出错了:" + returnMsg;
        }
        return text;
    }

}
