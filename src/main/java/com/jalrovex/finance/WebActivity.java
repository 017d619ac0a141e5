/*
 * Shows a web page in a WebView. Title, URL and two flags are read from the starting intent.
 * JavascriptBridge is exposed to the page as licaiandroid, so its scripts can report a recharge,
 * open login, registration or real-name screens, set the header share button and report a risk
 * level. When a token is asked for and one is stored, all cookies are replaced by one built from
 * app and account values for the page's URL. Links to the app's domain or the first page's host
 * stay here; others go to AppUtils.openUrl.
 */
package com.jalrovex.finance;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.ui.ContentLoadingSmoothProgressBar;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

/**
 * web browser which can load html pages.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	
	private WebView webView;
	ContentLoadingSmoothProgressBar progressBar;
	/**
	 * From the WEBPAGE_NEEDTOKEN extra; together with a stored token it triggers the cookie set in
	 * onCreate.
	 */
	private boolean needToken = false;
	/**
	 * From WEBPAGE_ISFIRST_RECHARGE; picks the delayed user info refresh and the longer message
	 * when the page reports a recharge.
	 */
	private boolean firstRecharge = false;
	/**
	 * The page first loaded. It is also the cookie's URL, the key for the share-button check, and
	 * the second host allowed to stay in this WebView.
	 */
	private String url;
	String title;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);
		
		// Extras must be read before initHeader uses title and before loadUrl uses url.
		readIntentExtras(getIntent());
		initHeader();

		webView = (WebView) findViewById(R.id.alipay_web_view);
		progressBar = (ContentLoadingSmoothProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// With the app cache off and LOAD_NO_CACHE set below, pages are fetched from the network
		// instead of from the WebView cache.
		webSettings.setAppCacheEnabled(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.requestFocus();
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebPageClient());
		webView.setWebChromeClient(new WebViewChromeClient(this));
		// The page's script reaches the bridge methods under this name, e.g.
		// licaiandroid.clickAndroid("login", "").
		webView.addJavascriptInterface(new JavascriptBridge(), "licaiandroid");
		webView.loadUrl(url);
		
		// removeAllCookie clears every cookie in the app's WebView store, not just this site's,
		// before the single built cookie is set for url.
		if(needToken && !TextUtils.isEmpty(AppConfig.getInstance(this).getToken())) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.setCookie(url, buildCookie());
		}
		
		setupShareLink();
	}
	/**
	 * Builds one string of &key=value pairs, each starting with &, e.g.
	 * "&appVersion=12&releaseVersion=1.2&source=…&mtype=1&APPID=…&TOKEN=…". releaseVersion is left
	 * out when the package info cannot be read; the other pairs are always added.
	 */
	private String buildCookie() {
		StringBuilder sb = new StringBuilder();
		AppConfig.getInstance(this);
		sb.append("&appVersion=");
		sb.append(AppUtils.getVersionCode(this));
		
		try {
			String version =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			sb.append("&releaseVersion=");
			sb.append(version);
		} catch (Exception e) {
			Log.e("WebActivity", "get releaseVersion failed");
		}
		sb.append("&source=");
		sb.append(AppConfig.getSource());
		sb.append("&mtype=");
		sb.append("1");
		String appid = AppConfig.getAppId();
		sb.append("&APPID=");
		sb.append(appid);
		String token = AppConfig.getToken();
		sb.append("&TOKEN=");
		sb.append(token);
		Log.d("WebActivity", "cookie built");
		return sb.toString();
	}
	/**
	 * The share button appears here only when url contains one of three fixed share or report
	 * addresses. For any other page, the script can still enable it through setAndroidShare.
	 */
	private void setupShareLink() {
		if(!TextUtils.isEmpty(url) && (url.contains("http://www.wealthapp.example/static/share/invite.html") ||
				url.contains("http://www.wealthapp.example/static/share/welcome.html")
				|| url.contains("http://www.wealthapp.example/static/mobile/test/report/index.html"))) {
			TextView shareBtn = (TextView)findViewById(R.id.header_right_link);
			shareBtn.setText("分享");
			shareBtn.setVisibility(View.VISIBLE);
			shareBtn.setOnClickListener(this);
		}
		
	}
	/**
	 * With a null intent the fields keep their defaults: no title, no URL, and both flags false.
	 */
	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			title = intent.getStringExtra("WEBPAGE_TITLE");
			url = intent.getStringExtra("WEBPAGE_URL");
			needToken = intent.getBooleanExtra("WEBPAGE_NEEDTOKEN", false);
			firstRecharge = intent.getBooleanExtra("WEBPAGE_ISFIRST_RECHARGE", false);
		}
	}

	private void initHeader() {
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setVisibility(View.VISIBLE);
		// A missing or empty title falls back to the app name.
		if (TextUtils.isEmpty(title)) {
			tv.setText(getString(R.string.app_name));
		} else {
			tv.setText(title);
		}
		tv.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.header_back);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.header_right_link:
				// An exact match on the report page shares it with a fixed message. Any other page
				// reaching this case shares the user's invite code. setAndroidShare replaces this
				// listener, so the case only runs while the button still uses it.
				if(url.equals("http://www.wealthapp.example/static/mobile/test/report/index.html")) {
					String msg = "逐富理财帝，一元钱也能投资;股市跌宕起伏，大妈卖楼;炒股一起吼，但贪婪在背后疯狂吞噬你的财富...且看揭秘→";
					AppUtils.share(this, msg, null, url);
					
				}else {
					String inviteCode = AppConfig.getInstance(this).getInviteCode();
					String userName = AppConfig.getInstance(this).getUserName();
					AppUtils.shareInviteCode(this, inviteCode, userName);
				}
				break;
		}
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * Shows message in a dialog that can be dismissed by touching outside; its one confirm button
	 * only closes it.
	 */
	private void showMessageDialog(final String message) {
		// The page's script calls in on the bridge's thread: the dialog is made on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessageDialog(message);
				}
			});
			return;
		}

		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		PopTextDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	/**
	 * Unlike showMessageDialog, touching outside does not close it, the text is left-aligned, and
	 * the confirm button's AlertConfirmListener receives finishSelf.
	 */
	private void showAlertDialog(final String message, final boolean finishSelf) {
		// The page's script calls in on the bridge's thread: the dialog is made on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAlertDialog(message, finishSelf);
				}
			});
			return;
		}
		PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm),
				new AlertConfirmListener(this, finishSelf));
		PopTextDialog dialog = builder.create();
		((TextView)dialog.findViewById(R.id.pop_content)).setGravity(Gravity.LEFT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Methods exposed to the page javascript as "licaiandroid".
	 */
	public final class JavascriptBridge {
		@JavascriptInterface
		public final void clickAndroid(String arg1, String arg2) {
			if ("rechargesuccess".equals(arg1)) {
				// Any registered PropertyRefreshReceiver reloads what its screen shows.
				sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
				if(firstRecharge) {
					sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST_DEALY"));
					showMessageDialog("充值成功!首次充值验证2分钟左右才能到账哟，请稍后刷新查看。");
				} else {
					sendBroadcast(new Intent("com.jinding.USERINFO_REFRESH_BCAST"));
					showMessageDialog("充值成功");
				}
			} else if("login".equals(arg1)) {
				Intent intent = new Intent(WebActivity.this, LoginActivity.class);
				intent.putExtra("PARAM_FROM_WEB_ACTIVITY", true);
				startActivity(intent);
			} else if("register".equals(arg1)) {
				Intent intent = new Intent(WebActivity.this, RegisterActivity.class);
				intent.putExtra("PARAM_FROM_WEB_ACTIVITY", true);
				startActivity(intent);
			} else if("realNameAuth".equals(arg1)) {
				Intent intent = new Intent(WebActivity.this, LianDongChargeActivity.class);
				intent.putExtra("PARAM_FROM_WEB_ACTIVITY", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public final void setAndroidShare(final String title, final String content, final String imgUrl) {
			// Called on the bridge's thread: the button is changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView shareBtn = (TextView)findViewById(R.id.header_right_link);
					if(TextUtils.isEmpty(title)) {
						shareBtn.setVisibility(View.GONE);
					} else {
						shareBtn.setVisibility(View.VISIBLE);
						shareBtn.setOnClickListener(new ShareClickListener(WebActivity.this, title, content, imgUrl));
					}
				}
			});
		}
		@JavascriptInterface
		public final void androidShare(String title, String msg, String imgUrl) {
			AppUtils.share(WebActivity.this, msg, title, imgUrl);
		}
		@JavascriptInterface
		public final void htmlCallBack(int type, String param) {
			switch(type) {
			case 0://risk assessment finished
			{
				Log.v("WebActivity", "ACTION_FENGKONG_SUCCESS");
				if(TextUtils.isEmpty(param)) {
					return;
				}
				try {
					AppConfig.getInstance(WebActivity.this).setRiskLevel(Integer.valueOf(param.trim()));
				} catch (NumberFormatException e) {
					Log.e("WebActivity", e.toString());
				}
				if("1".equals(param)) {
					showAlertDialog("您的风险承受能力等级为:保守型", true);
				} else if("2".equals(param)) {
					showAlertDialog("您的风险承受能力等级为:稳健型", true);
				} else if("3".equals(param)) {
					showAlertDialog("您的风险承受能力等级为:积极型", true);
				} else {
					showAlertDialog("抱歉未获取到参数", false);
				}
				
				// The broadcast is limited to this app's package; its action is the literal string
				// shown.
				Intent intent = new Intent("Constants.MSG_TYPE_FENGKONG_SUC");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
				break;
			}
		}

	}

	final class WebPageClient extends WebViewClient {
		@Override
		final public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			try {
				// Only the app's own site and the site of the page the app opened here stay in this
				// WebView, which holds the bridge; other sites open outside.
				AppConfig.getInstance(WebActivity.this);
				// A URL with no host gives null, which TextUtils.equals matches only when the
				// compared host is also null.
				String host = Uri.parse(url).getHost();
				if (TextUtils.equals(host, Uri.parse(AppConfig.getDomain()).getHost())
						|| TextUtils.equals(host, Uri.parse(WebActivity.this.url).getHost())) {
					webView.loadUrl(url);
				} else {
					AppUtils.openUrl(WebActivity.this, url);
				}
			} catch (Exception e) {
				Log.e("WebActivity", e.toString());
			}
			return true;
		}

		@Override
		final public void onPageFinished(WebView view, String url) {
			Log.d("WebActivity", "page finish");
		}

	}

}
