/*
 * Splash screen that fades in a start image, starts a StartRequest when online, and after a
 * delayed message hands off through openNextScreen to either the lock-password screen or the main
 * screen. IntroHandler takes the delayed message and the request's results on the same handler,
 * and onDestroy clears that handler's queue.
 */
package com.jalrovex.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalrovex.financemaster.R;
import com.jalrovex.net.StartRequest;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppFlags;
import com.jalrovex.util.AppUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

public class IntroActivity extends BaseActivity {
	
	private SharedPreferences appStartPrefs;
	private SharedPreferences.Editor appStartEditor;
	private SharedPreferences introPrefs;
	SharedPreferences.Editor introEditor;
	IntroFragment introFragment;
	private StartRequest updateThread;
	private String userPhone;
	View introMainView;
	boolean showIntro = true;
	
	/**
	 * If the lock password is enabled for the stored phone, opens LockPwdActivity with LOCK_TYPE 2
	 * when no password is stored yet and 0 when one exists; otherwise opens MainActivity. finish
	 * takes the splash off the back stack.
	 */
	final void openNextScreen() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (!TextUtils.isEmpty(userPhone) && AppUtils.isLockPwdEnabled(this, userPhone)) {
			intent.setClass(this, LockPwdActivity.class);
			if (TextUtils.isEmpty(AppUtils.getLockPassword(this, userPhone))) {
				intent.putExtra("LOCK_TYPE", 2);
			}
			else {
				intent.putExtra("LOCK_TYPE", 0);
			}
		}else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_intro);
	    
	    introMainView = findViewById(R.id.intro_main);

		introPrefs = getSharedPreferences("userintroinfo", MODE_PRIVATE);
		introEditor = introPrefs.edit();
		//这里一开始是获取是否第一次安装打开的状态；
		showIntro = introPrefs.getBoolean("userintroinfo_03", true);
	    
	    AppConfig.getInstance(this);
		userPhone = AppConfig.getUserPhone();

		// Message 1001 reaches IntroHandler 3000 ms later unless onDestroy removes it first.
		handler.sendEmptyMessageDelayed(1001, 3000);
		AppFlags.introDone = true;
	    showStartImage();

	    checkUpdate();
	}

	private void showStartImage() {
		appStartPrefs = getSharedPreferences("AppStartInfo", MODE_PRIVATE);
		appStartEditor = appStartPrefs.edit();
		ImageView startImage = (ImageView) findViewById(R.id.start_image);
		int imageVersion = appStartPrefs.getInt("image_version", 0);
		// A downloaded image in the files directory is used only when the stored image_version is
		// above 19; if that file cannot be decoded, the bundled image is shown.
		if (imageVersion > 19) {
			BitmapDrawable bd = new BitmapDrawable(getResources(), getFilesDir() + File.separator + "startimg.png");
			if (bd.getBitmap() != null) {
				Log.v(IntroActivity.class.getSimpleName(), "start img from online");
				startImage.setImageDrawable(bd);
			}else {
				startImage.setImageResource(R.drawable.intropage);
			}
		}else {
			startImage.setImageResource(R.drawable.intropage);
		}

		// The three keyframes are spaced evenly over 1000 ms, so the image stays transparent for
		// the first 500 ms and fades in over the next 500 ms.
		ObjectAnimator
				.ofFloat(startImage, "alpha", 0f, 0f, 1f)
				.setDuration(1000).start();
	}

	private Handler handler = new IntroHandler(this);


	private void checkUpdate() {
		startUpdateThread(AppUtils.isNetworkConnected(this));
	}

	private void startUpdateThread(boolean netOn) {
		// Skipped when offline or when a StartRequest is already updating, so reopening the splash
		// does not start a second one.
		if (netOn && !StartRequest.isUpdating()) {
			updateThread = new StartRequest(this, handler);
			updateThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so the delayed hand-off cannot run after the activity has been
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		
	}
}
