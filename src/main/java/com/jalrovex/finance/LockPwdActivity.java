/*
 * Pattern-lock screen that reads coupon data and a lock type from the intent, and the retry count
 * stored for the current user's phone. It shows either the user's photo or a dot grid above the
 * pattern view, and hands a completed pattern to LockPwdCompleteListener. Lock type 1, which
 * newIntent sets, counts as a reset and hides both bottom links. Lock type 0 turns the back key
 * into a jump to the home screen.
 */
package com.jalrovex.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.adapter.LockDotAdapter;
import com.jalrovex.data.CouponList;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.LockPassWordView;
import com.jalrovex.ui.RoundImageView;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.util.ArrayList;

/**
 * 锁屏Activity
 * 
 * 
 */
public class LockPwdActivity extends Activity implements View.OnClickListener {

	LockPassWordView passwordView;
	TextView tipView;
	/**
	 * The default of 5 is replaced in onCreate by the count stored for userKey.
	 */
	int retryCount = 5;

	LockDotAdapter gridAdapter;

	CouponList regGuideData;
	String inputPwd;

	private View forgetView, otherLoginView;
	
	/**
	 * Passed to gridAdapter in onCreate while it is still empty.
	 */
	ArrayList<Integer> pwdDigits = new ArrayList<Integer>();
	private RoundImageView photoView;
	int lockType;
	private GridView headerGrid;
	String userKey;
	
	/**
	 * Always sets LOCK_TYPE 1, so a screen opened this way hides both links and, when there is no
	 * photo URL, shows the dot grid.
	 */
	public static Intent newIntent(Context context, CouponList data){
		Intent intent = new Intent(context,LockPwdActivity.class);
		intent.putExtra("PARAM_REG_GUIDE_DATA", data);
		intent.putExtra("LOCK_TYPE", 1);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockpwd);
		
		regGuideData = (CouponList)getIntent().getSerializableExtra("PARAM_REG_GUIDE_DATA");
		lockType = getIntent().getIntExtra("LOCK_TYPE", 0);
		AppConfig.getInstance(this);
		userKey = AppConfig.getUserPhone();
		
		retryCount = AppUtils.getLockRetryCount(this , userKey);
		
		passwordView = (LockPassWordView) findViewById(R.id.lock_pwd_view);
		headerGrid = (GridView) findViewById(R.id.lock_header);
		gridAdapter = new LockDotAdapter(getLayoutInflater());
		gridAdapter.updateData(pwdDigits, false);
		headerGrid.setAdapter(gridAdapter);

		// isReset is true only when LOCK_TYPE is 1, the same value lockType holds, but here with a
		// null check on the intent.
		boolean isReset = false;
		if (getIntent() != null){
			if (getIntent().getIntExtra("LOCK_TYPE", 0) == 1) {
				isReset = true;
			}
		}
		
		photoView = (RoundImageView) findViewById(R.id.lock_photo);
		AppConfig.getInstance(this);
		String headUrl = AppConfig.getPhotoUrl();
		// The photo takes precedence: with a non-empty photo URL the grid is hidden, whatever the
		// stored pattern or reset state.
		if (!TextUtils.isEmpty(headUrl)){
			loadPhoto(photoView,headUrl);
			headerGrid.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
		}else{
			Context context = this.getApplicationContext();
			AppConfig.getInstance(this.getApplicationContext());
			String lockPattern = AppUtils.getLockPassword(context, AppConfig.getUserPhone());
			// With no photo URL, the grid shows when no pattern is stored for the user's phone or
			// when resetting; otherwise the photo view is shown without any image loaded into it.
			if (TextUtils.isEmpty(lockPattern) || isReset){
				headerGrid.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.GONE);
			}else{
				headerGrid.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
			}
		}
		
		passwordView.setOnCompleteListener(new LockPwdCompleteListener(this));
		
		tipView = (TextView) findViewById(R.id.rest_lock_tip);

		forgetView = findViewById(R.id.forget_lock_pwd);
		int screenW = getResources().getDisplayMetrics().widthPixels;
		// Half of the screen width left after the margin, floored. For example, with a width of
		// 1080 and a margin of 120, (1080-120)/2 = 480, giving the forget link 480 right padding
		// and the other-login link 480 left padding.
		float w = (screenW - getResources().getDimension(R.dimen.lock_area_margin)) / 2.0f;
		forgetView.setPadding(0, 0, (int)Math.floor(w), 0);
		forgetView.setOnClickListener(this);
		
		otherLoginView = findViewById(R.id.other_login_lock_pwd);
		otherLoginView.setPadding((int)Math.floor(w), 0, 0, 0);
		otherLoginView.setOnClickListener(this);
		
		// INVISIBLE rather than GONE, so the hidden links still keep their layout space.
		switch (lockType) {
		case 1:
			forgetView.setVisibility(View.INVISIBLE);
			otherLoginView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the entered pattern and restores the first-entry tip; it is package-private so other
	 * code in this package can call it.
	 */
	final void resetInput(){
		inputPwd = "";
		tipView.setText(R.string.lock_pwd_firsttip);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// NEW_TASK set here is kept, as CLEAR_TASK is added to it in both cases below.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both links behave the same way: finish all activities, clear stored user info, then open
		// LoginActivity with LOCK_TYPE 2 in a cleared task and close this screen.
		switch (v.getId()) {
		case R.id.forget_lock_pwd:
			BaseActivity.finishAllForExit();
			intent.setClass(LockPwdActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LOCK_TYPE", 2);
			AppConfig.getInstance(LockPwdActivity.this);
			AppConfig.clearUserInfo();
			startActivity(intent);
			finish();
			break;
		case R.id.other_login_lock_pwd:
			BaseActivity.finishAllForExit();
			intent.setClass(LockPwdActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LOCK_TYPE", 2);
			AppConfig.getInstance(LockPwdActivity.this);
			AppConfig.clearUserInfo();
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With lockType 0, back is consumed and the home screen is opened, so this screen is not
		// closed; other lock types fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lockType == 0){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The URL is passed through AppUtils.getImageUrl first. Images are cached in memory and on
	 * disk, rotated by EXIF, and decoded as RGB_565 at two bytes per pixel, with a placeholder
	 * shown while loading.
	 */
	private void loadPhoto(ImageView photoView, String headUrl){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.showImageOnLoading(R.drawable.photo_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(AppUtils.getImageUrl(this,headUrl), photoView, options);
	}
}
