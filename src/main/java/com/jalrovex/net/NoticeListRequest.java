/*
 * Fetches one page of notices and passes them to a Handler. createEntity appends the page number
 * and a fixed page size of 10 to the list from getParams. parseResponse reads page info from a
 * "pagelist" element, whose attributes are totalsize, totalpage and pageno, and turns each "row"
 * into a NoticeData. The first row of page "1" is flagged as top. No message carries a request
 * code; the load-more flag chooses the success code and fills arg1 of the failure message.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.NoticeData;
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
 * 公告列表
 */
public final class NoticeListRequest extends ApiRequest {

    /**
     * Also compared with "1" during parsing to flag the top notice, so the first page must be
     * passed as exactly "1"; "01" flags nothing.
     */
    private String pageNo;

    /**
     * Chooses the success code: 1048578 when true, 1048579 when false.
     */
    private boolean loadMore = false;

    public NoticeListRequest(Context env, Handler handler, String url, String pageNo,
            boolean loadMore) {
        super(env, handler, url);
        this.loadMore = loadMore;
        this.pageNo = pageNo;
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        // pn and ps are appended after the list getParams returns; ps is always 10.
        ArrayList<NameValuePair> nameValuePairs = getParams();
        nameValuePairs.add(new BasicNameValuePair("pn", "" + pageNo));
        nameValuePairs.add(new BasicNameValuePair("ps", "10"));
        Log.v("DoGetNoticeListThread", nameValuePairs.toString());
        return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    }

    @Override
    protected void parseResponse(XmlPullParser parser, String rc, String msg)
            throws XmlPullParserException, IOException {
        // The superclass handles the reply first; parsing then continues from the parser's current
        // event.
        super.parseResponse(parser, rc, msg);
        // Only a non-empty rc other than "1" is failure; arg1 then holds 1 for a load-more
        // page, 0 for a refresh. Parsing still goes on and success is sent after it.
        if (!TextUtils.isEmpty(rc) && !"1".equals(rc)) {
            Message failureMsg = Message.obtain();
            failureMsg.what = 1048576;
            failureMsg.arg1 = loadMore ? 1 : 0;
            failureMsg.obj = msg;
            getHandler().sendMessage(failureMsg);
        }
        // The loop advances with next() until END_DOCUMENT and examines only start tags.
        int eventType = parser.getEventType();
        NoticeData currentrow = null;
        List<NoticeData> itemlist = new ArrayList<NoticeData>();
        // 一直解析到结束
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String typeName = parser.getName();
            switch (eventType) {
                // 解析节点开头

                case XmlPullParser.START_TAG: {
                    if ("row".equals(typeName)) {
                        String aid = parser.getAttributeValue(null, "aid");
                        String arcurl = parser.getAttributeValue(null, "arcurl");
                        String ntitle = parser.getAttributeValue(null, "ntitle");
                        String description = parser.getAttributeValue(null, "description");
                        String ndate = parser.getAttributeValue(null, "ndate");
                        // 第一页的第一条公告标记为"1"
                        String isfirst = (("1".equals(pageNo) && itemlist.size() == 0) ? "1" : "0");
                        currentrow = new NoticeData();
                        currentrow.setId(aid);
                        currentrow.setUrl(arcurl);
                        currentrow.setTitle(ntitle);
                        currentrow.setDescription(description);
                        currentrow.setDate(ndate);
                        // For example, pageNo "1" with three rows gives top flags "1", "0", "0",
                        // while pageNo "2" gives "0" for every row.
                        currentrow.setTop(isfirst);
                        itemlist.add(currentrow);
                        Log.i("DoGetNoticeListThread", "notice record:" + currentrow.toString());
                    } else if ("pagelist".equals(typeName)) {
                        // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                        // pagelist attribute, which ends parseResponse before the success message.
                        String tr = parser.getAttributeValue(null, "totalsize");
                        String tp = parser.getAttributeValue(null, "totalpage");
                        String pn = parser.getAttributeValue(null, "pageno");
                        PageData pageInfo = new PageData();
                        pageInfo.setCurrentPage(Integer.valueOf(pn));
                        pageInfo.setTotalPages(Integer.valueOf(tp));
                        pageInfo.setTotalRecords(Integer.valueOf(tr));
                        Message pageRecordMsg = Message.obtain();
                        pageRecordMsg.what = 1048577;
                        pageRecordMsg.obj = pageInfo;
                        // Posted mid-parse, so it always arrives before the success message.
                        getHandler().sendMessage(pageRecordMsg);
                    }
                    break;
                }
            }
            eventType = parser.next();
        }

        // Sent after the document ends with all rows in document order, or an empty list.
        Message successMsg = Message.obtain();
        successMsg.obj = itemlist;
        if (loadMore) {
            successMsg.what = 1048578;
        } else {
            successMsg.what = 1048579;
        }
        getHandler().sendMessage(successMsg);
    }
}
