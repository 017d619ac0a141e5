/*
 * Shows a dialog with two choices, camera and picture, and hands the id of the tapped view to the
 * ChoosePhotoInf callback given at construction. The dialog is inflated once on the first
 * showDialog call and reused after that.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrovex.financemaster.R;

public class ChoosePhotoDialog implements View.OnClickListener{

	private Context mContext;
	private Dialog mDialog;
	private ChoosePhotoInf mCb;
	
	public ChoosePhotoDialog(Context context, ChoosePhotoInf cb){
		mContext = context;
		mCb = cb;
	}
	
	/**
	 * Acts as a toggle: the first call builds and shows the dialog, a call while it is showing
	 * dismisses it, and a call while it is hidden shows the cached dialog again.
	 */
	public void showDialog(){
		if(mDialog == null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.photo_choose_dialog, null);
			view.findViewById(R.id.choose_photo_camero).setOnClickListener(this);
			view.findViewById(R.id.choose_photo_pic).setOnClickListener(this);
			
			mDialog = new Dialog(mContext, R.style.dialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(view);
		}else if(mDialog.isShowing()){
			mDialog.dismiss();
			return;
		}
		mDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses before the callback runs, so the callback can open another screen without this
		// dialog left on top.
		mDialog.dismiss();
		mCb.choosePhotoCallBack(v.getId());
	}

	public interface ChoosePhotoInf{
		public void choosePhotoCallBack(int vid);
	}
	
	
}
