/*
 * Fetches an income list from the URL AppConfig supplies and builds a HuoqiInfo with totals and
 * daily records for the Handler. createEntity sends itype along with the base parameters.
 * parseResponse reads the rows tag for totals and each yield tag as a DailyEarnRecord. It pads a
 * short list with zero records dated backwards from the last one, then reverses the list and
 * shortens each date to month-day. Padding must run before formatDates, because it parses the full
 * date of the last record.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.jalrovex.data.HuoqiInfo;
import com.jalrovex.data.HuoqiInfo.DailyEarnRecord;
import com.jalrovex.util.AppConfig;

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
public final class YieldRequest extends ApiRequest {

    /**
     * Parses and formats the full yyyy-MM-dd dates in the reply; formatDates shadows it with a
     * local MM-dd format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public YieldRequest(Context context, Handler handler) {
        super(context, handler, AppConfig.getInstance(context).getCurrentIncomeListUrl());
    }

    @Override
    protected final HttpEntity createEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> params = getParams();
        params.add(new BasicNameValuePair("itype", "2"));
        Log.d("DoGetHuoqiThread", "url->" + getRequestUrl());
        Log.d("DoGetHuoqiThread", "params->" + params);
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

        // Created up front, so a reply with no rows tag still produces a HuoqiInfo whose totals
        // are unset.
        HuoqiInfo info = new HuoqiInfo();
        List<DailyEarnRecord> earns = new ArrayList<DailyEarnRecord>();

        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String typeName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if ("yield".equals(typeName)) {
                        DailyEarnRecord record = new DailyEarnRecord();
                        // Missing or non-numeric values become 0 through toFloat and are not
                        // rejected.
                        record.setTenKEarn(toFloat(parser.getAttributeValue(null, "income"))); // 当日收益
                        record.setDate(parser.getAttributeValue(null, "dt"));  //日期
                        record.setAnnualRate(toFloat(parser.getAttributeValue(null, "yield"))); //年化收益率
                        // Records keep document order here; the reversal happens later in
                        // formatDates.
                        earns.add(record);
                    } else if ("rows".equals(typeName)) {
                        info.setItype(parser.getAttributeValue(null, "itype"));
                        info.setTotalCurrentIncome(parser.getAttributeValue(null, "total_current_income"));
                        info.setTotalFixedIncome(parser.getAttributeValue(null, "total_fixed_income"));
                        info.setCurrentYesterday(parser.getAttributeValue(null, "current_yesterday"));
                        info.setFixedYesterday(parser.getAttributeValue(null, "fixed_yesterday"));
                        info.setTotalMoney(parser.getAttributeValue(null, "balance"));
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }

        // With 3 records, 4 zero records are appended, dated one to four days before the last
        // record's date. With none, 7 records cover the 7 days before today.
        if (earns.size() < 7) {        //不足7条补0数据
            try {
                List<DailyEarnRecord> emptyEarns = buildEmptyYields(earns.size() == 0
                        ? new Date()
                        : dateFormat.parse(earns.get(earns.size() - 1).getDate()), 7 - earns.size());
                if (emptyEarns != null) {
                    earns.addAll(emptyEarns);
                }
            } catch (Exception e) {
                // If the last date cannot be parsed, the error is logged and the list stays short
                // instead of failing the reply.
                Log.e("DoGetHuoqiThread", "生成空数据错误！", e);
            }
        }

        // Runs last because it rewrites each date to MM-dd, which dateFormat could no longer
        // parse.
        info.setDailyEarns(formatDates(earns));

        Message msg = Message.obtain();
        msg.obj = info;
        msg.what = 1048585;
        getHandler().sendMessage(msg);
    }

    /**
     * Returns 0 for null or non-numeric input, since Float.valueOf throws and the initial 0 is
     * kept: "abc" gives 0, "3.5" gives 3.5.
     */
    static float toFloat(String rtnStr) {
        float tempFloat = 0;
        try {
            tempFloat = Float.valueOf(rtnStr);
        } catch (Exception e) {
            Log.e("DoGetHuoqiThread", "数字异常！->" + rtnStr, e);
        }
        return tempFloat;
    }

    /**
     * 构建空的收益信息。用于收益不足7条时自动填充0收益。
     *
     * @param lastEarnDate 最后一条收益的日期。用于倒推日期填充
     * @param count        空收益的数量
     *
     * @return 一定量的空收益数据
     */
    private List<DailyEarnRecord> buildEmptyYields(Date lastEarnDate, int count) {
        // Returns null rather than an empty list for a non-positive count, so the caller checks
        // for null before adding.
        if (count <= 0) {
            return null;
        }

        List<DailyEarnRecord> emptyEarns = new ArrayList<DailyEarnRecord>(count);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastEarnDate);
        for (int i = 0; i < count; i++) {
            // The first record is one day before lastEarnDate, never that date itself; count 2
            // gives the two days before it, newest first.
            calendar.add(Calendar.DATE, -1); // 每次往前推1天
            String dateStr = dateFormat.format(calendar.getTime());

            DailyEarnRecord earn = new DailyEarnRecord();
            earn.setDate(dateStr);
            earn.setAnnualRate(0);
            earn.setTenKEarn(0);

            emptyEarns.add(earn);
        }

        return emptyEarns;
    }

    private List<DailyEarnRecord> formatDates(List<DailyEarnRecord> earns) {
        // Zero or one record is returned as is, neither reversed nor reformatted.
        if (earns.size() < 2) {
            return earns;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

        List<DailyEarnRecord> reversed = new LinkedList<DailyEarnRecord>();
        for (int i = 0; i < earns.size(); i++) {
            DailyEarnRecord earn = earns.get(i);
            try {
                // 格式化日期
                String date = dateFormat.format(this.dateFormat.parse(earn.getDate()));
                earn.setDate(date);
            } catch (ParseException ignored) {
            }

            // Adding at the head reverses the list. The padded records were appended last with
            // dates going further back, so they come out first, in ascending date order.
            reversed.add(0, earns.get(i));
        }

        return reversed;
    }
}
