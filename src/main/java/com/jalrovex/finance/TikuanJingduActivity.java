/*
 * Shows the progress of one cash withdrawal as a three-step bar, with the amount, dates, per-step
 * images and failure notes. A caller builds the launch intent in one of two ways.
 * createProgressIntent carries an AccountDetail to draw at once, and createDidIntent carries only
 * an ID. onCreate picks the path by whether that ID extra is empty. The ID path starts an
 * AccountDetailRequest that is given the shared handler while a progress dialog stays up, and the
 * data path goes straight to showProgressDetails. The intent's success flag decides only whether
 * the confirm button is visible.
 */
package com.jalrovex.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrovex.data.AccountDetail;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.AccountDetailRequest;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;

/**
 * 提现进度页。
 *
 */
public class TikuanJingduActivity extends BaseActivity {

	/** 提现入口标志位 */
	private boolean fromTikuanSuccess = false;

	/**
	 * Created lazily by showProgress and reused afterwards; onDestroy dismisses it if it is still
	 * showing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The last request started by loadRecordById, kept so that a second call while it runs starts
	 * nothing.
	 */
	private AccountDetailRequest drawMoneyTask;
	
	/** 提现进度页，直接展示数据 */
	public static Intent createProgressIntent(Context context,
			AccountDetail aDetail, boolean fromTikuanSuccess) {
		Intent intent = new Intent(context, TikuanJingduActivity.class);
		intent.putExtra("FLAG_FROM_TIKUAN_SUCCESS", fromTikuanSuccess);
		intent.putExtra("FLAG_TIKUAN_JINDU_DATA", aDetail);
		return intent;
	}

	/**
	 * 提现进度页，通过ID获取数据后展示。
	 */
	public static Intent createDidIntent(Context context, String did) {
		Intent intent = new Intent(context, TikuanJingduActivity.class);
		// Always false here, so pages opened by ID never show the confirm button.
		intent.putExtra("FLAG_FROM_TIKUAN_SUCCESS", false);
		intent.putExtra("FLAG_TIKUAN_DID", did);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tikuanjingdu);

		fromTikuanSuccess = getIntent().getBooleanExtra("FLAG_FROM_TIKUAN_SUCCESS", false);

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setVisibility(View.VISIBLE);
		tv.setText("取钱进度");

		tv = (TextView) findViewById(R.id.header_back);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new TikuanBackListener(this));

		String did = getIntent().getStringExtra("FLAG_TIKUAN_DID");
		// The ID takes priority: when it is present, any serialized detail extra is ignored and
		// the data is fetched instead.
		if (TextUtils.isEmpty(did)) {
			AccountDetail aDetail = (AccountDetail) getIntent().getSerializableExtra("FLAG_TIKUAN_JINDU_DATA");
			if (aDetail == null) {
				Log.e("TikuanJingduActivity", "进度数据为空！！");
				// Without data there is nothing to draw, so the page closes right after creation.
				this.finish();
			} else {
				showProgressDetails(aDetail);
			}
		} else {
			loadRecordById(did);
		}
	}

	/**
	 * Maps the state code to a step count and an error flag, then sets every view from those two
	 * values alone.
	 */
	void showProgressDetails(final AccountDetail aDetail) {
		TextView jineTV = (TextView) findViewById(R.id.tikuan_jine);
		ProgressBar progressRL = (ProgressBar) findViewById(R.id.progress);
		TextView pg1TV = (TextView) findViewById(R.id.pg1_time);

		ImageView pg2IV = (ImageView) findViewById(R.id.pg2_img);
		TextView pg2TV = (TextView) findViewById(R.id.pg2_label);

		ImageView pg3IV = (ImageView) findViewById(R.id.pg3_img);
		TextView pg3TV = (TextView) findViewById(R.id.pg3_label);
		TextView pg3TimeTV = (TextView) findViewById(R.id.pg3_time);

		TextView pg1Error = (TextView) findViewById(R.id.pg1_error);
		TextView pg2Error = (TextView) findViewById(R.id.pg2_error);

		Button confirm = (Button) findViewById(R.id.confirm);

		int aStatus = 0;
		try {
			// A state that is not an integer leaves aStatus at 0, so it is drawn like state 0:
			// step 1, no error.
			aStatus = Integer.parseInt(aDetail.getState());
		} catch (Exception e) {
			Log.e("TikuanJingduActivity", "", e);
		}

		final int process;	// 表示进度条进度，可取值为1~4
		final boolean error;// 表示进度是否有异常
		// Example: state 3 gives process 3 with error, so the second image takes its reached form
		// and the third stays unreached. The third time line is hidden and pg2Error shows the
		// memo. State 2 is the only finished case (process 4). Any unlisted state, such as 1, is
		// shown as step 3 without error.
		switch (aStatus) {
		case 4:
			process = 1;
			error = true;
			break;

		case 3:
			process = 3;
			error = true;
			break;

		case 2:
			process = 4;
			error = false;
			break;

		case 0:
			process = 1;
			error = false;
			break;

		default:
			process = 3;
			error = false;
		}

		final DecimalFormat df = new DecimalFormat("0.00");
		try {
			// If formatAmount throws, the raw money string is shown instead, so the amount line is
			// still filled.
			jineTV.setText("取钱金额："+AppUtils.formatAmount(aDetail.getMoney(), 0));
		} catch (Exception e) {
			jineTV.setText("取钱金额："+aDetail.getMoney());
		}
		pg1TV.setText(aDetail.getAddDate());

		progressRL.setProgress(process);

		// 判断设置图片与颜色
		int colorAchieved = 0xFF29AD61;
		int colorNoData = 0xFF212121;

		// A step counts as reached when process passes its index: step 2 needs process above 2,
		// step 3 needs above 3. Both colors are opaque ARGB values.
		pg2IV.setImageResource(process > 2 ? R.drawable.ic_tikuan_pg21 : R.drawable.ic_tikuan_pg20);
		pg2TV.setTextColor(process > 2 ? colorAchieved : colorNoData);

		pg3IV.setImageResource(process > 3 ? R.drawable.ic_tikuan_pg31 : R.drawable.ic_tikuan_pg30);
		pg3TV.setTextColor(process > 3 ? colorAchieved : colorNoData);

		// The third line shows the finish date when done, an estimated time while running, and
		// nothing on failure.
		if (process > 3) {
			pg3TimeTV.setText(aDetail.getFinishDate());
		} else if (!error) {
			pg3TimeTV.setText("预计"+aDetail.getPredictTime());
		} else {
			pg3TimeTV.setVisibility(View.GONE);
		}

		// Failure can appear at only two points: step 1 (state 4) and step 3 (state 3). Each shows
		// the memo under its own step.
		if (process == 1 && error) {
			pg1Error.setVisibility(View.VISIBLE);
			pg1Error.setText("取钱失败\n"+aDetail.getMemo());
		} else {
			pg1Error.setVisibility(View.GONE);
		}
		if (process == 3 && error) {
			pg2Error.setVisibility(View.VISIBLE);
			pg2Error.setText("取钱失败\n"+aDetail.getMemo());
		} else {
			pg2Error.setVisibility(View.GONE);
		}

		confirm.setVisibility(fromTikuanSuccess ? View.VISIBLE : View.GONE);
		// The listener is set even when the button is hidden.
		confirm.setOnClickListener(new TikuanConfirmListener(this));
	}
	
	/**
	 * Field initializers run at construction, so the handler exists before onCreate can call
	 * loadRecordById; it is passed to each AccountDetailRequest.
	 */
	private Handler handler = new TikuanJingduHandler(this);

	/** 通过ID请求提现进度数据 */
	private void loadRecordById(String aDid) {
		// A new request starts only when none exists or the last one is no longer running, so a
		// call during a running request is ignored. An old, finished thread is interrupted before
		// it is replaced.
		if (drawMoneyTask == null || !drawMoneyTask.isRunning()) {
			if (drawMoneyTask != null) {
				drawMoneyTask.interrupt();
			}

			// This shows the progress dialog, and it stays up until dismissProgress dismisses
			// it.
			showProgress();
			
			// Called before the static URL getter; its return value is discarded.
			AppConfig.getInstance(this);
			String aUrl = AppConfig.getUserQueryUrl();
			drawMoneyTask = new AccountDetailRequest(this, handler, aUrl, 1, 1, "drawMoney");
			drawMoneyTask.setIcashId(aDid);
			drawMoneyTask.start();
		}
	}

	// -----------------------------------------------------------------------
	// basic methods

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * Package-visible, and does nothing when no dialog was ever created or it is already hidden.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog's window from staying attached to a
		// destroyed activity.
		dismissProgress();
		super.onDestroy();
	}

}
