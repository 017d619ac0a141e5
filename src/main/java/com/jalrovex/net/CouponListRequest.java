/*
 * Fetches one page of coupon records from the server and passes them to a Handler. createEntity
 * appends the page number, a fixed page size of 10 and the keyword to the list from getParams,
 * then form-encodes them as UTF-8. parseResponse reads the XML reply with a pull parser. It posts
 * 1048576 when rc is set and is not "1", posts 1048577 with PageData when the "rows" element is
 * reached, and once the document ends posts the list of Coupon objects built from each "row"
 * element. Every message carries requestCode in arg1, which lets the handler match each reply to
 * the request that made it.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.CouponList.Coupon;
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
 * 礼券列表
 */
public final class CouponListRequest extends ApiRequest {

    /**
     * Sent as "pn". It is kept as a String and concatenated, so it goes out exactly as the caller
     * formatted it.
     */
    private String pageNo;

    /**
     * Affects only the reply: the success message uses 1048578 when true and 1048579 when false.
     */
    private boolean loadMore = false;

    private String keyword;

    /**
     * Copied into arg1 of the failure, page-info and success messages alike.
     */
    private int requestCode;

    public CouponListRequest(Context env, Handler handler, String url, String keyword, String pageNo,
            boolean loadMore, int requestCode) {
        super(env, handler, url);
        this.loadMore = loadMore;
        this.pageNo = pageNo;
        this.keyword = keyword;
        this.requestCode = requestCode;
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        // The three pairs below are appended after whatever getParams returns.
        ArrayList<NameValuePair> nameValuePairs = getParams();
        nameValuePairs.add(new BasicNameValuePair("pn", "" + pageNo));
        // Page size is always 10, whatever the caller wants.
        nameValuePairs.add(new BasicNameValuePair("ps", "10"));
        nameValuePairs.add(new BasicNameValuePair("qname", keyword));
        Log.v("DoGetLiQuanThread", nameValuePairs.toString());
        // UTF-8 form encoding keeps a non-ASCII keyword intact in the request body.
        return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    }

    @Override
    protected void parseResponse(XmlPullParser parser, String rc, String msg)
            throws XmlPullParserException, IOException {
        // The superclass handles the reply first; the loop below then reads on from the parser's
        // current event.
        super.parseResponse(parser, rc, msg);
        // Only a non-empty rc other than "1" counts as failure, so null or "" is treated as
        // success. There is no return, so after the 1048576 message the loop still runs and the
        // page-info and success messages follow for the same reply.
        if (!TextUtils.isEmpty(rc) && !"1".equals(rc)) {
            Message failureMsg = Message.obtain();
            failureMsg.what = 1048576;
            failureMsg.obj = msg;
            failureMsg.arg1 = requestCode;
            getHandler().sendMessage(failureMsg);
        }
        // Parsing advances with next() until END_DOCUMENT; only START_TAG events do any work.
        int eventType = parser.getEventType();
        Coupon currentrow = null;
        List<Coupon> itemlist = new ArrayList<Coupon>();
        // 一直解析到结束
        while (XmlPullParser.END_DOCUMENT != eventType) {
            // getName is null for text and other non-tag events, and the equals checks below are
            // then false.
            String typeName = parser.getName();
            Log.i("DoGetLiQuanThread", "typeName=" + typeName);
            switch (eventType) {
                // 解析节点开头

                case XmlPullParser.START_TAG: {
                    // Each "row" start tag yields one Coupon built only from its attributes; an
                    // absent attribute leaves that field null. Rows keep their document order in
                    // the list.
                    if ("row".equals(typeName)) {
                        String cucouponid = parser.getAttributeValue(null, "cucouponid");
                        String ccouponid = parser.getAttributeValue(null, "ccouponid");
                        String imoney = parser.getAttributeValue(null, "imoney");
                        String cadddate = parser.getAttributeValue(null, "cadddate");
                        String csendpeop = parser.getAttributeValue(null, "csendpeop");
                        String igettype = parser.getAttributeValue(null, "igettype");
                        String istate = parser.getAttributeValue(null, "istate");
                        String cdeaddate = parser.getAttributeValue(null, "cdeaddate");
                        String cdesc = parser.getAttributeValue(null, "cdesc");
                        String ccouponname = parser.getAttributeValue(null, "ccouponname");
                        String cmemo = parser.getAttributeValue(null, "cmemo");
                        String statename = parser.getAttributeValue(null, "statename");
                        String icoupontype = parser.getAttributeValue(null, "icoupontype");
                        String cbuyid = parser.getAttributeValue(null, "cbuyid");

                        currentrow = new Coupon();
                        currentrow.setAddDate(cadddate);
                        currentrow.setCouponId(ccouponid);
                        currentrow.setCouponName(ccouponname);
                        currentrow.setExpireDate(cdeaddate);
                        currentrow.setDesc(cdesc);
                        currentrow.setSender(csendpeop);

                        currentrow.setUserCouponId(cucouponid);
                        currentrow.setGetType(igettype);
                        currentrow.setMoney(imoney);
                        currentrow.setState(istate);
                        currentrow.setMemo(cmemo);
                        currentrow.setStateName(statename);
                        currentrow.setCouponType(icoupontype);

                        currentrow.setBuyId(cbuyid);
                        itemlist.add(currentrow);

                    } else if ("rows".equals(typeName)) {
                        // "rows" carries total records (tr), total pages (tp) and current page
                        // (pn). Integer.valueOf throws NumberFormatException on a missing or
                        // non-numeric value. That unchecked exception leaves parseResponse before
                        // the success message is sent.
                        String tr = parser.getAttributeValue(null, "tr");
                        String tp = parser.getAttributeValue(null, "tp");
                        String pn = parser.getAttributeValue(null, "pn");
                        PageData pageInfo = new PageData();
                        pageInfo.setCurrentPage(Integer.valueOf(pn));
                        pageInfo.setTotalPages(Integer.valueOf(tp));
                        pageInfo.setTotalRecords(Integer.valueOf(tr));
                        Message pageRecordMsg = Message.obtain();
                        pageRecordMsg.what = 1048577;
                        pageRecordMsg.obj = pageInfo;
                        pageRecordMsg.arg1 = requestCode;
                        // Posted during parsing, so it always reaches the handler before the
                        // success message that holds the list.
                        getHandler().sendMessage(pageRecordMsg);
                    }
                    break;
                }
            }
            eventType = parser.next();
        }

        // Sent once the document ends, with an empty list when no "row" was found.
        Message successMsg = Message.obtain();
        successMsg.obj = itemlist;
        successMsg.arg1 = requestCode;
        if (loadMore) {
            // For example, loadMore true with three rows gives what 1048578, obj a list of three
            // Coupons and arg1 requestCode.
            successMsg.what = 1048578;
        } else {
            successMsg.what = 1048579;
        }
        getHandler().sendMessage(successMsg);
    }

}
