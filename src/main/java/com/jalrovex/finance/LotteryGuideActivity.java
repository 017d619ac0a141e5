/*
 * Guide screen with two tap targets: the top area closes it, and the button opens LoginActivity in
 * a new task with "Constants.MSG_PARAM_ONE" set to true.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrovex.financemaster.R;

public class LotteryGuideActivity extends BaseActivity implements View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotteryguide);

		findViewById(R.id.lottery_btn).setOnClickListener(this);
		findViewById(R.id.lottery_top).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_top :
			finish();
			break;
		case R.id.lottery_btn :
			openLogin();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The guide finishes right after starting login, so it is gone from the task when login
	 * closes.
	 */
	private void openLogin(){
		Intent intent = new Intent(LotteryGuideActivity.this,LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Constants.MSG_PARAM_ONE", true);
		startActivity(intent);
		finish();
	}
	
	
}
