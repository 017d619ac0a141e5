/*
 * Shows the user's profile page: phone, real name, risk level and bank-card binding status come
 * from AppConfig, and the avatar is loaded from the USER_PHOTO extra of the launching intent.
 * Tapping a row opens another screen, and the real-name and card rows choose a screen from the
 * bind flag. A new avatar goes through ChoosePhotoDialog, a camera or gallery request,
 * onActivityResult, compressAndSaveImage, showPreview and startUpload, and photoPath holds the
 * chosen file between these steps. The receiver is registered in onCreate and unregistered in
 * onDestroy, and the handler is passed to every upload request.
 */
package com.jalrovex.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.ChangePhotoRequest;
import com.jalrovex.ui.ChoosePhotoDialog;
import com.jalrovex.ui.RoundImageView;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UserMsgActivity extends BaseActivity implements View.OnClickListener, ChoosePhotoDialog.ChoosePhotoInf {
	private TextView titleText;
	private RoundImageView avatarView;
	private TextView phoneText;
	private TextView realNameText;
	private ChoosePhotoDialog photoDialog;
	private TextView fengkongStateText;
	private String photoPath;
	private ChangePhotoRequest uploadTask;
	/**
	 * Created in onCreate and shown by startUpload each time an upload begins.
	 */
	ProgressDialog progressDialog;
	
	private TextView cardFlagText;
	
	/**
	 * Both are built when the activity object is created, and each is given this activity.
	 */
	private Handler handler = new MsgHandler(this);
	private BroadcastReceiver receiver = new MsgReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg);
		registerRiskReceiver();
		photoDialog = new ChoosePhotoDialog(this, this);
		avatarView = (RoundImageView) findViewById(R.id.usercenter_photo);
		phoneText = (TextView) findViewById(R.id.usercenter_set_phone);
		realNameText = (TextView) findViewById(R.id.usercenter_set_realname);
		titleText = (TextView) findViewById(R.id.header_title);
		fengkongStateText = (TextView) findViewById(R.id.usercenter_fengkong_state);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("个人信息");
		// This call must come after fengkongStateText is found just above, or it would dereference
		// null.
		showRiskLevel();
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.usercenter_fengkong).setOnClickListener(this);
		findViewById(R.id.usercenter_changephote).setOnClickListener(this);
		findViewById(R.id.usermsg_card_control).setOnClickListener(this);
		findViewById(R.id.usercenter_realname).setOnClickListener(this);
		findViewById(R.id.usercenter_pwd_mange).setOnClickListener(this);
		phoneText.setText(AppConfig.getInstance(this).getUserPhone());
		String name= AppConfig.getInstance(this).getUserName();
		if(TextUtils.isEmpty(name)){
			realNameText.setText("未实名");	
		}else {
			realNameText.setText(name);
		}
		cardFlagText=(TextView) findViewById(R.id.usercenter_cardflag);

		String flag=AppConfig.getInstance(this).getBindCardFlag();
		// Only an empty flag or "0" counts as unbound; any other value, such as "1" or "2", shows
		// the card as bound.
		if ((!TextUtils.isEmpty(flag))&&(!"0".equals(flag))) {
			cardFlagText.setText("已绑定");
		}else {
			cardFlagText.setText("未绑定");
		}
		
		
		String photo = getIntent().getStringExtra("USER_PHOTO");
		if (!TextUtils.isEmpty(photo)) {
			showAvatar(avatarView, photo);
		}
		// The dialog is dismissed straight after it is created, so it stays off screen until
		// startUpload calls show.
		progressDialog=AppUtils.createProgressDialog(this);
		progressDialog.dismiss();
	}
	/**
	 * Copies the risk level text from AppConfig into its view, so it needs onCreate to have found
	 * that view first.
	 */
	final void showRiskLevel() {
		fengkongStateText.setText(AppConfig.getInstance(this).getRiskLevel());
	}
	private void registerRiskReceiver() {
		IntentFilter filter = new IntentFilter();
		// The receiver reacts only to this one action string.
		filter.addAction("Constants.MSG_TYPE_FENGKONG_SUC");
		registerReceiver(receiver, filter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			AppUtils.hideSoftInput(this, v);
			finish();
			break;
		case R.id.usercenter_fengkong:
			Intent intent=new Intent();
			intent.setClass(this, WebActivity.class);
			String riskAssessmentUrl = AppConfig.getInstance(this).getRiskAssessmentUrl();
			Log.v("UserMsgActivity", "url:"+riskAssessmentUrl);
			intent.putExtra("WEBPAGE_URL",riskAssessmentUrl);
			intent.putExtra("WEBPAGE_TITLE", "风险承受能力评估");
			startActivity(intent);
			break;
		case R.id.usercenter_changephote:
			photoDialog.showDialog();
			break;
		case R.id.usercenter_realname:
			String realflag=AppConfig.getInstance(this).getBindCardFlag();
			// With flag "1" the tap does nothing. With "2" the case falls through and opens
			// BankCardViewActivity. With an empty flag or "0" it falls through and opens the
			// charge screen.
			if ("1".equals(realflag)) {
				break;
			}
			// any other flag continues with the bank card handling below
		case R.id.usermsg_card_control:
			
			String flag=AppConfig.getInstance(this).getBindCardFlag();
			if ((!TextUtils.isEmpty(flag))&&(!"0".equals(flag))) {
				Intent myintent=new Intent();
				myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myintent.setClass(UserMsgActivity.this, BankCardViewActivity.class);
				startActivity(myintent);
			}else {
				openLianDongCharge();
			}
			
			break;
		
		case R.id.usercenter_pwd_mange:
			final Intent myintent=new Intent();
			myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myintent.setClass(UserMsgActivity.this, SecurityMgrActivity.class);
			startActivity(myintent);
			break;

		default:
			break;
		}
	}
	private void openLianDongCharge(){
		Intent intent=new Intent(this,LianDongChargeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	@Override
	public void choosePhotoCallBack(int id) {
		switch (id) {
		// These ids come from the dialog's buttons. Any other id is ignored.
		case R.id.choose_photo_camero:
			takePhoto();
			break;
		case R.id.choose_photo_pic:
			pickFromGallery();
			break;
		default:
			break;
		}
	}
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (intent.resolveActivity(getPackageManager()) != null) {
			// Request code 11 is matched by the gallery branch in onActivityResult. The camera
			// uses 10.
			startActivityForResult(intent, 11);
		} else {
			showToast("手机中未安装相册应用");
		}
	}
	@SuppressLint("InlinedApi")
	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			// The camera writes the full photo to this fixed file, so each capture replaces the
			// one before.
			Uri imageUri = Uri.fromFile(new File(getPhotoDirectory(), "photo365.jpg"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
			// 5242880 is 5 × 1024 × 1024 bytes, the same 5 MB limit that onActivityResult checks.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880L);
			if(intent.resolveActivity(getPackageManager()) !=  null){
				startActivityForResult(intent,10);
			}else{
				showToast("手机中未安装拍照应用.");
			}
		}else {
			showToast("无法访问SD卡");
		}
	}
	@SuppressLint("NewApi")
	private static File getPhotoDirectory() {
		File dir=null;
		// FROYO is API level 8. Only the fallback folder for older versions is created here if it
		// is missing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		}else{
			dir = new File(Environment.getExternalStorageDirectory() + "/data/com.example.album/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				// When EXTRA_OUTPUT is set, camera apps often return no data, so the photo is read
				// back from the fixed file.
				if(data == null){
					File imageFile = new File(getPhotoDirectory(), "photo365.jpg");
					if(!imageFile.exists()){
						showToast("获取照片失败");
					}else{
						photoPath = compressAndSaveImage(imageFile.getAbsolutePath(), "photo365_thumbnail.jpg");
						showPreview(photoPath);
					}
				}else{
					Uri uri = data.getData();
					if(uri != null){
						String path = getPathFromUri(uri);
						if(path == null){
							showToast("获取图片失败");
						}else{
							File file = new File(path);
							// For example, a 6,000,000-byte file is over 5,242,880 and is
							// rejected, while a 5,000,000-byte file goes on to compression.
							if(file.length() > 5242880L){
								showToast("图片尺寸不能超过5M");
							}else{
								photoPath = compressAndSaveImage(path, "photo365_thumbnail.jpg");
								showPreview(photoPath);
							}
						}
					}else{
						showToast("获取照片失败");
					}
				}
				break;
			case 11:
				Uri uri = data.getData();
				if(uri != null){
					String path = getPathFromUri(uri);
					if(path == null){
						showToast("获取图片失败");
					}else{
						File file = new File(path);
						if(file.length() > 5242880L){
							showToast("图片尺寸不能超过5M");
						}else{
							photoPath = compressAndSaveImage(path, "photo365_thumbnail.jpg");
							showPreview(photoPath);
						}
					}
				}
				break;
				default:
					break;
			}
		}
	}
	/**
	 * Decodes the file at a reduced size for the avatar view, then starts the upload, so every
	 * preview also sends the file.
	 */
	private void showPreview(String path) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the width and height, so no pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int picW = opts.outWidth;
		int picH = opts.outHeight;
		int targetW = getResources().getDimensionPixelSize(R.dimen.user_center_photo_height);
		int targetH = getResources().getDimensionPixelSize(R.dimen.user_center_photo_height);
		if (picW > targetW && picH > targetH) {
			// For a 1000×800 image and a 100-pixel target, the scale is min(10, 8) = 8, which
			// decodes to about 125×100. If either side is not larger than the target, the image is
			// decoded at full size.
			int scale = Math.min(picW / targetW, picH / targetH);
			opts.inSampleSize = scale;
		} else {
			opts.inSampleSize = 1;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		avatarView.setImageBitmap(bitmap);
		startUpload();
	}
	/**
	 * Returns a filesystem path, or null when none can be found; callers show a toast on null.
	 */
	private String getPathFromUri(Uri uri) {
		String path = null;
		// A file URI is used directly. The bounds-only decode sits inside the try, so a read
		// failure shows a toast and leaves the path null.
		if(uri.toString().startsWith("file:///")){
			try {
				final BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uri.getPath(), opts);
				path = uri.getPath();
			} catch (Exception e) {
				showToast("无法读取该文件夹图片，请选择其他图片");
			}
		}else{
			// Any other URI is looked up through the MediaStore DATA column, and the first row
			// gives the path.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			ContentResolver resolver = UserMsgActivity.this.getContentResolver();
			Cursor c = resolver.query(uri, filePathColumn, null, null, null);
			if (c != null && c.moveToFirst()) {
				int fileCol = c.getColumnIndexOrThrow(filePathColumn[0]);
				path = c.getString(fileCol);
				c.close();
			}
		}
		return path;
	}
	// Files over 200 KB are cropped to a square, rotated per EXIF and re-encoded as a JPEG thumbnail
	private static String compressAndSaveImage(String path, String thumbName) {
		String thumbPath = null;
		File imageFile = new File(path);
		long size = imageFile.length(); 
		// Files that are empty or at most 204800 bytes (200 × 1024) keep their own path, and no
		// thumbnail is written.
		if(size == 0L){ 
			thumbPath = path;
		}else if(size <= 204800L){
			thumbPath = path;
		}else{
			// The thumbnail uses a fixed name in the photo directory and replaces the previous
			// one.
			File file = new File(getPhotoDirectory(),thumbName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// No thumbnail can be written, so the file is sent as it is, as a small one is.
				return path;
			}
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			int options = 100;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			int imageHeight = opt.outHeight;
			int imageWidth = opt.outWidth;
			// Both bounds are set to the shorter side, so the sample size comes from that side.
			// For 4000×3000 it is ceil(3000/200) = 15, which the decoder rounds down to 8, giving
			// about 500×375.
			if (imageWidth > imageHeight) {
				opt.outWidth = opt.outHeight;
			} else {
				opt.outHeight = opt.outWidth;
			}
			imageHeight = opt.outHeight;
			imageWidth = opt.outWidth;
			opt.inSampleSize = (int) Math.max(Math.ceil(imageWidth * 1.0f / 200.0f), Math.ceil(imageHeight * 1.0f / 200.0f));
			opt.inJustDecodeBounds = false;
			Bitmap bp = BitmapFactory.decodeFile(path, opt);
			// The crop returns null if decoding or cropping failed.
			Bitmap bmp = cropCenterSquare(bp);
			if (bmp == null) {
				// An image the decoder cannot read is sent as it is too; the server answers on it.
				AppConfig.closeQuietly(outStream);
				return path;
			}
			// Rotation is applied after the crop, so a square keeps its size whatever the angle.
			int angle = getExifRotation(path);
			Bitmap rotatedmp = rotateBitmap(angle, bmp);
			rotatedmp.compress(Bitmap.CompressFormat.JPEG, 100, byteOutStream);
			int jpegSize = byteOutStream.toByteArray().length;
			// JPEG quality drops by 10 on each pass (100, 90, 80 and so on) until the encoded
			// bytes are at most 204800.
			while (jpegSize > 204800) {
				options -= 10;
				byteOutStream.reset(); 
				rotatedmp.compress(Bitmap.CompressFormat.JPEG, options, byteOutStream);
				jpegSize = byteOutStream.toByteArray().length;
			} 
			try {
				outStream.write( byteOutStream.toByteArray() );
				outStream.flush();
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			// The JPEG bytes are already written, so the rotated bitmap's memory is released.
			rotatedmp.recycle();
			thumbPath = file.getAbsolutePath();
		}
		return thumbPath;
	}
	/**
	 * Turns the EXIF orientation tag into clockwise degrees. Normal orientation, flipped
	 * orientations, a missing tag or an unreadable file all give 0.
	 */
	private static int getExifRotation(String filepath){  
		int angle = 0;
		ExifInterface exif;  
		try {   
			exif = new ExifInterface(filepath);   
			int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);    
			switch (tag){    
			case ExifInterface.ORIENTATION_ROTATE_90:    
				angle = 90;    
				break;     
			case ExifInterface.ORIENTATION_ROTATE_180:    
				angle = 180;    
				break;     
			case ExifInterface.ORIENTATION_ROTATE_270:    
				angle = 270;    
				break;     
			default:    
				break;   
			} 
		} catch (IOException e) {   
			e.printStackTrace();
		}
		return angle; 
	}
	/**
	 * Returns a new bitmap turned by the given angle. Filtering is on, which smooths the pixels of
	 * the rotated image.
	 */
	private static Bitmap rotateBitmap(int angle,Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap
				.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
	}
	/**
	 * Any running upload is interrupted and replaced. The request sends whatever photoPath holds,
	 * so photoPath must be set before this is called.
	 */
	private void startUpload(){
		if (uploadTask != null && uploadTask.isRunning()){
			uploadTask.interrupt();
			uploadTask = null;
		}
		uploadTask = new ChangePhotoRequest(this, handler, AppConfig.getInstance(this).getUploadIconUrl(), photoPath);
		uploadTask.start();
		progressDialog.show();
	}
	/**
	 * The stored value is turned into a full URL by AppUtils.getImageUrl. A placeholder shows
	 * while the image loads, and the image is cached in memory and on disk. RGB_565 uses 2 bytes
	 * per pixel instead of 4.
	 */
	private void showAvatar(ImageView view,String url){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.showImageOnLoading(R.drawable.photo_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(AppUtils.getImageUrl(this,url), view, options);
	}
	/**
	 * The square side is the shorter side minus one. For 300×200 the side is 199, the image is
	 * scaled to 298×199 (300 × 199 / 200 in integer maths), and a 199×199 square is cut at x = 49,
	 * y = 0.
	 */
	private static Bitmap cropCenterSquare(Bitmap photoBitmap){
		if(photoBitmap == null){
			return null;
		}else{
			Bitmap _scaleBitmap = null;
			int _Width = photoBitmap.getWidth();
			int _Height = photoBitmap.getHeight();
			int _SqarrWidth = Math.min(_Width,_Height)-1;
			// Any bitmap whose sides are both at least 2 meets this test.
			if (_Width > _SqarrWidth && _Height > _SqarrWidth) {
				int _NewWidth = Math.max(_Width,_Height) * _SqarrWidth / Math.min(_Width,_Height);
				try {
					if (_Width > _Height){
						_Width = _NewWidth;
						_Height = _SqarrWidth;
					} else {
						_Height = _NewWidth;
						_Width = _SqarrWidth;
					}
					_scaleBitmap = Bitmap.createScaledBitmap(photoBitmap, _Width, _Height, true);
				} catch (Exception e) {
					return null;
				}
				int _CenterX = ((_Width - _SqarrWidth) / 2);
				int _CenterY = ((_Height - _SqarrWidth) / 2);
				try {
					photoBitmap = Bitmap.createBitmap(_scaleBitmap,_CenterX, _CenterY, _SqarrWidth, _SqarrWidth);
					_scaleBitmap.recycle();
				} catch (Exception e){
					return null;
				}
			}
			return photoBitmap;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the error is logged and
		// destruction goes on.
		try {
			if (receiver != null){
				unregisterReceiver(receiver);
			}
		} catch (Exception e){
			Log.e("UserMsgActivity",e.toString());
		}
	}
}
