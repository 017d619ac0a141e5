/*
 * Confirms a card binding. Back closes the screen, and the gototouzi view opens MainActivity with
 * FLAG_FRAGMENT_ID set to 1.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

public class BindingSuccessActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_success);
		
		View backButton = findViewById(R.id.header_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("绑定银行卡");
		title.setVisibility(View.VISIBLE);
		
		findViewById(R.id.gototouzi).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.gototouzi:
			// finish is not called here, so this screen stays on the back stack beneath
			// MainActivity.
			Intent intent = new Intent(this,
					MainActivity.class);
			intent.putExtra("FLAG_FRAGMENT_ID", 1);
			startActivity(intent);
		}
	}
}
