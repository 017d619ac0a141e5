/*
 * Posts a product id and type to the coupon pay list address taken from AppConfig, and turns the
 * XML reply into a CouponList for the caller's Handler. createEntity adds the two fields to the
 * base parameters and sends them as a UTF-8 form body. After the base parse, parseResponse walks
 * the remaining events, building one Coupon per row element and a balance from a cash element,
 * then posts the CouponList.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.CouponList;
import com.jalrovex.data.CouponList.Coupon;
import com.jalrovex.util.AppConfig;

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

public final class CouponRequest extends ApiRequest {
    private String productId;
    private String productType;

    /**
     * The request address is not passed in but looked up from AppConfig for the given context, so
     * every instance posts to the same coupon list address.
     */
    public CouponRequest(Context context, Handler handler, String productId, String productType) {
        super(context, handler, AppConfig.getInstance(context).getCouponPayListUrl());

        this.productId = productId;
        this.productType = productType;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        // The two product fields are appended after whatever getParams already holds, so the form
        // body carries the shared parameters plus productId and productType.
        List<NameValuePair> parameters = getParams();
        parameters.add(new BasicNameValuePair("productId", productId));
        parameters.add(new BasicNameValuePair("productType", productType));
        Log.d("DoPayLiquanThread", "url->" + getRequestUrl());
        Log.d("DoPayLiquanThread", "params->" + parameters);
        return new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String desc)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, desc);

        // A result other than exactly "1", including null, posts desc to the handler under code
        // 1048576.
        if (!"1".equals(result)) {
            Message message = Message.obtain();
            message.what = 1048576;
            message.obj = desc;
            getHandler().sendMessage(message);
        }

        CouponList couponList = new CouponList();
        List<Coupon> list = new ArrayList<CouponList.Coupon>();
        couponList.setCoupons(list);
        /* 开始解析 */
        int type = parser.getEventType();
        
        // Walks events from the parser's current position to the end of the document; tag names
        // are only acted on for START_TAG events.
        while (XmlPullParser.END_DOCUMENT != type) {
            String typeName = parser.getName();
            
            if (type == XmlPullParser.START_TAG) {
                if ("row".equals(typeName)) {
                    Coupon coupon = new Coupon();

                    // Each attribute maps straight into the Coupon; an absent attribute leaves
                    // that field null, because getAttributeValue returns null for names it does
                    // not find.
                    coupon.setCouponId(parser.getAttributeValue(null, "ccouponid"));
                    coupon.setCouponName(parser.getAttributeValue(null, "ccouponname"));
                    coupon.setMemo(parser.getAttributeValue(null, "cmemo"));
                    coupon.setProductId(parser.getAttributeValue(null, "cproductid"));
                    coupon.setProductType(parser.getAttributeValue(null, "cproducttype"));
                    coupon.setUserCouponId(parser.getAttributeValue(null, "cucouponid"));
                    coupon.setMinMoney(parser.getAttributeValue(null, "iminmoney"));
                    coupon.setMoney(parser.getAttributeValue(null, "imoney"));
                    coupon.setVsMoneyState(parser.getAttributeValue(null, "ivsmoneystate"));
                    coupon.setState(parser.getAttributeValue(null, "state"));

                    list.add(coupon);
                } else if ("cash".equals(typeName)) {
                    String balance = parser.getAttributeValue(null, "balance");
                    double d = 0;
                    // A missing or empty balance leaves 0, and a non-numeric one makes
                    // Double.valueOf throw NumberFormatException out of parseResponse. For
                    // example, balance="12.50" sets 12.5. If several cash elements appear, the
                    // last one wins.
                    if (!TextUtils.isEmpty(balance)) {
                        d = Double.valueOf(balance);
                    }
                    couponList.setBalance(d);
                }
            }
            type = parser.next();
        }

        // A fresh Message is obtained because one already sent belongs to the message queue and
        // must not be reused. The CouponList goes out under 1048595 and holds an empty list when
        // no row element was found.
        Message message = Message.obtain();
        message.what = 1048595;
        message.obj = couponList;
        getHandler().sendMessage(message);
    }
}
