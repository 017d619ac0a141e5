/*
 * Registers a mobile account and reports the outcome through the handler. createEntity builds a
 * form body from the constructor's values plus device details read at send time: IMEI, OS release,
 * brand, app version name, source, and an installation id when one exists. parseResponse either
 * forwards the server message as an error, or walks the rest of the XML. In that case it collects
 * coupon rows and a product record into one CouponList, which it sends as message 1048586.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.CouponList.Coupon;
import com.jalrovex.data.CouponList;
import com.jalrovex.data.ProductInfo;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RegisterRequest extends ApiRequest {

	/**
	 * Turns the product's sale start and end strings into epoch milliseconds; no time zone is set
	 * on it, so the device default applies.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private String mobileNo;

	private String pwd;

	private String yzm;

	private String inviteCode;

	/**
	 * The username argument is stored as mobileNo and sent under that field name; the password
	 * goes into the body exactly as passed here.
	 */
	public RegisterRequest(Context context, Handler handler, String requestUrl, String username, String pwd, String yzm, String inviteCode) {
		super(context, handler, requestUrl);
		this.mobileNo = username;
		this.pwd = pwd;
		this.yzm = yzm;
		this.inviteCode = inviteCode;
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		// IMEI and source are looked up each time the body is built rather than being captured in
		// the constructor.
		final String mIMEI = AppUtils.getImei(getContext());
		final String source = AppConfig.getSource();
		final ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("imei", mIMEI));
		list.add(new BasicNameValuePair("pwd", pwd));
		list.add(new BasicNameValuePair("mobileNo", mobileNo));
		list.add(new BasicNameValuePair("yzm", yzm));
		list.add(new BasicNameValuePair("sysVersion", Build.VERSION.RELEASE));
		list.add(new BasicNameValuePair("phoneInfo", Build.BRAND));
		list.add(new BasicNameValuePair("appVersion", getVersionName()));
		list.add(new BasicNameValuePair("inviteCode", inviteCode));
		list.add(new BasicNameValuePair("source", source));

		// The logged size is taken before the optional installationId, so it reads 9 even when a
		// tenth field is added next.
		Log.i("DoRegThread", "list size:" + list.size());
		final String installationId = AppConfig.getInstallationId();
		// installationId is added only when non-empty, so the body has either 9 or 10 fields.
		if (!TextUtils.isEmpty(installationId)) {
			list.add(new BasicNameValuePair("installationId", installationId));
		}
		return new UrlEncodedFormEntity(list, HTTP.UTF_8);
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String status, String msg) throws XmlPullParserException, IOException {
		super.parseResponse(parser, status, msg);
		// Failure needs a non-empty status other than "1"; a null or empty status falls into the
		// parsing branch, the same as "1".
		if (!TextUtils.isEmpty(status) && !"1".equals(status)) {
			final Message m = Message.obtain();
			m.what = 1048576;
			m.obj = msg;
			getHandler().sendMessage(m);
		} else {
			// Parsing resumes from whatever event the parser is on after the base parseResponse
			// returns, not from the document start.
			int event = parser.getEventType();
			CouponList list = new CouponList();
			while (XmlPullParser.END_DOCUMENT != event) {
				final String nName = parser.getName();
				// Only start tags are inspected; text and end events just advance the loop.
				if (event == XmlPullParser.START_TAG) {
					// Every "row" element becomes a Coupon appended in document order, with its
					// attributes copied as strings; an absent attribute yields null.
					if ("row".equals(nName)) {
						Coupon item = new Coupon();
						item.setCouponId(parser.getAttributeValue(null, "ccouponid"));
						item.setCouponName(parser.getAttributeValue(null, "ccouponname"));
						item.setMemo(parser.getAttributeValue(null, "cmemo"));
						item.setProductId(parser.getAttributeValue(null, "cproductid"));
						item.setProductType(parser.getAttributeValue(null, "cproducttype"));
						item.setUserCouponId(parser.getAttributeValue(null, "cucouponid"));
						item.setMinMoney(parser.getAttributeValue(null, "iminmoney"));
						item.setMoney(parser.getAttributeValue(null, "imoney"));
						item.setVsMoneyState(parser.getAttributeValue(null, "ivsmoneystate"));
						item.setState(parser.getAttributeValue(null, "state"));
						list.add(item);
					} else if ("product_freshPeop".equals(nName)) {
						ProductInfo info = new ProductInfo();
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
						info.setSaleState(parser.getAttributeValue(null, "salestate"));
						info.setCashState(parser.getAttributeValue(null, "cashstate"));
						info.setBuyNum(parser.getAttributeValue(null, "buynum"));
						info.setRowNumber(parser.getAttributeValue(null, "rn"));
						info.setIncreaseAmount(parser.getAttributeValue(null, "increaseamount"));
						info.setDeadline(parser.getAttributeValue(null, "deadline"));
						info.setDescUrl(parser.getAttributeValue(null, "url"));
						info.setSubsidy(parser.getAttributeValue(null, "subsidy"));
						info.setSubsidyRate(parser.getAttributeValue(null, "subsidyrate"));
						final String startTime = parser.getAttributeValue(null, "csalebdate");
						final String endTime = parser.getAttributeValue(null, "csaleedate");
						info.setBuyCounts(parser.getAttributeValue(null, "ibuynums"));
						info.setRemainingAmount(parser.getAttributeValue(null, "iremainmoney"));
						info.setCurrentBuyMoney(parser.getAttributeValue(null, "currentbuymoney"));
						info.setLimitMoney(parser.getAttributeValue(null, "ilimitmoney"));
						info.setLimitTotalMoney(parser.getAttributeValue(null, "ilimittotalmoney"));
						info.setUpperAmount(parser.getAttributeValue(null, "upperamount"));
						info.setBuyCount(parser.getAttributeValue(null, "ibuynum"));
						info.setTotalMoney(parser.getAttributeValue(null, "itotalmoney"));
						// product_freshPeop属性
						info.setRiskUrl(parser.getAttributeValue(null, "criskcontrol"));
						info.setLawUrl(parser.getAttributeValue(null, "clegalagreement"));
						info.setProductType(parser.getAttributeValue(null, "pdtype"));
						info.setRateScope(parser.getAttributeValue(null, "ratescope"));
						// Sale times are set only when both strings are non-empty. If the end
						// string fails to parse, the start time has already been set and the error
						// is only logged.
						if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
							try {
								final long start = dateFormat.parse(startTime).getTime();
								info.setSaleStartTime(start);
								final long end = dateFormat.parse(endTime).getTime();
								info.setSaleEndTime(end);
							} catch (Exception e) {
								Log.e("DoRegThread", "parse time failed->startTime=" + startTime + "; endTime=" + endTime);
							}
						}
						list.setProduct(info);
					}
				}
				event = parser.next();
			}
			// The list is sent even when no rows or product were found, so the receiver can get an
			// empty CouponList.
			Message message = Message.obtain();
			message.obj = list;
			message.what = 1048586;
			getHandler().sendMessage(message);
		}
	}

	/**
	 * Returns the installed package's versionName, or "non" when the package lookup throws
	 * NameNotFoundException.
	 */
	private String getVersionName() {
		String versionName = "non";
		try {
			versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
