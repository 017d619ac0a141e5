/*
 * Loads one page of push messages of a given push type and delivers them to a Handler.
 * createEntity appends the page number, a fixed page size of 10 and "pushtype" to the list from
 * getParams, then form-encodes them as UTF-8. parseResponse checks rc first: on failure it sends a
 * single 1048576 message and returns without parsing. Otherwise it walks the XML reply with a pull
 * parser, posting PageData as 1048577 when "rows" appears, collecting a MessageData for each
 * "row", and sending the list once the document ends. Every message carries requestCode in arg1.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.PageData;
import com.jalrovex.data.MessageData;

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
 * 消息中心列表
 */
public final class MsgCenterRequest extends ApiRequest {

    /**
     * 加载信息时操作的页号
     */
    private String pageNo;
    
    /**
     * Sent unchanged as the "pushtype" parameter.
     */
    private String pushType;

    /**
     * The activity's load-more flag: chooses 1048578 (next page) or 1048579 (refresh) for
     * success, and is also copied into arg2 of the failure message.
     */
    private boolean loadMore = false;

    /**
     * Echoed in arg1 of the failure, page-info and success messages.
     */
    private int requestCode;

    public MsgCenterRequest(Context env, Handler handler, String url, String pushType, String pageNo,
            boolean loadMore, int requestCode) {
        super(env, handler, url);
        this.loadMore = loadMore;
        this.pageNo = pageNo;
        this.pushType = pushType;
        this.requestCode = requestCode;
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        // The pairs below are appended after the list getParams returns: pn, then ps, then
        // pushtype.
        ArrayList<NameValuePair> nameValuePairs = getParams();
        // pageNo is a String, so it is sent exactly as the caller formatted it.
        nameValuePairs.add(new BasicNameValuePair("pn", "" + pageNo));
        // Page size is always 10.
        nameValuePairs.add(new BasicNameValuePair("ps", "10"));
        nameValuePairs.add(new BasicNameValuePair("pushtype", pushType));
        Log.v("DoGetMsgCenterThread", nameValuePairs.toString());
        return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    }

    @Override
    protected void parseResponse(XmlPullParser parser, String rc, String msg)
            throws XmlPullParserException, IOException {
        // The superclass handles the reply first; the rc check and parsing then follow.
        super.parseResponse(parser, rc, msg);
        // An empty or null rc is not treated as failure. After the 1048576 message, nothing more
        // is sent.
        if (!TextUtils.isEmpty(rc) && !"1".equals(rc)) {
            Message failureMsg = Message.obtain();
            failureMsg.what = 1048576;
            failureMsg.obj = msg;
            failureMsg.arg1 = requestCode;
            // arg2 is 1 for a load-more page and 0 for a refresh, so the handler knows which load
            // failed.
            failureMsg.arg2 = loadMore ? 1 : 0;
            getHandler().sendMessage(failureMsg);
            return;
        }
        // Parsing starts at whatever event the parser is positioned on and advances with next()
        // until END_DOCUMENT.
        int eventType = parser.getEventType();
        MessageData currentrow = null;
        List<MessageData> itemlist = new ArrayList<MessageData>();
        // 一直解析到结束
        while (XmlPullParser.END_DOCUMENT != eventType) {
            // getName is null for text and document events, so only start tags can match below.
            String typeName = parser.getName();
            Log.i("DoGetMsgCenterThread", "typeName=" + typeName);
            switch (eventType) {
                // 解析节点开头

                case XmlPullParser.START_TAG: {
                    // One MessageData per "row" element, built from its attributes; an absent
                    // attribute is set as null.
                    if ("row".equals(typeName)) {
                        String cpushid = parser.getAttributeValue(null, "cpushid");
                        String ipushtype = parser.getAttributeValue(null, "ipushtype");
                        String cdeviceid = parser.getAttributeValue(null, "cdeviceid");
                        String cchannels = parser.getAttributeValue(null, "cchannels");
                        String calert = parser.getAttributeValue(null, "calert");
                        String istate = parser.getAttributeValue(null, "istate");
                        String cadddate = parser.getAttributeValue(null, "cadddate");
                        String cpushdate = parser.getAttributeValue(null, "cpushdate");
                        String cuid = parser.getAttributeValue(null, "cuid");
                        String cuserid = parser.getAttributeValue(null, "cuserid");
                        String cproductid = parser.getAttributeValue(null, "cproductid");
                        String csourceid = parser.getAttributeValue(null, "csourceid");
                        String ctitle = parser.getAttributeValue(null, "ctitle");
                        String cpresettime = parser.getAttributeValue(null, "cpresettime");
                        String igrouppushtype = parser.getAttributeValue(null, "igrouppushtype");
                        String clink = parser.getAttributeValue(null, "clink");
                        String iproducttype = parser.getAttributeValue(null, "iproducttype");
                        String cappid = parser.getAttributeValue(null, "cappid");
                        String ibuyid = parser.getAttributeValue(null, "ibuyid");
                        String caction = parser.getAttributeValue(null, "caction");

                        currentrow = new MessageData();
                        currentrow.setPushId(cpushid);
                        currentrow.setPushType(ipushtype);
                        currentrow.setDeviceId(cdeviceid);
                        currentrow.setChannels(cchannels);
                        currentrow.setAlert(calert);
                        currentrow.setState(istate);
                        currentrow.setAddDate(cadddate);
                        currentrow.setPushDate(cpushdate);
                        currentrow.setUid(cuid);
                        currentrow.setUserId(cuserid);
                        currentrow.setProductId(cproductid);
                        currentrow.setSourceId(csourceid);
                        currentrow.setTitle(ctitle);
                        currentrow.setPresetTime(cpresettime);
                        currentrow.setGroupPushType(igrouppushtype);
                        currentrow.setLink(clink);
                        currentrow.setProductType(iproducttype);
                        currentrow.setAppId(cappid);
                        currentrow.setBuyId(ibuyid);
                        currentrow.setAction(caction);
                        // Rows keep their document order in the list.
                        itemlist.add(currentrow);
                        Log.i("DoGetMsgCenterThread", "msgcenter record:" + currentrow.toString());
                    } else if ("rows".equals(typeName)) {
                        // Only tr, tp and pn are read here; page size is not. Integer.valueOf
                        // throws NumberFormatException when any of the three is absent or
                        // non-numeric, and parseResponse then exits without a success message.
                        String tr = parser.getAttributeValue(null, "tr");
                        String tp = parser.getAttributeValue(null, "tp");
                        String pn = parser.getAttributeValue(null, "pn");
                        PageData pageInfo = new PageData();
                        pageInfo.setCurrentPage(Integer.valueOf(pn));
                        pageInfo.setTotalPages(Integer.valueOf(tp));
                        pageInfo.setTotalRecords(Integer.valueOf(tr));
                        Log.v("DoGetMsgCenterThread", "RECORD:" + pageInfo.toString());
                        Message pageRecordMsg = Message.obtain();
                        pageRecordMsg.what = 1048577;
                        pageRecordMsg.obj = pageInfo;
                        pageRecordMsg.arg1 = requestCode;
                        // Posted mid-parse, so the handler always sees the page info before the
                        // success list.
                        getHandler().sendMessage(pageRecordMsg);
                    }
                    break;
                }
            }
            eventType = parser.next();
        }

        // Sent at end of document after a success, with an empty list when there were no rows.
        Message successMsg = Message.obtain();
        successMsg.obj = itemlist;
        successMsg.arg1 = requestCode;
        // For example, loadMore false, requestCode 7 and two rows give what 1048579, arg1 7 and
        // obj a list of two MessageData.
        if (loadMore) {
            successMsg.what = 1048578;
        } else {
            successMsg.what = 1048579;
        }
        getHandler().sendMessage(successMsg);
    }

}
