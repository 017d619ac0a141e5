/*
 * Requests one page of the products a given coupon can be used on and hands them to a Handler.
 * createEntity appends the coupon id as "cucouponId", the page number and a fixed page size of 10
 * to the list from getParams, then form-encodes them as UTF-8. parseResponse walks the XML reply
 * with a pull parser. A non-empty rc other than "1" sends 1048576, a "rows" element sends 1048577
 * with PageData including page size, and after the document ends 1048585 carries the list of
 * ProductInfo. No message sets arg1, and the success code is the same for every page.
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 获取礼券可用的产品列表
public final class CouponProductRequest extends ApiRequest {
    /**
     * Coupon identifier passed in as id and sent as the "cucouponId" parameter.
     */
    private String couponId;

    /**
     * Page number as an int; "" + pageNo turns it into decimal text, so 3 is sent as "3".
     */
    private int pageNo;

    public CouponProductRequest(Context env, Handler handler, String url, String id, int pageNo) {
        super(env, handler, url);
        this.couponId = id;
        this.pageNo = pageNo;
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        // 参数处理
        ArrayList<NameValuePair> nameValuePairs = getParams();
        // Appended after the pairs getParams returns, in this order: coupon id, page number, page
        // size.
        nameValuePairs.add(new BasicNameValuePair("cucouponId", couponId));
        nameValuePairs.add(new BasicNameValuePair("pn", "" + pageNo));
        // Page size is always 10.
        nameValuePairs.add(new BasicNameValuePair("ps", "10"));
        Log.v("DoGetLiquanPorductThread", nameValuePairs.toString());
        // UTF-8 form encoding keeps non-ASCII values intact in the body.
        return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    }

    @Override
    protected void parseResponse(XmlPullParser parser, String rc, String msg)
            throws XmlPullParserException, IOException {
        // The superclass handles the reply first; parsing below starts from the parser's current
        // event.
        super.parseResponse(parser, rc, msg);
        // A null or empty rc counts as success. There is no return, so after 1048576 the loop
        // still runs and 1048577 and 1048585 follow. The handler can therefore receive both a
        // failure and a success for one reply.
        if (!TextUtils.isEmpty(rc) && !"1".equals(rc)) {
            Message failureMsg = Message.obtain();
            failureMsg.what = 1048576;
            failureMsg.obj = msg;
            getHandler().sendMessage(failureMsg);
        }
        // The loop advances with next() until END_DOCUMENT and acts only on START_TAG events.
        int eventType = parser.getEventType();
        ProductInfo currentrow = null;
        List<ProductInfo> itemlist = new ArrayList<ProductInfo>();
        // 一直解析到结束
        while (XmlPullParser.END_DOCUMENT != eventType) {
            // null for non-tag events, which makes the string comparisons below false.
            String typeName = parser.getName();
            switch (eventType) {
                // 解析节点开头

                case XmlPullParser.START_TAG: {
                    // Each "row" element becomes one ProductInfo, filled only from its attributes; a
                    // missing attribute leaves that field null.
                    if ("row".equals(typeName)) {
                        String pdid = parser.getAttributeValue(null, "pdid");
                        String pdname = parser.getAttributeValue(null, "pdname");
                        String bkname = parser.getAttributeValue(null, "bkname");
                        String bklogo = parser.getAttributeValue(null, "bklogo");
                        String pdcode = parser.getAttributeValue(null, "pdcode");
                        String currency = parser.getAttributeValue(null, "currency");
                        String rate = parser.getAttributeValue(null, "rate");
                        String cycle = parser.getAttributeValue(null, "cycle");
                        String ilevel = parser.getAttributeValue(null, "ilevel");
                        String lowestamount = parser.getAttributeValue(null, "lowestamount");
                        String field = parser.getAttributeValue(null, "field");
                        String incometype = parser.getAttributeValue(null, "incometype");
                        String incomesdate = parser.getAttributeValue(null, "incomesdate");

                        String incomeedate = parser.getAttributeValue(null, "incomeedate");
                        String recommend = parser.getAttributeValue(null, "recommend");
                        String recommenddesc = parser.getAttributeValue(null, "recommenddesc");
                        String salestate = parser.getAttributeValue(null, "salestate");
                        String cashstate = parser.getAttributeValue(null, "cashstate");
                        String buynum = parser.getAttributeValue(null, "buynum");
                        String rn = parser.getAttributeValue(null, "rn");
                        // The only mixed-case attribute name here; XML attribute names match
                        // case-sensitively, so "creaseAmount" must be spelled exactly as the
                        // server sends it.
                        String creaseAmount = parser.getAttributeValue(null, "creaseAmount");

                        String url = parser.getAttributeValue(null, "url");
                        String subsidy = parser.getAttributeValue(null, "subsidy");
                        String subsidyrate = parser.getAttributeValue(null, "subsidyrate");
                        String ratescope = parser.getAttributeValue(null, "ratescope");
                        currentrow = new ProductInfo();
                        currentrow.setProductId(pdid);
                        currentrow.setProductName(pdname);
                        currentrow.setBankName(bkname);
                        currentrow.setBankLogo(bklogo);
                        currentrow.setProductCode(pdcode);
                        currentrow.setCurrency(currency);
                        currentrow.setRate(rate);
                        // The "cycle" attribute feeds setPeriodDays. Further down, "rn" feeds
                        // setRowNumber and "url" feeds setDescUrl, so attribute and setter names
                        // do not always line up.
                        currentrow.setPeriodDays(cycle);
                        currentrow.setLevel(ilevel);
                        currentrow.setLowestAmount(lowestamount);
                        currentrow.setField(field);
                        currentrow.setIncomeType(incometype);
                        currentrow.setIncomeStartDate(incomesdate);
                        currentrow.setIncomeEndDate(incomeedate);
                        currentrow.setRecommend(recommend);
                        currentrow.setRecommendDesc(recommenddesc);
                        currentrow.setSaleState(salestate);
                        currentrow.setCashState(cashstate);
                        currentrow.setBuyNum(buynum);
                        currentrow.setRowNumber(rn);
                        currentrow.setIncreaseAmount(creaseAmount);
                        currentrow.setDescUrl(url);
                        currentrow.setSubsidy(subsidy);
                        currentrow.setSubsidyRate(subsidyrate);
                        currentrow.setRateScope(ratescope);
                        Log.v("DoGetLiquanPorductThread", currentrow.toString());
                        itemlist.add(currentrow);

                    } else if ("rows".equals(typeName)) {
                        // This "rows" element also supplies ps, and all four values go through
                        // Integer.valueOf. A missing or non-integer value throws
                        // NumberFormatException and ends parseResponse before the success message.
                        // For example, pn="2" ps="10" tr="23" tp="3" gives a PageData for page 2
                        // of 3.
                        String tr = parser.getAttributeValue(null, "tr");
                        String tp = parser.getAttributeValue(null, "tp");
                        String pn = parser.getAttributeValue(null, "pn");
                        String ps = parser.getAttributeValue(null, "ps");
                        PageData pageInfo = new PageData();
                        pageInfo.setCurrentPage(Integer.valueOf(pn));
                        pageInfo.setPageSize(Integer.valueOf(ps));
                        pageInfo.setTotalRecords(Integer.valueOf(tr));
                        pageInfo.setTotalPages(Integer.valueOf(tp));
                        Message pageRecordMsg = Message.obtain();
                        pageRecordMsg.what = 1048577;
                        pageRecordMsg.obj = pageInfo;
                        // Posted mid-parse, so it always reaches the handler ahead of the 1048585
                        // list.
                        getHandler().sendMessage(pageRecordMsg);
                    }
                    break;
                }
            }
            eventType = parser.next();
        }

        // Sent after END_DOCUMENT with every parsed row in document order, or an empty list.
        Message successMsg = Message.obtain();
        successMsg.obj = itemlist;
        // 1048585 is used for every page, because this request has no load-more flag.
        successMsg.what = 1048585;
        getHandler().sendMessage(successMsg);
    }
}
