/*
 * Shows the signed-in user's name and phone on a pull-to-refresh account screen and sends its menu
 * taps to other screens or to a contact dialog. onCreateView builds the views, fills name and
 * phone from AppConfig and, when a token exists and the network is up, posts an automatic refresh.
 * Both a pull and that automatic refresh end in requestUserInfo, which runs a UserCenterRequest
 * that reports back to userInfoHandler. A broadcast receiver registered with each view listens for
 * refresh and new-message actions. The contact dialog's buttons use this fragment's onClick, so
 * one switch handles both the menu and the dialog.
 */
package com.jalrovex.finance;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.UserCenterRequest;
import com.jalrovex.ui.RoundImageView;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class FragmentUserCenter extends Fragment implements View.OnClickListener, MainActivity.VisibilityListener, XListView.IXListViewListener {

	/**
	 * Built once on first use by showKefuDialog and reused after that; its buttons call back into
	 * onClick, which cancels it after a choice.
	 */
	private Dialog kefuDialog;
	private TextView nameView, phoneView;
	RoundImageView photoView;
	/**
	 * At most one request is kept; requestUserInfo interrupts a running one before replacing it.
	 */
	private UserCenterRequest userInfoThread;
	AutoLoadMoreLayout refreshLayout;
	/**
	 * Key under which the refresh layout stores its last-update time.
	 */
	final String lastUpdateTimeKey = "usercenter_update";
	ImageView msgPointView;

	/**
	 * The "Userinfo" preferences; they hold the new-message flag that controls msgPointView.
	 */
	private SharedPreferences userInfoPrefs;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Sent to UserMsgActivity as the USER_PHOTO extra; it starts empty.
	 */
	String userPhotoUrl = "";

	public FragmentUserCenter() {
	}

	@Override
	public final void setUserVisible(boolean isVisibleToUser) {

	}

	/**
	 * Created along with the fragment, so it already exists when the first request is started and
	 * can take that request's results.
	 */
	Handler userInfoHandler = new UserCenterHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usercenter, container, false);

		refreshLayout = (AutoLoadMoreLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setLastUpdateTimeKey(lastUpdateTimeKey);
		refreshLayout.setPtrHandler(new PullRefreshHandler(this));

		// Must be loaded before initViews, which reads the new-message flag from these
		// preferences.
		userInfoPrefs = getActivity().getSharedPreferences("Userinfo",
				BaseActivity.MODE_PRIVATE);

		initViews(view);
		refreshUserInfo();

		AppConfig.getInstance(getActivity());
		// An automatic refresh runs only with a stored token and a connection. Posting to the
		// layout delays it until the layout is attached and ready.
		if (!TextUtils.isEmpty(AppConfig.getToken())
				&& AppUtils.isNetworkConnected(getActivity())) {
			refreshLayout.post(new AutoRefreshTask(this));
		}

		// One filter for all three actions, so a single receiver handles user-info refreshes,
		// delayed refreshes and new push messages.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jinding.USERINFO_REFRESH_BCAST");
		filter.addAction("com.jinding.USERINFO_REFRESH_BCAST_DEALY");
		filter.addAction("ACTION_NEW_PUSH_MSG");
		// Registered on the activity with each view and unregistered in onDestroyView, so a
		// recreated view does not leave a second registration active.
		getActivity().registerReceiver(refreshReceiver, filter);

		return view;
	}

	/**
	 * Created with the fragment, so the instance registered in onCreateView is the same one
	 * unregistered in onDestroyView.
	 */
	private BroadcastReceiver refreshReceiver = new UserCenterReceiver(this);

	private void initViews(View view) {
		photoView = (RoundImageView) view.findViewById(R.id.usercenter_photo);
		nameView = (TextView) view.findViewById(R.id.usercenter_name);
		phoneView = (TextView) view.findViewById(R.id.usercenter_phone);

		view.findViewById(R.id.user_questions).setOnClickListener(this);
		view.findViewById(R.id.user_center_liquan).setOnClickListener(this);
		view.findViewById(R.id.user_center_share).setOnClickListener(this);
		view.findViewById(R.id.user_center_kefu).setOnClickListener(this);
		view.findViewById(R.id.user_center_more).setOnClickListener(this);
		view.findViewById(R.id.usercenter_info).setOnClickListener(this);
		view.findViewById(R.id.user_center_msg).setOnClickListener(this);
		msgPointView = (ImageView) view.findViewById(R.id.user_center_msg_point);
		// The red dot stays hidden unless the stored flag is true; tapping the message entry
		// clears it again.
		if (userInfoPrefs
				.getBoolean("IS_NEW_PUSH_MSG_KEY", false)) {
			msgPointView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only repaints name and phone from values already cached in AppConfig; it makes no network
	 * call.
	 */
	final void refreshUserInfo() {
		AppConfig.getInstance(getActivity());
		nameView.setText(AppConfig.getUserName());
		AppConfig.getInstance(getActivity());
		phoneView.setText(AppConfig.getUserPhone());
	}

	@Override
	public void onClick(View v) {
		// One intent with FLAG_ACTIVITY_NEW_TASK serves the cases that call setClass on it; the
		// message and coupon cases build their own intents.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.usercenter_info:// 点击头像信息昵称
			// When the phone field shows the login/register prompt text, nobody is signed in, so
			// the tap opens LoginActivity instead of the profile.
			if (phoneView != null
					&& phoneView.getText().toString().equals("登陆/注册")) {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);

				break;
			}
			intent.putExtra("USER_PHOTO", userPhotoUrl);
			intent.setClass(getActivity(), UserMsgActivity.class);

			startActivity(intent);
			break;

		case R.id.user_center_msg:
			// The flag is cleared before the message center opens, so the dot does not come back
			// when the view is rebuilt.
			if (userInfoPrefs.getBoolean("IS_NEW_PUSH_MSG_KEY", false)) {
				userInfoPrefs.edit().putBoolean("IS_NEW_PUSH_MSG_KEY", false).commit();
				msgPointView.setVisibility(View.GONE);
			}
			startActivity(new Intent(getActivity(), MsgCenterActivity.class));
			break;

		case R.id.user_center_share:
			intent.setClass(getActivity(), MyInviteActivity.class);
			startActivity(intent);
			break;
		// QQ客服
		case R.id.dialog_contact_qq:
			// The contact list is a comma-separated string in the "AppStartInfo" preferences; if
			// it is missing or empty the tap does nothing.
			String qqs = getActivity().getSharedPreferences(
					"AppStartInfo", Context.MODE_PRIVATE)
					.getString("SP_CONTACT_QQ", null);
			if (!TextUtils.isEmpty(qqs)) {
				String[] array = qqs.split(",");
				// Picks one entry at random, seeded by uptime. For example, "a,b" splits into two
				// entries, and nextInt(2) returns index 0 or 1.
				String qq = array[new Random(SystemClock.elapsedRealtime()).nextInt(array.length)];
				final String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                Log.d(FragmentUserCenter.class.getSimpleName(), "qq客服->" + url);
                // If no installed app handles the chat URI, startActivity throws and the user sees
                // a toast instead of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    showToast("未安装QQ！");
                }
            }
			break;
			//在线客服
		case R.id.dialog_line1:
            AppConfig.getInstance(getActivity());
			final String url = AppConfig.getChatUrl();
			AppUtils.openUrl(getActivity(), url);
			// The dialog is closed once the chosen contact path has started.
			if (kefuDialog != null)
				kefuDialog.cancel();
			break;
		case R.id.user_center_liquan:
			startActivity(new Intent(getActivity(), LiQuanActivity.class));
			break;
		case R.id.dialog_line2:// 电话客服
			AppUtils.dialHotline(getActivity());
			if (kefuDialog != null)
				kefuDialog.cancel();
			break;
		case R.id.dialog_cancel:
			if (kefuDialog != null) {
				kefuDialog.cancel();
			}
			break;
		case R.id.user_center_kefu:
			showKefuDialog();
			break;
		case R.id.user_questions:
			AppUtils.openWebPage(getActivity(), "常见问题", "http://www.app.example/static/mobile/cjwt.html");
			break;
		case R.id.user_center_more:
			intent.setClass(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

	final void showToast(String msg) {
		// Does nothing when the fragment is not attached to an activity.
		if (getActivity()!= null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Makes sure only one UserCenterRequest runs: a running one is interrupted and dropped before
	 * a new one starts with the account URL from AppConfig.
	 */
	final void requestUserInfo() {
		if (userInfoThread != null && userInfoThread.isRunning()) {

			userInfoThread.interrupt();
			userInfoThread = null;
		}
		AppConfig.getInstance(this.getActivity());
		String url = AppConfig.getAccountUrl();
		userInfoThread = new UserCenterRequest(getActivity(), userInfoHandler, url);
		userInfoThread.start();
	}

	/**
	 * Shows the default photo while loading, caches the image in memory and on disk, applies EXIF
	 * orientation and decodes as RGB_565. That format uses half the memory of ARGB_8888 but has no
	 * alpha. The URL is passed through AppUtils.getImageUrl first.
	 */
	static void loadPhoto(ImageView photoView, String url) {
		DisplayImageOptions opts = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.showImageOnLoading(R.drawable.photo_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoader.getInstance().displayImage(AppUtils.getImageUrl(photoView.getContext(), url), photoView, opts);
	}

	@Override
	public void onRefresh() {
		requestUserInfo();
	}
	
	/**
	 * Builds the dialog on the first call only and shows it on every call. The QQ row is visible
	 * only when isQqInstalled returns true.
	 */
	private void showKefuDialog() {
		if (kefuDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
			kefuDialog = new Dialog(getActivity(), R.style.dialog);
			kefuDialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(R.layout.user_kefu_layout, null);
			layout.findViewById(R.id.dialog_line1).setOnClickListener(this);
			layout.findViewById(R.id.dialog_line2).setOnClickListener(this);
			layout.findViewById(R.id.dialog_contact_qq).setOnClickListener(this);
			layout.findViewById(R.id.dialog_cancel).setOnClickListener(this);

			layout.findViewById(R.id.contact_qq).setVisibility(isQqInstalled() ? View.VISIBLE : View.GONE);

			kefuDialog.setContentView(layout);
		}
		kefuDialog.show();
	}
	
	/**
	 * Returns true only when a contact list is set and the QQ package is among the installed apps;
	 * with no list, the package scan is skipped.
	 */
	private boolean isQqInstalled() {
		String qqs = getActivity().getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE)
				.getString("SP_CONTACT_QQ", null);
		if (!TextUtils.isEmpty(qqs))
		{
			for (ApplicationInfo app : getActivity().getPackageManager().getInstalledApplications(0)) {
				if ("com.tencent.mobileqq".equals(app.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

}
