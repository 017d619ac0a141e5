/*
 * Shows a fixed about screen with a header title, a back control that closes the screen,
 * HTML-formatted body text from a string resource, and a version line.
 */
package com.jalrovex.finance;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Sets up the shared header views first, then the body. The body string is parsed as HTML, so
	 * its markup renders as styled text rather than literal tags.
	 */
	private void initViews(){
		TextView title =(TextView) findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.settings_about));
		TextView backButton =(TextView) findViewById(R.id.header_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		TextView html =(TextView) findViewById(R.id.content);
		TextView version = (TextView) findViewById(R.id.version);
		html.setText(Html.fromHtml(getString(R.string.setttings_about_content)));
		// Builds the version line from AppUtils: a prefix label, the version name, then the
		// numeric version code.
		version.setText("当前版本号:" + AppUtils.getVersionName(this) + ",versionCode:" + AppUtils.getVersionCode(this));
	}
	@Override
	public void onClick(View view) {
		// Only the header back control has a listener here, so this is the only case.
		switch(view.getId()){
		case R.id.header_back:
			finish();
			break;
		}
	}
}
