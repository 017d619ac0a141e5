package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.InviteItem;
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
 * 我的邀请: the invite code and its reward ("code,reward" in 1048580), then the invited users
 * page by page (1048577 paging, 1048585 rows).
 */
public final class InviteListRequest extends ApiRequest {

    /**
     * Sent as "pn" by concatenation, so null goes out as the text "null".
     */
    private String pageNo;

    public InviteListRequest(Context env, Handler handler, String url, String pageNo) {
        super(env, handler, url);
        this.pageNo = pageNo;
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> nameValuePairs = getParams();
        nameValuePairs.add(new BasicNameValuePair("pn", "" + pageNo));
        nameValuePairs.add(new BasicNameValuePair("ps", "10"));
        Log.v("InviteLoadThread", nameValuePairs.toString());
        return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    }

    @Override
    protected void parseResponse(XmlPullParser parser, String rc, String msg)
            throws XmlPullParserException, IOException {
        super.parseResponse(parser, rc, msg);
        // A failure returns at once, so none of 1048580, 1048577 or 1048585 is sent after it. No
        // message from this request carries an arg1.
        if (!TextUtils.isEmpty(rc) && !"1".equals(rc)) {
            Message failureMsg = Message.obtain();
            failureMsg.what = 1048576;
            failureMsg.obj = msg;
            getHandler().sendMessage(failureMsg);
            return;
        }
        int eventType = parser.getEventType();
        List<InviteItem> itemlist = new ArrayList<InviteItem>();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            // getName is null on events other than tags; the checks below then just fail.
            String typeName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("row".equals(typeName)) {
                    InviteItem item = new InviteItem();
                    item.setName(parser.getAttributeValue(null, "name"));
                    item.setMobile(parser.getAttributeValue(null, "mobile"));
                    item.setResult(parser.getAttributeValue(null, "result"));
                    item.setTime(parser.getAttributeValue(null, "time"));
                    item.setRemark(parser.getAttributeValue(null, "remark"));
                    itemlist.add(item);
                } else if ("yqm".equals(typeName)) {
                    String code = parser.getAttributeValue(null, "code");
                    String reward = parser.getAttributeValue(null, "reward");
                    Message codeMsg = Message.obtain();
                    codeMsg.what = 1048580;
                    // A missing code becomes "" but a missing reward becomes "null". Code "AB12"
                    // with reward "5" gives "AB12,5", no code gives ",5", and no reward gives
                    // "AB12,null".
                    codeMsg.obj = (code == null ? "" : code) + "," + reward;
                    // Sent when yqm opens, so whether it comes before or after the page message
                    // follows the element order in the reply.
                    getHandler().sendMessage(codeMsg);
                } else if ("rows".equals(typeName)) {
                    PageData pageInfo = new PageData();
                    // Integer.valueOf throws NumberFormatException if pn, ps, tr or tp is missing
                    // or not a whole number, and then no success message is sent.
                    pageInfo.setCurrentPage(Integer.valueOf(parser.getAttributeValue(null, "pn")));
                    pageInfo.setPageSize(Integer.valueOf(parser.getAttributeValue(null, "ps")));
                    pageInfo.setTotalRecords(Integer.valueOf(parser.getAttributeValue(null, "tr")));
                    pageInfo.setTotalPages(Integer.valueOf(parser.getAttributeValue(null, "tp")));
                    Message pageRecordMsg = Message.obtain();
                    pageRecordMsg.what = 1048577;
                    pageRecordMsg.obj = pageInfo;
                    getHandler().sendMessage(pageRecordMsg);
                }
            }
            eventType = parser.next();
        }
        Message successMsg = Message.obtain();
        successMsg.what = 1048585;
        successMsg.obj = itemlist;
        getHandler().sendMessage(successMsg);
    }
}
