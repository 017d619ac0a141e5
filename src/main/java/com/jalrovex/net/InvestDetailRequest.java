/*
 * Requests the detail of one purchase, identified by buyId, and builds an InvestDetail from the
 * XML reply. createEntity adds buyId to the base parameters. parseResponse stops with an error on
 * a non-"1" result. Otherwise it walks the whole document, collecting a ProductInfo from row tags,
 * a progress position from jindu, and lists of progress nodes and daily yields. The Handler then
 * gets 1048585 with the InvestDetail, or the error code with "暂无数据" when no row tag appeared.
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
import java.util.LinkedList;
import java.util.List;

import com.jalrovex.data.InvestDetail;
import com.jalrovex.data.InvestDetail.DailyYield;
import com.jalrovex.data.InvestDetail.ProgressNode;
import com.jalrovex.data.ProductInfo;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取数据
 */
public final class InvestDetailRequest extends ApiRequest {
    /**
     * The purchase id, sent as the only request-specific form field.
     */
    private String buyId;

    public InvestDetailRequest(Context context, Handler handler, String requestUrl, String buyId) {
        super(context, handler, requestUrl);
        this.buyId = buyId;
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> params = getParams();
        params.add(new BasicNameValuePair("buyId", buyId));
        // The log shows the full list, including whatever getParams added before buyId.
        Log.d("DoGetInvestDetailThread", params.toString());
        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

    @Override
    protected final void parseResponse(XmlPullParser parser, String result, String description) throws XmlPullParserException, IOException {
        super.parseResponse(parser, result, description);

        // A non-"1" result sends an error and returns. An empty result is not treated as an error
        // here.
        if (!TextUtils.isEmpty(result) && !"1".equals(result)) {
            Message msg = Message.obtain();
            msg.what = 1048576;
            msg.obj = description;
            getHandler().sendMessage(msg);
            return;
        }

        // nodes keeps document order; yields is a LinkedList, so the head insertions below cost
        // constant time.
        ArrayList<ProgressNode> nodes = new ArrayList<ProgressNode>();
        List<DailyYield> yields = new LinkedList<DailyYield>();
        // Stays null until a row tag is read. Its null state later decides between the data
        // message and the no-data error.
        ProductInfo info = null;

        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String typeName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Each row tag builds a new ProductInfo, so when several rows appear only the
                    // last one is kept. Attributes absent from the tag are stored as null, since
                    // getAttributeValue returns null for them.
                    if ("row".equals(typeName)) {
                        info = new ProductInfo();
                        info.setProductId(parser.getAttributeValue(null, "pdid"));
                        info.setProductName(parser.getAttributeValue(null, "pdname"));
                        info.setBankName(parser.getAttributeValue(null, "bkname"));
                        info.setBankLogo(parser.getAttributeValue(null, "bklogo"));
                        info.setProductCode(parser.getAttributeValue(null, "pdcode"));
                        info.setCurrency(parser.getAttributeValue(null, "currency"));
                        info.setRate(parser.getAttributeValue(null, "rate"));
                        info.setPeriodDays(parser.getAttributeValue(null, "cycle"));
                        info.setLevel(parser.getAttributeValue(null, "ilevel"));
                        info.setLowestAmount(parser.getAttributeValue(null, "lowestamount"));
                        info.setField(parser.getAttributeValue(null, "field"));
                        info.setIncomeType(parser.getAttributeValue(null, "incometype"));
                        info.setIncomeStartDate(parser.getAttributeValue(null, "incomesdate"));
                        info.setIncomeEndDate(parser.getAttributeValue(null, "incomeedate"));
                        info.setRecommend(parser.getAttributeValue(null, "recommend"));
                        info.setRecommendDesc(parser.getAttributeValue(null, "recommenddesc"));
                        info.setIncomeStatus(parser.getAttributeValue(null, "state"));
                        info.setCancelFlag(parser.getAttributeValue(null, "icancel"));
                        info.setCashState(parser.getAttributeValue(null, "cashstate"));
                        info.setInvestAmount(parser.getAttributeValue(null, "ibamount"));
                        info.setRowNumber(parser.getAttributeValue(null, "rn"));
                        info.setGain(parser.getAttributeValue(null, "gain"));
                        info.setReceivedAmount(parser.getAttributeValue(null, "obtain"));
                        info.setIncreaseAmount(parser.getAttributeValue(null, "increaseamount"));
                        info.setGainRate(parser.getAttributeValue(null, "gainrate"));
                        info.setDescUrl(parser.getAttributeValue(null, "url"));
                        info.setSubsidy(parser.getAttributeValue(null, "subsidy"));
                        info.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
                        info.setInvestType(parser.getAttributeValue(null, "ibtype"));
                        info.setEarnings(parser.getAttributeValue(null, "currentobtain"));
                        info.setCouponAmount(parser.getAttributeValue(null, "icouponamount"));
                        info.setAmount(parser.getAttributeValue(null, "amount"));
                        info.setHasObtain(parser.getAttributeValue(null, "hasobtain"));
                    } else if ("jindu".equals(typeName) && info != null) {
                        info.setProgressIndex(Integer.valueOf(parser.getAttributeValue(null, "pos")));
                    } else if ("node".equals(typeName)) {
                        // Nodes are collected wherever they appear, even before a row, and keep
                        // their document order.
                        ProgressNode node = new ProgressNode();
                        node.setTitle(parser.getAttributeValue(null, "name"));
                        node.setDate(parser.getAttributeValue(null, "date"));
                        node.setDesc(parser.getAttributeValue(null, "desc"));
                        nodes.add(node);
                    } else if ("daily".equals(typeName)) {
                        DailyYield yield = new DailyYield();
                        yield.setDate(parser.getAttributeValue(null, "dt"));
                        yield.setYield(parser.getAttributeValue(null, "yield"));
                        // Inserting at index 0 reverses the order: daily entries A, B, C in the
                        // document end up as C, B, A.
                        yields.add(0, yield);
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }

        // Only a row tag counts as data: nodes or daily entries without a row still produce the
        // no-data error.
        if (info == null) {
            Message msg = Message.obtain();
            msg.what = 1048576;
            msg.obj = "暂无数据";
            getHandler().sendMessage(msg);
        } else {
            // The lists are attached as built, nodes in document order and yields reversed.
            InvestDetail detail = new InvestDetail();
            detail.setProductInfo(info);
            detail.setDailyYields(yields);
            detail.setProgressNodes(nodes);
            Message msg = Message.obtain();
            msg.obj = detail;
            msg.what = 1048585;
            getHandler().sendMessage(msg);
        }
    }

}
