/*
 * Builds the form body for a product list request and turns the XML reply into products, paging
 * data and filter options sent to the handler. createEntity starts from the inherited getParams
 * list and appends the product id, type and extra parameters when set. parseResponse walks the
 * parser once: a rows tag sends its paging message at once, each row tag becomes a ProductInfo,
 * and filter option tags collect into five groups. After the document ends it sends the product
 * list and, when a filter tag appeared, the filter groups.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.jalrovex.data.PageData;
import com.jalrovex.data.ProductInfo;

/**
 * The first constructor sets only a product id, the second only extra parameters, so each instance
 * sends at most one of them.
 */
public final class ProductsRequest extends ApiRequest
{
    /**
     * Null when built with extra parameters; sent as productId only when non-empty.
     */
    private String productId;
    /**
     * One formatter per request; parseResponse sets it to GMT+08:00 before reading sale times.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Must be set before the request runs, since createEntity reads it while building the body.
     */
    private String type;
    /**
     * Null when built with a product id; otherwise appended unchanged after the other parameters.
     */
    private List<NameValuePair> extraParams;
    
    public ProductsRequest(final Context context, final Handler handler, final String url, final String productId) {
        super(context, handler, url);
        // Sale times arrive as "yyyy-MM-dd HH:mm:ss" text.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        this.productId = productId;
    }
    
    public ProductsRequest(final Context context, final Handler handler, final String url, final List<NameValuePair> extraParams) {
        super(context, handler, url);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        this.extraParams = extraParams;
    }
    
    public final void setType(final String t) {
        type = t;
    }
    
    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        // Appends to whatever list getParams returns.
        final ArrayList<NameValuePair> params = getParams();
        if (!TextUtils.isEmpty(productId)) {
            params.add(new BasicNameValuePair("productId", productId));
        }
        if (!TextUtils.isEmpty(type)) {
            params.add(new BasicNameValuePair("itype", type));
        }
        if (extraParams != null) {
            // Added last; a list allows the same name twice, so duplicate names are all sent.
            params.addAll(extraParams);
        }
        Log.d("DoGetProductsThread", "url->" + getRequestUrl());
        Log.d("DoGetProductsThread", "param->" + params);
        // Values are URL-encoded as UTF-8.
        return new UrlEncodedFormEntity(params, "UTF-8");
    }
    
    @Override
    protected final void parseResponse(final XmlPullParser xmlPullParser, final String errNo, final String errDesc) throws XmlPullParserException, IOException {
        // The base class handles the response first.
        super.parseResponse(xmlPullParser, errNo, errDesc);
        // An errNo present and not "1" sends code 1048576 with errDesc, but parsing still goes on,
        // so the product and filter messages follow.
        if (!TextUtils.isEmpty(errNo) && !"1".equals(errNo)) {
            final Message error = Message.obtain();
            error.what = 1048576;
            error.obj = errDesc;
            getHandler().sendMessage(error);
        }
        // Stays empty if no row tag appears, and is still sent.
        final ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
        // Filter options by index: 0 rate, 1 cycle, 2 lowest amount, 3 income type, 4 bank
        SparseArray<List<BasicNameValuePair>> filters = null;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Every event other than START_TAG is skipped.
        for (int eventType = xmlPullParser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = xmlPullParser.next()) {
            // getName returns null for non-tag events; the literals are compared first, so null
            // never throws.
            final String name = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Each row tag becomes one ProductInfo; an absent attribute yields null, which
                    // is passed to its setter.
                    if ("row".equals(name)) {
                        final ProductInfo p = new ProductInfo();
                        p.setProductId(xmlPullParser.getAttributeValue(null, "pdid"));
                        p.setProductName(xmlPullParser.getAttributeValue(null, "pdname"));
                        p.setBankName(xmlPullParser.getAttributeValue(null, "bkname"));
                        p.setBankLogo(xmlPullParser.getAttributeValue(null, "bklogo"));
                        p.setProductCode(xmlPullParser.getAttributeValue(null, "pdcode"));
                        p.setCurrency(xmlPullParser.getAttributeValue(null, "currency"));
                        p.setRate(xmlPullParser.getAttributeValue(null, "rate"));
                        p.setPeriodDays(xmlPullParser.getAttributeValue(null, "cycle"));
                        p.setLevel(xmlPullParser.getAttributeValue(null, "ilevel"));
                        p.setLowestAmount(xmlPullParser.getAttributeValue(null, "lowestamount"));
                        p.setField(xmlPullParser.getAttributeValue(null, "field"));
                        p.setIncomeType(xmlPullParser.getAttributeValue(null, "incometype"));
                        p.setIncomeStartDate(xmlPullParser.getAttributeValue(null, "incomesdate"));
                        p.setIncomeEndDate(xmlPullParser.getAttributeValue(null, "incomeedate"));
                        p.setRecommend(xmlPullParser.getAttributeValue(null, "recommend"));
                        p.setRecommendDesc(xmlPullParser.getAttributeValue(null, "recommenddesc"));
                        p.setSaleState(xmlPullParser.getAttributeValue(null, "salestate"));
                        p.setCashState(xmlPullParser.getAttributeValue(null, "cashstate"));
                        p.setBuyNum(xmlPullParser.getAttributeValue(null, "buynum"));
                        p.setRowNumber(xmlPullParser.getAttributeValue(null, "rn"));
                        p.setIncreaseAmount(xmlPullParser.getAttributeValue(null, "increaseamount"));
                        p.setDeadline(xmlPullParser.getAttributeValue(null, "deadline"));
                        p.setDescUrl(xmlPullParser.getAttributeValue(null, "url"));
                        p.setSubsidy(xmlPullParser.getAttributeValue(null, "subsidy"));
                        p.setSubsidyRate(xmlPullParser.getAttributeValue(null, "subsidyrate"));
                        // Read here but stored only after parsing, below.
                        final String csalebdate = xmlPullParser.getAttributeValue(null, "csalebdate");
                        final String csaleedate = xmlPullParser.getAttributeValue(null, "csaleedate");
                        p.setBuyCounts(xmlPullParser.getAttributeValue(null, "ibuynums"));
                        p.setRemainingAmount(xmlPullParser.getAttributeValue(null, "iremainmoney"));
                        p.setCurrentBuyMoney(xmlPullParser.getAttributeValue(null, "currentbuymoney"));
                        p.setLimitMoney(xmlPullParser.getAttributeValue(null, "ilimitmoney"));
                        p.setLimitTotalMoney(xmlPullParser.getAttributeValue(null, "ilimittotalmoney"));
                        p.setUpperAmount(xmlPullParser.getAttributeValue(null, "upperamount"));
                        p.setBuyCount(xmlPullParser.getAttributeValue(null, "ibuynum"));
                        p.setTotalMoney(xmlPullParser.getAttributeValue(null, "itotalmoney"));
                        p.setRiskUrl(xmlPullParser.getAttributeValue(null, "criskcontrol"));
                        p.setLawUrl(xmlPullParser.getAttributeValue(null, "clegalagreement"));
                        p.setProductType(xmlPullParser.getAttributeValue(null, "pdtype"));
                        p.setRateScope(xmlPullParser.getAttributeValue(null, "ratescope"));
                        // Both sale times are parsed only when both attributes are non-empty; each
                        // becomes epoch milliseconds read as GMT+08:00.
                        if (!TextUtils.isEmpty(csalebdate) && !TextUtils.isEmpty(csaleedate)) {
                            try {
                                p.setSaleStartTime(this.dateFormat.parse(csalebdate).getTime());
                                p.setSaleEndTime(this.dateFormat.parse(csaleedate).getTime());
                            }
                            catch (Exception ex) {
                                Log.e("DoGetProductsThread", "parse time failed->startTime=" + csalebdate + "; endTime=" + csaleedate);
                            }
                        }
                        products.add(p);
                        // continue still runs the loop update, so the parser advances with next().
                        continue;
                    }
                    if ("rows".equals(name)) {
                        final PageData data = new PageData();
                        // A missing or non-numeric pn, ps, tr or tp makes Integer.valueOf throw
                        // NumberFormatException out of this method, ending the parse.
                        data.setCurrentPage(Integer.valueOf(xmlPullParser.getAttributeValue(null, "pn")));
                        data.setPageSize(Integer.valueOf(xmlPullParser.getAttributeValue(null, "ps")).intValue());
                        data.setTotalRecords(Integer.valueOf(xmlPullParser.getAttributeValue(null, "tr")).intValue());
                        data.setTotalPages(Integer.valueOf(xmlPullParser.getAttributeValue(null, "tp")).intValue());
                        final Message rows = Message.obtain();
                        // Sent as soon as the rows tag is read, so it reaches the handler before
                        // the product list.
                        rows.what = 1048577;
                        rows.obj = data;
                        getHandler().sendMessage(rows);
                        continue;
                    }
                    if ("filter".equals(name)) {
                        // Creates five empty groups, 0 to 4; a second filter tag replaces them and
                        // drops options gathered earlier.
                        filters = new SparseArray<List<BasicNameValuePair>>();
                        for (int i = 0; i < 5; ++i) {
                            filters.put(i, new ArrayList<BasicNameValuePair>());
                        }
                        continue;
                    }
                    if ("rate".equals(name)) {
                        // Option tags before any filter tag are ignored.
                        if (filters == null) {
                            continue;
                        }
                        final String key = xmlPullParser.getAttributeValue(null, "key");
                        final String value = xmlPullParser.getAttributeValue(null, "value");
                        final BasicNameValuePair pair = new BasicNameValuePair(key, value);
                        // Each option keeps its key and value as a name–value pair, in document
                        // order.
                        filters.get(0).add(pair);
                        continue;
                    }
                    else if ("cycle".equals(name)) {
                        if (filters == null) {
                            continue;
                        }
                        final String key = xmlPullParser.getAttributeValue(null, "key");
                        final String value = xmlPullParser.getAttributeValue(null, "value");
                        final BasicNameValuePair pair = new BasicNameValuePair(key, value);
                        filters.get(1).add(pair);
                        continue;
                    }
                    else if ("lowestAmount".equals(name)) {
                        if (filters == null) {
                            continue;
                        }
                        final String key = xmlPullParser.getAttributeValue(null, "key");
                        final String value = xmlPullParser.getAttributeValue(null, "value");
                        final BasicNameValuePair pair = new BasicNameValuePair(key, value);
                        filters.get(2).add(pair);
                        continue;
                    }
                    else if ("incomeType".equals(name)) {
                        if (filters == null) {
                            continue;
                        }
                        final String key = xmlPullParser.getAttributeValue(null, "key");
                        final String value = xmlPullParser.getAttributeValue(null, "value");
                        final BasicNameValuePair pair = new BasicNameValuePair(key, value);
                        filters.get(3).add(pair);
                        continue;
                    }
                    else {
                        // Tag names match case-sensitively, so lowestAmount and incomeType must
                        // keep that capitalisation; unknown tags fall here and are skipped.
                        if (!"bank".equals(name) || filters == null) {
                            continue;
                        }
                        final String key = xmlPullParser.getAttributeValue(null, "key");
                        final String value = xmlPullParser.getAttributeValue(null, "value");
                        final BasicNameValuePair pair = new BasicNameValuePair(key, value);
                        filters.get(4).add(pair);
                        continue;
                    }
                }
            }
        }
        // Sent after END_DOCUMENT with code 1048585, even when no row was found.
        final Message message = Message.obtain();
        message.obj = products;
        message.what = 1048585;
        getHandler().sendMessage(message);
        // Sent with code 1048594 only if a filter tag appeared; groups may be empty.
        if (filters != null) {
            final Message msgFilter = Message.obtain();
            msgFilter.obj = filters;
            msgFilter.what = 1048594;
            getHandler().sendMessage(msgFilter);
        }
    }
}
