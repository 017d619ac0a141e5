/*
 * Runs the startup sync with the server and persists its results in the "AppStartInfo"
 * preferences. createEntity raises the static updating flag and reports the cached start-image
 * version, the app version code and the stored certificate version. parseResponse walks the XML
 * reply: it downloads a newer start image, saves upgrade info, collects promotion items for
 * PromoStore, stores income and contact numbers, and checks the certificate. updating is lowered
 * at the end of parseResponse or in onError and onStatusError, and isUpdating exposes it to other
 * code.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.data.MainData;
import com.jalrovex.cache.PromoStore;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StartRequest extends ApiRequest {

	/**
	 * Static, so one flag is shared by every instance, and whichever request finishes first clears
	 * it for all.
	 */
	private static boolean updating;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SharedPreferences prefs;
	/**
	 * One editor is reused for the image, certificate, upgrade and summary writes, and each write
	 * is committed immediately.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Remembers the certificate download thread this instance started, so a later check can
	 * interrupt it.
	 */
	private DownloadThread sslThread;

	public StartRequest(Context context, Handler handler) {
		super(context, handler, AppConfig.getInstance(context).getTradeStartUrl());
		prefs = getContext().getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		updating = true;
		final ArrayList<NameValuePair> list = getParams();
		// Defaults are image version 19 and certificate version 1 when nothing has been stored
		// yet.
		list.add(new BasicNameValuePair("pversion", "" + prefs.getInt("image_version", 19)));
		list.add(new BasicNameValuePair("aversion", "" + AppUtils.getVersionCode(getContext())));
		int sslVersion = prefs.getInt("sslv", 1);
		list.add(new BasicNameValuePair("sslv", String.valueOf(sslVersion)));
		Log.i("DoStartThread", "list:" + list.toString());
		return new UrlEncodedFormEntity(list, HTTP.UTF_8);
	}

	@Override
	protected final void parseResponse(XmlPullParser parser, String status, String msg) throws XmlPullParserException, IOException {
		super.parseResponse(parser, status, msg);
		int event = parser.getEventType();
		ArrayList<MainData> listData = new ArrayList<MainData>();
		String qq = "";
		// pitem sale dates are read as UTC+8 wall-clock times, unlike RegisterRequest, which
		// leaves the device zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		while (XmlPullParser.END_DOCUMENT != event) {
			final String nName = parser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					if ("image".equals(nName)) {
						String version = parser.getAttributeValue(null, "version");
						String path = parser.getAttributeValue(null, "path");
						// 保存图片
						try {
							// A missing or non-numeric version throws here and is only logged. The
							// image is fetched only when the server version is higher: with 19
							// stored, 20 downloads and 19 does not. The stored version rises only
							// if downloadFile returns non-null, so a failed download is tried
							// again on the next start.
							int ver = Integer.valueOf(version);
							int previousVersion = prefs.getInt("image_version", 19);
							if (ver > previousVersion) {
								String result = AppUtils.downloadFile(getContext(), "startimg.png", path);
								if (result != null) {
									editor.putInt("image_version", Integer.valueOf(version)).commit();
									Log.v("DoStartThread", "图片下载成功,更新图片版本!");
								}
							}
						} catch (Exception e) {
							Log.e("DoStartThread", "start img version error", e);
						}
					} else if ("app".equals(nName)) {
						Log.v("DoStartThread", "APP UPGRADE INFO");
						String appType = parser.getAttributeValue(null, "type");
						String appContent = parser.getAttributeValue(null, "content");
						String appVersion = parser.getAttributeValue(null, "appversion");
						String appUrl = parser.getAttributeValue(null, "url");
						saveUpgradeInfo(appType, appUrl, appContent, appVersion);
						Log.v("DoStartThread", "APP TYPE" + appType);
						Log.v("DoStartThread", "APP content" + appContent);
						Log.v("DoStartThread", "APP url" + appUrl);
						Log.v("DoStartThread", "APP aversion" + appVersion);
					} else if ("pitem".equals(nName)) {
						final MainData tmd = new MainData();
						final String type = parser.getAttributeValue(null, "type");
						// Only types "0", "1" and "2" become MainData entries; anything else, null
						// included, is logged and dropped.
						if ("0".equals(type) || "1".equals(type) || "2".equals(type)) {
							tmd.setType(type);
							tmd.setAlign(parser.getAttributeValue(null, "pos"));
							tmd.setClickType(parser.getAttributeValue(null, "action"));
							tmd.setTag(parser.getAttributeValue(null, "tag"));
							tmd.setBackground(parser.getAttributeValue(null, "imgurl"));
							tmd.setTitle(parser.getAttributeValue(null, "title"));
							tmd.setDesc(parser.getAttributeValue(null, "desc"));
							tmd.setProductId(parser.getAttributeValue(null, "pdid"));
							tmd.setUrl(parser.getAttributeValue(null, "purl"));
							final String startTime = parser.getAttributeValue(null, "csalebdate");
							final String endTime = parser.getAttributeValue(null, "csaleedate");
							// Both strings are needed, and a failed end parse leaves the start
							// time already set.
							if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
								try {
									final long start = dateFormat.parse(startTime).getTime();
									tmd.setSaleStartTime(start);
									final long end = dateFormat.parse(endTime).getTime();
									tmd.setSaleEndTime(end);
								} catch (Exception e) {
									Log.e("DoStartThread", "parse time failed->startTime=" + startTime + "; endTime=" + endTime);
								}
							}
							listData.add(tmd);
						} else {
							Log.e("DoStartThread", "unSupport type!");
						}
					} else if ("income".equals(nName)) {
						String income = parser.getAttributeValue(null, "newincome");
						// Stores the newincome attribute as given, null included, through a fresh
						// editor.
						prefs.edit().putString("SP_NEW_INCOME", income).commit();
					} else if ("qq".equals(nName)) {
						String number = parser.getAttributeValue(null, "number");
						if (!TextUtils.isEmpty(number)) {
							// Numbers accumulate with a trailing comma; two elements with 111 and
							// 222 give "111,222,".
							qq += number + ",";
						}
					} else if ("cert".equals(nName)) {
						String ver = parser.getAttributeValue(null, "ver");
						String src = parser.getAttributeValue(null, "src");
						String md5 = parser.getAttributeValue(null, "md5");
						checkSslCert(md5, ver, src);
						Log.v("DoStartThread", "ver:" + ver);
						Log.v("DoStartThread", "src:" + src);
						Log.v("DoStartThread", "md5:" + md5);
					}
					break;
			}
			event = parser.next();
		}
		// PromoStore.save is called even with an empty list when the reply has no usable pitem
		// elements.
		PromoStore.getInstance(getContext()).save(listData);
		editor.putLong("SP_UPDATE_TIME", System.currentTimeMillis()).commit();
		// The stored contact string is replaced only when at least one number arrived; otherwise
		// the old value stays.
		if (!TextUtils.isEmpty(qq)) {
			editor.putString("SP_CONTACT_QQ", qq).commit();
		}
		updating = false;
	}

	/**
	 * 检查ssl证书
	 */
	private void checkSslCert(String md5, String verString, String source) {
		// Compares the MD5 of the current certificate with the server's md5. The current file is
		// the one named in SSL_FILE_NAME under the files directory, or the bundled asset copied to
		// files/temp when no name is stored. A match records the server's version as sslv for the
		// next createEntity. A mismatch, or an empty local MD5, starts a download of source to a
		// fixed file in the files directory.
		try {
			String fileName = prefs.getString("SSL_FILE_NAME", "");
			String oldMd5 = "";
			if (!TextUtils.isEmpty(fileName)) {
				oldMd5 = AppUtils.md5(new File(getContext().getFilesDir() + File.separator + fileName));
			} else {
				File tempFile = saveStreamToFile(getContext().getAssets().open("ssl/2_www.jalrovex.com.cer"));
				oldMd5 = AppUtils.md5(tempFile);
			}
			if (!TextUtils.isEmpty(oldMd5) && oldMd5.equals(md5)) {
				Log.v("DoStartThread", "md5 is equal");
				try {
					// A non-numeric ver leaves sslv unchanged and is only logged.
					editor.putInt("sslv", Integer.parseInt(verString)).commit();
				} catch (NumberFormatException e) {
					Log.e("DoStartThread", e.toString());
				}
			} else {
				Log.v("DoStartThread", "md5 is not equal");
				// 下载证书
				startSslDownload(getContext().getFilesDir() + File.separator + "jalrovex_android_ssl", source);
			}
		} catch (IOException e) {
			Log.e("DoStartThread", e.toString());
		}
	}

	/**
	 * 启动下载线程
	 */
	private void startSslDownload(String localPath, String url) {
		// DownloadThread.isRunning() is static, so it reflects download state across instances;
		// while it reports true and this instance already has a thread, nothing new starts.
		if (sslThread != null && DownloadThread.isRunning()) {
			return;
		}
		// Otherwise an old thread that is still alive is interrupted before its replacement
		// starts, so sslThread holds at most one thread.
		if (sslThread != null && sslThread.isAlive()) {
			sslThread.interrupt();
			sslThread = null;
		}
		sslThread = new DownloadThread(getContext(), url, localPath);
		sslThread.start();
	}

	private File saveStreamToFile(InputStream is) {
		File tempFile = null;
		try {
			// Always writes the same "temp" file, overwriting any earlier copy, and returns null
			// if any read or write fails.
			tempFile = new File(getContext().getFilesDir() + File.separator + "temp");
			OutputStream os = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			Log.e("DoStartThread", e.toString());
			tempFile = null;
		}
		return tempFile;
	}

	@Override
	protected final void onError(String error, Exception exception) {
		// The base handling runs first, then the flag is lowered so isUpdating stops reporting an
		// update after a failed request.
		super.onError(error, exception);
		updating = false;
	}

	@Override
	protected final void onStatusError(int statusCode) {
		super.onStatusError(statusCode);
		updating = false;
	}

	/**
	 * 保存APP升级信息
	 */
	private void saveUpgradeInfo(String type, String url, String content, String version) {
		// All four values must be non-empty, or nothing is stored.
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url) || TextUtils.isEmpty(content) || TextUtils.isEmpty(version)) {
			return;
		}
		try {
			editor.putString("APP_UPGRADE_TYPE", type);
			editor.commit();
			editor.putString("APP_UPGRADE_URL", url);
			editor.commit();
			editor.putString("APP_UPGRADE_CONTENT", content);
			editor.commit();
			// A non-integer version throws here after type, URL and content are already committed,
			// so those three stay saved while the stored version is unchanged.
			editor.putInt("APP_UPGRADE_VERSION", Integer.valueOf(version));
			editor.commit();
		} catch (Exception e) {
			Log.e("DoStartThread", e.toString());
		}
	}

	/**
	 * Reads the shared static flag, which is true from createEntity until parsing ends or an error
	 * callback runs.
	 */
	public static boolean isUpdating() {
		return updating;
	}
}
