/*
 * Runs a seven-day sign-in screen. On create it checks that a user phone is stored and the
 * bind-card flag is "1"; only then does it start a LoadSignInRequest that reports back through the
 * shared handler. updateSignInState then marks signed days, labels the button for a normal or
 * make-up sign-in, and starts a ShakeListener. Button clicks start a SubmitSignInRequest, and
 * showEarnScorePopup shows the earned points for three seconds. At most one load and one submit
 * request run at a time, and onDestroy clears pending handler messages.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrovex.data.SignInResult;
import com.jalrovex.data.SignInResult.SignInDay;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.LoadSignInRequest;
import com.jalrovex.net.SubmitSignInRequest;
import com.jalrovex.shake.ShakeListener;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class SignInActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Maps input 0..1 to one full swing 0, 1, 0, -1, 0 at inputs 0, 0.25, 0.5, 0.75, 1. For
	 * example, input 0.5 gives l = 0.25 and -(0.0625 * 16) + 1 = 0. Both branches in each half use
	 * the same formula, so each half is one parabola peaking at 0.25 or 0.75.
	 */
	private final class PulseInterpolator implements Interpolator {

		@Override
		public final float getInterpolation(float input) {
			if (input <= 0.25f) {
				float l = input - 0.25f;
				return (-(l * l * 16) + 1);
			} else if (input <= 0.5f) {
				float l = input - 0.25f;
				return (-(l * l * 16) + 1);
			} else if (input <= 0.75f) {
				float l = input - 0.75f;
				return (l * l * 16 - 1);
			} else {
				float l = input - 0.75f;
				return (l * l * 16 - 1);
			}
		}
	}

	/**
	 * Rocks the view about the given pivot between +maxDegrees and -maxDegrees, because the pulse
	 * interpolator feeds values from -1 to 1. An interpolated 1 rotates by 10°, and -1 rotates by
	 * -10°.
	 */
	final class RotateAnim extends Animation {

		private float maxDegrees = 10f;
		private float pivotX, pivotY;

		RotateAnim(float pivotX, float pivotY) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			this.setInterpolator(new PulseInterpolator());
		}

		@Override
		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			final Matrix matrix = t.getMatrix();
			matrix.postRotate(maxDegrees * interpolatedTime, pivotX, pivotY);
		}
	}

	/**
	 * Shifts the view horizontally between +distance and -distance using the same pulse, with no
	 * vertical movement.
	 */
	final class TranslateAnim extends Animation {

		private float distance;

		TranslateAnim(float distance) {
			this.distance = distance;
			this.setInterpolator(new PulseInterpolator());
		}

		@Override
		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			final Matrix matrix = t.getMatrix();
			matrix.postTranslate((distance * interpolatedTime), 0);
		}
	}

	private ProgressDialog progressDialog;
	private TextView scoreText;
	int totalScore;

	PopupWindow scorePopup;

	private ShakeListener shakeListener;
	private LoadSignInRequest loadTask;
	private SubmitSignInRequest signTask;
	/**
	 * Sizes both view arrays, and must match the seven ids in each array in initViews.
	 */
	final int dayCount = 7;
	private TextView[] dayTexts = new TextView[dayCount];// 天数文本
	private ImageView[] dayChecks = new ImageView[dayCount];// 选中小绿勾
	TextView signButton;// 签到按钮
	/**
	 * Set by updateSignInState and passed to requestSignIn when the sign button is clicked.
	 */
	boolean isMakeUp = false;// 是否是补签

	/**
	 * Receives results from the load and submit request threads; onDestroy removes all of its
	 * pending callbacks.
	 */
	private Handler handler = new SignInHandler(this);

	private BroadcastReceiver propertyReceiver = new PropertyRefreshReceiver(this);

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	final void dismissScorePopup() {
		if (scorePopup != null && scorePopup.isShowing()) {
			scorePopup.dismiss();
		}
	}

	private void initViews() {
		TextView backView = (TextView) findViewById(R.id.header_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("签到");

		ImageView pig = (ImageView) findViewById(R.id.pig);
		ImageView pigShadow = (ImageView) findViewById(R.id.pig_shadow);
		// Posting to the pig's queue runs the animation setup after the view is attached and laid
		// out.
		pig.post(new PigAnimRunnable(this, pig, pigShadow));

		int[] ids = new int[] { R.id.sign_in_1, R.id.sign_in_2,
				R.id.sign_in_3, R.id.sign_in_4, R.id.sign_in_5,
				R.id.sign_in_6, R.id.sign_in_7 };
		int[] checkIds = new int[] { R.id.sign_in_1_check, R.id.sign_in_2_check,
				R.id.sign_in_3_check, R.id.sign_in_4_check, R.id.sign_in_5_check,
				R.id.sign_in_6_check, R.id.sign_in_7_check };
		for (int i = 0; i < dayCount; i++) {
			dayTexts[i] = (TextView) findViewById(ids[i]);
			dayChecks[i] = (ImageView) findViewById(checkIds[i]);
			// Check marks stay hidden until updateSignInState shows the signed days.
			dayChecks[i].setVisibility(View.GONE);
		}

		scoreText = (TextView) findViewById(R.id.sign_score);

		signButton = (TextView) findViewById(R.id.sign_sign);
		signButton.setOnClickListener(this);
	}

	final void stopShake() {
		if (shakeListener != null) {
			shakeListener.stop();
		}
	}

	/**
	 * A task that reports isRunning blocks a second load. Otherwise an older thread that is still
	 * alive is interrupted before a new one replaces it. signTask follows the same pattern in
	 * requestSignIn.
	 */
	final void loadSignInData() {
		if (loadTask != null && loadTask.isRunning())
			return;
		if (loadTask != null) {
			if (loadTask.isAlive()) {
				loadTask.interrupt();
			}
		}
		showProgress();
		loadTask = new LoadSignInRequest(this, handler);
		loadTask.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			finish();
			break;

		case R.id.sign_sign:
			requestSignIn(isMakeUp);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		initViews();
		// checkSignInEligible may already have called finish or shown the bind dialog, so data is
		// loaded only when it returns true.
		boolean eligible = checkSignInEligible();
		if (eligible)
			loadSignInData(); // load sign-in data.
		registerReceiver(propertyReceiver, new IntentFilter("com.jinding.PROPERTY_REFRESH_BCAST"));
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, and that exception is
		// ignored here.
		try {
			unregisterReceiver(propertyReceiver);
		} catch (Exception e) {
		}
		releaseShakeListener();
		dismissProgress();
		dismissScorePopup();
		// Drops the delayed popup dismissal and any request results that are still queued, so none
		// of them run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		stopShake();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shaking resumes only while the button is visible, which means something can still be
		// signed.
		if (signButton.getVisibility() == View.VISIBLE)
			startShake();
	}

	private void releaseShakeListener() {
		if (shakeListener != null)
			shakeListener.release();
	}

	final void requestSignIn(boolean makeup) {
		if (signTask != null && signTask.isRunning())
			return;
		if (signTask != null) {
			if (signTask.isAlive())
				signTask.interrupt();
		}
		showProgress();
		signTask = new SubmitSignInRequest(this, handler, makeup);
		signTask.start();
	}

	/**
	 * Reuses an existing listener by restarting it; otherwise it creates one with a
	 * SignInShakeCallback.
	 */
	private void startShake() {
		if (shakeListener != null) {
			shakeListener.stop();
			shakeListener.start();
		} else {
			shakeListener = new ShakeListener(this);
			shakeListener.setListener(new SignInShakeCallback(this));
			shakeListener.start();
		}
	}

	final void showScore(int score) {
		SpannableString ss = new SpannableString(
				"您已累计获得积分：" + score);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.text_orange));
		// The span starts after the fixed prefix, so only the number is coloured. For example, a
		// score of 120 colours just "120".
		ss.setSpan(span, "您已累计获得积分：".length(), ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		scoreText.setText(ss);
	}

	final void showEarnScorePopup(int addScore) {
		View contentView = getLayoutInflater().inflate(
				R.layout.view_earn_score, null);
		ImageView lightView = (ImageView) contentView.findViewById(R.id.score_light);
		TextView scoreTextView = (TextView) contentView
				.findViewById(R.id.score_text);
		scoreTextView.setText("+" + addScore + " 积分");

		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.sign_in_pop_rotate_anim);
		lightView.startAnimation(rotate);

		scorePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		scorePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Values from 0 to 0x99 (153) are sent to PopupFadeListener for the popup content.
		ValueAnimator anim = ValueAnimator.ofInt(new int[] { 0, 0x99 });
		anim.addUpdateListener(new PopupFadeListener(this, contentView));
		anim.start();

		// The popup closes itself after 3000 ms; if the activity is destroyed first, onDestroy
		// removes this callback and dismisses the popup directly.
		handler.postDelayed(new DismissPopupRunnable(this), 3000);
		scorePopup.showAtLocation(scoreText, Gravity.CENTER, 0, 0);
	}

	/**
	 * The first call only creates the dialog through AppUtils; later calls show it again if it is
	 * hidden.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = AppUtils
					.createProgressDialog(this);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	final void updateSignInState(SignInResult signData) {
		ArrayList<SignInDay> days = signData.getSignedDays();
		int todayDate = signData.getTodayDate();
		int hasSignedTextColor = getResources().getColor(R.color.text_second);
		int noSignedTextColor = getResources().getColor(R.color.text_primary);
		// Days before today get the secondary colour. For example, todayDate 4 colours indices 0
		// to 2 and leaves 3 to 6 primary.
		int daysTemp = todayDate - 1;
		for (int i = 0; i < dayCount; i++) {
			dayTexts[i].setTextColor(i < daysTemp ? hasSignedTextColor
					: noSignedTextColor);
			dayChecks[i].setVisibility(View.GONE);
		}
		int len = days.size();
		for (int i = 0; i < len; i++) {
			SignInDay day = days.get(i);
			int date = day.getDate();
			// Dates are 1-based, so each signed date must be between 1 and 7 to index the arrays.
			int index = date - 1;
			dayChecks[index].setVisibility(View.VISIBLE);
		}
		// 显示"签到"按钮
		signButton.setVisibility(View.VISIBLE);
		// True only when the last signed entry is today, which means today is already signed. With
		// no entries, or when today is not signed, the plain sign button is shown.
		isMakeUp = len > 0 && days.get(len - 1).getDate() == todayDate;
		if (isMakeUp) {
			// A signed count equal to todayDate means every day through today is covered, so the
			// button is hidden. Otherwise, for example, todayDate 5 with 3 signed entries gives
			// "补签2天".
			if (todayDate == len) {
				signButton.setVisibility(View.GONE);
				stopShake();
			} else {
				String butText = "补签" + (todayDate - len) + "天";
				signButton.setText(butText);
				startShake();
			}
		} else {
			signButton.setText("签到");
			startShake();
		}
		totalScore = signData.getTotalScore();
		showScore(totalScore);
	}

	/**
	 * With no phone stored it shows a toast, finishes and returns false. With a phone and bind
	 * flag "1" it returns true. Otherwise it shows a non-cancelable bind-card dialog and returns
	 * false, so no data is loaded.
	 */
	private boolean checkSignInEligible() {
		boolean ret = false;
		// AppConfig.getInstance is called before each static getter.
		AppConfig.getInstance(this);
		String phone = AppConfig.getUserPhone();
		if (TextUtils.isEmpty(phone)) {
			showToast("登录后才可进行签到！");
			finish();
		} else {
			AppConfig.getInstance(this);
			String bindCardFlag = AppConfig.getBindCardFlag();
			if ("1".equals(bindCardFlag)) {
				ret = true;// 已绑定银行卡可签到
			} else {
				PopTextDialog bindDialog = new PopTextDialog.Builder(this)
						.setMessage("完成绑定银行卡才可进行签到！")
						.setPositiveButton("去绑卡", new BindCardListener(this))
						.setNegativeButton("取消", new BindCancelListener(this))
						.create();
				bindDialog.setCancelable(false);
				bindDialog.show();
			}
		}
		return ret;
	}

}
