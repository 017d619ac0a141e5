/*
 * Requests one page of investor records for a product and reports them to a Handler. createEntity
 * appends the page number, a page size of 10, a fixed qname of "consumerinfo" and the product id
 * to the list from getParams. parseResponse turns each "row" into an Investor holding mobile,
 * amount and buy date, and sends PageData from "rows" as 1048577 before sending the list. A
 * non-empty rc other than "1" sends 1048576 first, but parsing still runs, so a success message
 * follows.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.Investor;
import com.jalrovex.data.PageData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 投资人列表
 */
public final class ProductInvestorRequest extends ApiRequest {

    /**
     * 加载信息时操作的页号
     */
    private int pageNo;

    /**
     * True for a load-more page: chooses the success code and sets arg1 of the failure message
     * (1 when true).
     */
    private boolean loadMore = false;

    /**
     * Sent unchanged as the "productId" parameter.
     */
    private String productId;

    public ProductInvestorRequest(Context env, Handler handler, String url, String productId,
            int pageNo, boolean loadMore) {
        super(env, handler, url);
        this.productId = productId;
        this.loadMore = loadMore;
        this.pageNo = pageNo;
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        // The four pairs below are appended after the list getParams returns.
        ArrayList<NameValuePair> nameValuePairs = getParams();
        nameValuePairs.add(new BasicNameValuePair("pn", "" + pageNo));
        nameValuePairs.add(new BasicNameValuePair("ps", "10"));
        // qname is always "consumerinfo" for this request.
        nameValuePairs.add(new BasicNameValuePair("qname", "consumerinfo"));
        nameValuePairs.add(new BasicNameValuePair("productId", productId));
        Log.v("DoGetProductInvestorThread", nameValuePairs.toString());
        return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    }

    @Override
    protected void parseResponse(XmlPullParser parser, String rc, String msg)
            throws XmlPullParserException, IOException {
        // The superclass handles the reply first; the loop then reads on from the parser's current
        // event.
        super.parseResponse(parser, rc, msg);
        if (!TextUtils.isEmpty(rc) && !"1".equals(rc)) {
            Message failureMsg = Message.obtain();
            failureMsg.what = 1048576;
            failureMsg.arg1 = loadMore ? 1 : 0;
            failureMsg.obj = msg;
            getHandler().sendMessage(failureMsg);
        }
        // Parsing advances with next() until END_DOCUMENT; getName is null for non-tag events, so
        // only start tags match.
        int eventType = parser.getEventType();
        Investor currentrow = null;
        List<Investor> itemlist = new ArrayList<Investor>();
        // 一直解析到结束
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String typeName = parser.getName();
            Log.i("DoGetProductInvestorThread", "typeName=" + typeName);
            switch (eventType) {
                // 解析节点开头

                case XmlPullParser.START_TAG: {
                    // Each "row" yields one Investor from three attributes; absent ones stay null,
                    // and rows keep their document order.
                    if ("row".equals(typeName)) {
                        String mobile = parser.getAttributeValue(null, "mobile");
                        String ibamount = parser.getAttributeValue(null, "ibamount");
                        String cbuydate = parser.getAttributeValue(null, "cbuydate");

                        currentrow = new Investor();
                        currentrow.setMobile(mobile);
                        currentrow.setAmount(ibamount);
                        currentrow.setBuyDate(cbuydate);
                        itemlist.add(currentrow);
                        Log.i("DoGetProductInvestorThread", "msgcenter record:"
                                + currentrow.toString());
                    } else if ("rows".equals(typeName)) {
                        // Integer.valueOf throws NumberFormatException when any of these
                        // attributes is missing or non-numeric, ending parseResponse without a
                        // success message.
                        String tr = parser.getAttributeValue(null, "tr");
                        String tp = parser.getAttributeValue(null, "tp");
                        String pn = parser.getAttributeValue(null, "pn");
                        PageData pageInfo = new PageData();
                        pageInfo.setCurrentPage(Integer.valueOf(pn));
                        pageInfo.setTotalPages(Integer.valueOf(tp));
                        pageInfo.setTotalRecords(Integer.valueOf(tr));
                        Log.v("DoGetProductInvestorThread", "RECORD:" + pageInfo.toString());
                        Message pageRecordMsg = Message.obtain();
                        pageRecordMsg.what = 1048577;
                        pageRecordMsg.obj = pageInfo;
                        // Posted mid-parse, so it always precedes the success message with the
                        // list.
                        getHandler().sendMessage(pageRecordMsg);
                    }
                    break;
                }
            }
            eventType = parser.next();
        }

        Message successMsg = Message.obtain();
        successMsg.obj = itemlist;
        // For example, loadMore true gives what 1048578 with obj holding every parsed Investor, or
        // an empty list.
        if (loadMore) {
            successMsg.what = 1048578;
        } else {
            successMsg.what = 1048579;
        }
        getHandler().sendMessage(successMsg);
    }

}
