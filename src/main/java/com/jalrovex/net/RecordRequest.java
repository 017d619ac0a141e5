/*
 * Requests one page of charge records and delivers them to the Handler as page metadata plus a
 * list of ProductInfo. createEntity adds qname=charge with the page size and page number.
 * parseResponse stops early on an explicit non-"1" result. Otherwise it walks the XML, sends a
 * PageData message for each rows element as it meets it, collects one ProductInfo per row, and
 * posts the list at the end of the document.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.PageData;
import com.jalrovex.data.ProductInfo;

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

/**
 * 对账记录查询
 */
public final class RecordRequest extends ApiRequest {
    /**
     * Page size and page number are kept as strings and passed through unchanged as ps and pn.
     */
    private String pageSize;
    private String pageNumber;

    public RecordRequest(Context context, Handler handler, String requestUrl,
            String pageSize, String pageNumber) {
        super(context, handler, requestUrl);
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        List<NameValuePair> parameters = getParams();
        parameters.add(new BasicNameValuePair("qname", "charge"));
        parameters.add(new BasicNameValuePair("ps", pageSize)); // 每页多少
        parameters.add(new BasicNameValuePair("pn", pageNumber)); // 第几页

        return new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String desc)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, desc);

        Log.d("DoGetRecordThread", "onParserXml");
        Log.d("DoGetRecordThread", "code=" + result);

        // Only a non-empty result other than "1" aborts; an empty or null result falls through to
        // parsing as if it had succeeded.
        if (!TextUtils.isEmpty(result) && !"1".equals(result)) {
            Message message = Message.obtain();
            message.what = 1048576;
            message.obj = desc;
            getHandler().sendMessage(message);
            return;
        }

        List<ProductInfo> list = new ArrayList<ProductInfo>();
        /* 开始解析 */
        int type = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != type) {
            String typeName = parser.getName();

            if (type == XmlPullParser.START_TAG) {
                if ("row".equals(typeName)) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        Log.d("DoGetRecordThread", "parser" + i + parser.getAttributeName(i));
                    }
                    ProductInfo productInfo = new ProductInfo();
                    // Each row attribute is copied straight into ProductInfo as a string, and
                    // absent ones stay null.
                    productInfo.setProductName(parser.getAttributeValue(null, "pdname"));
                    productInfo.setBankName(parser.getAttributeValue(null, "bkname"));
                    productInfo.setBankLogo(parser.getAttributeValue(null, "bklogo"));
                    productInfo.setInvestAmount(parser.getAttributeValue(null, "ibamount"));
                    productInfo.setIncomeStatus(parser.getAttributeValue(null, "state"));

                    productInfo.setGain(parser.getAttributeValue(null, "gain"));
                    productInfo.setReceivedAmount(parser.getAttributeValue(null, "obtain")); // 到账款
                    productInfo.setProductId(parser.getAttributeValue(null, "pdid"));
                    productInfo.setRowNumber(parser.getAttributeValue(null, "rn"));
                    productInfo.setBuyId(parser.getAttributeValue(null, "buyid"));
                    productInfo.setInvestType(parser.getAttributeValue(null, "ibtype"));
                    productInfo.setCancelFlag(parser.getAttributeValue(null, "icancel"));
                    productInfo.setDescUrl(parser.getAttributeValue(null, "url"));
                    productInfo.setSubsidy(parser.getAttributeValue(null, "subsidy"));
                    productInfo.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));

                    list.add(productInfo);
                } else if ("rows".equals(typeName)) {
                    PageData pageData = new PageData();
                    // All four paging attributes must be present integers, because Integer.valueOf
                    // throws NumberFormatException on null or non-numeric text and leaves
                    // parseResponse before the list is sent. For example, pn=2 ps=10 tr=35 tp=4
                    // describes page 2 of 4.
                    pageData.setCurrentPage(Integer.valueOf(parser.getAttributeValue(null, "pn"))); // 当前页数
                    pageData.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps"))); // 分页总大小
                    pageData.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr"))); // 总记录数
                    pageData.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp"))); // 总页数

                    // The page message goes out as soon as the rows start tag is read. When rows
                    // wraps its row elements, the handler therefore receives PageData under
                    // 1048577 before the list.
                    Message message = Message.obtain();
                    message.what = 1048577;
                    message.obj = pageData;

                    getHandler().sendMessage(message);
                }
            }
            type = parser.next();
        }

        // The list is sent once, under 1048585, at the end of the document and is empty if no row
        // was found; it follows any PageData messages already queued.
        Message message = Message.obtain();
        message.obj = list;
        message.what = 1048585;
        getHandler().sendMessage(message);
    }

}
