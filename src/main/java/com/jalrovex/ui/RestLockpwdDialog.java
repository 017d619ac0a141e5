/*
 * Asks for a password in a lazily built dialog and hands a non-empty entry to the callback.
 * showDialog creates the dialog once and reuses it; calling it while the dialog is showing
 * dismisses it instead. Confirm hides the keyboard and validates the entry, and cancel closes the
 * dialog and clears the field.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

public class RestLockpwdDialog implements View.OnClickListener {

	private Dialog mDialog;
	private Context mContext;
	private ResetLockpwdIntf mCb;
	private EditText mInputView;

	/**
	 * 验证输入密码的回调接口
	 */
	public interface ResetLockpwdIntf {
		public void resetLockpwdCallBack(String value);
	}

	public RestLockpwdDialog(Context mContext, ResetLockpwdIntf cb) {
		this.mContext = mContext;
		mCb = cb;
	}

	public void showDialog() {
		if (mDialog == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.reset_lockpwd_dialog, null);
			mInputView = (EditText) view.findViewById(R.id.pop_pwd);
			view.findViewById(R.id.pop_cancel).setOnClickListener(this);
			view.findViewById(R.id.pop_confirm).setOnClickListener(this);

			mDialog = new Dialog(mContext, R.style.dialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(view);
		} else {
			// Reuse path: the same dialog and input field are shown again, keeping any text left
			// in the field.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				return;
			}
		}
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_cancel:
			mDialog.dismiss();
			mInputView.setText("");
			break;

		case R.id.pop_confirm:
			AppUtils.hideSoftInput(mContext, v);
			gotoCheckPwd();
			break;

		default:
			break;
		}
	}

	private void gotoCheckPwd() {
		Editable editable = mInputView.getEditableText();
		final String value = editable.toString();

		// An empty entry only shows a toast and keeps the dialog open.
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The value was read above, so clearing the field before the callback does not change
			// what is passed.
			mInputView.setText("");
			mDialog.dismiss();
			mCb.resetLockpwdCallBack(value);
		}
	}
}
