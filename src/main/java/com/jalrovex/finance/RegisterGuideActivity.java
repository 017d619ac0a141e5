/*
 * Shows the coupon earned at registration, read from a CouponList passed by createIntent, and
 * finishes at once if none arrived. From here the user either goes to the main screen or continues
 * to set up a lock password, which receives the same guide data; header back also opens the main
 * screen.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrovex.data.CouponList;
import com.jalrovex.financemaster.R;

public class RegisterGuideActivity extends BaseActivity implements View.OnClickListener {

    private CouponList guideData;

    /**
     * The extra is read back with getSerializableExtra, so the list must round-trip as a
     * Serializable.
     */
    public static Intent createIntent(Context context, CouponList guideData) {
        Intent intent = new Intent(context, RegisterGuideActivity.class);
        intent.putExtra("PARAM_GUIDE_DATA", guideData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_guide);
        Log.v("RegisterConfirmActivity", "onCreate");
        guideData = (CouponList) getIntent().getSerializableExtra("PARAM_GUIDE_DATA");
        // Finishes before initViews, which reads guideData without null checks.
        if (guideData == null) {
            Log.e("RegisterConfirmActivity", "未传入注册引导信息");
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText("注册");
        findViewById(R.id.header_back);

        Button registerNext = (Button) findViewById(R.id.reg_begin);
        registerNext.setOnClickListener(this);
        Button nextButton = (Button) findViewById(R.id.reg_go);
        nextButton.setOnClickListener(this);
        TextView liquanNum = (TextView) findViewById(R.id.liquan);
        // A missing coupon or empty amount makes the line INVISIBLE, not GONE, so the layout keeps
        // its space.
        if (guideData.getCoupon()==null || TextUtils.isEmpty(guideData.getCoupon().getMoney())) {
            liquanNum.setVisibility(View.INVISIBLE);
        } else {
            liquanNum.setText(guideData.getCoupon().getMoney() + "元礼券已发放至我的礼券中");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_go:
                goToMain();
                finish();
                break;
            case R.id.reg_begin:
                openLockPwd();
                finish();
                break;
            case R.id.header_back:
                Intent intent = new Intent();
                intent.setClass(RegisterGuideActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }

    }

    private void openLockPwd() {
        startActivity(LockPwdActivity.newIntent(this, guideData));
    }

    /**
     * Starts the main screen in a new task and closes this one.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

}
