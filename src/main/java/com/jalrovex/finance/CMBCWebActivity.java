/*
 * Hosts a bank web page on top of WebActivity. createIntent fills in the title and the WAP server
 * URL from AppConfig. Overriding setContentView attaches the KeyBoardInit keyboard to the web view
 * as soon as a layout is set. Back, from the system or the header, steps through web history
 * before leaving. onStop clears the keyboard and hides it.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.com.cmbc_keyboardjar.util.KeyBoardInit;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

public class CMBCWebActivity extends WebActivity {

	private WebView webView;
	private KeyBoardInit keyBoard = null;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, CMBCWebActivity.class);
		intent.putExtra("WEBPAGE_TITLE", "民生银行");
		AppConfig.getInstance(context);
		intent.putExtra("WEBPAGE_URL", AppConfig.getWapServerUrl());
		return intent;
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		webView = (WebView) findViewById(R.id.alipay_web_view);
		keyBoard = KeyBoardInit.getInstance();
		keyBoard.initThirtyPartMethord(this, webView);
	}
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.header_back) {
			onBackPressed();
		} else {
			// Clicks other than the header back are left to WebActivity.
			super.onClick(view);
		}
	}
	@Override
	protected void onStop() {
		// keyBoard stays null until setContentView has run. The static cleanPass is called before
		// the keyboard is hidden.
		if(keyBoard != null){
			KeyBoardInit.cleanPass();
			keyBoard.hideKeyBoard();	
		}

		super.onStop();
	}
}
