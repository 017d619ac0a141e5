/*
 * Builds the home list: a header that shows either a login entry or the day's earnings, rows from
 * the PromoStore cache, and a footer. A RefreshScheduler follows the lifecycle: onStart starts it,
 * onStop clears its callbacks, and onDestroyView releases it. It posts a refresh task and a poll
 * task, and it starts a StartRequest sync when the last update time in the "AppStartInfo"
 * preferences is older than the refresh delay. A receiver registered in onCreateView and removed
 * in onDestroyView handles three update actions.
 */
package com.jalrovex.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.MainAdapter;
import com.jalrovex.adapter.ViewUtils;
import com.jalrovex.cache.PromoStore;
import com.jalrovex.financemaster.R;
import com.jalrovex.net.StartRequest;
import com.jalrovex.ui.PopTextDialog;
import com.jalrovex.ui.loadMore.AutoLoadMoreLayout;
import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.text.DecimalFormat;

/**
 * 首页
 */
public class FragmentMain extends Fragment implements View.OnClickListener, MainActivity.VisibilityListener {

	MainAdapter adapter;
	private View headerView;
	AutoLoadMoreLayout refreshLayout;

	private RefreshScheduler refreshScheduler;

	/**
	 * 定时刷新首页数据
	 */
	final class RefreshScheduler {
		/**
		 * Created with no Looper argument while the fragment builds its view, so it is bound to
		 * that thread and its tasks run there.
		 */
		Handler handler = new Handler();
		/**
		 * 刷新间隔时间
		 */
		int refreshDelay;

		/**
		 * 状态轮询间隔时间
		 */
		int pollDelay;

		private Runnable refreshTask = new MainRefreshTask(this);

		private Runnable pollTask = new MainPollTask(this);

		/**
		 * Afterwards the handler is null, so reset, start and the schedule methods must not run
		 * again.
		 */
		final void release() {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		final void reset() {
			// Clears both pending tasks and zeroes the delays; the next start recomputes them from
			// the adapter.
			handler.removeCallbacksAndMessages(null);
			refreshDelay = 0;
			pollDelay = 0;
		}

		final void start() {
			// The defaults are a 600000 ms refresh and a 60000 ms poll. While the adapter has a
			// snap-up that has not ended, they are 30000 ms and 1000 ms.
			int newRD = 10 * 60000;
			int newPD = 60000;
			if (adapter.getHasSnapUp() && !adapter.getSnapUpEnded()) {
				newRD = 30 * 1000;
				newPD = 1000;
			}

			if (newRD != refreshDelay) {
				refreshDelay = newRD;
			}

			// refreshDelay is set first because scheduleRefresh both posts with it and compares
			// the elapsed time against it.
			scheduleRefresh();

			if (newPD != pollDelay) {
				pollDelay = newPD;
			}

			scheduleUpdate();
		}

		final void scheduleRefresh() {
			// Removing first keeps at most one pending refresh, even when start runs on every
			// onStart.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, refreshDelay);

			// 当从后台切换到前台时，如果超过refreshDelay时间，就刷新数据
			SharedPreferences pref = getActivity().getSharedPreferences("AppStartInfo",
					Context.MODE_PRIVATE);
			// A missing key reads as 0, so the first run always syncs. With a 600000 ms delay and
			// a last update 300000 ms ago, no sync starts.
			long lastUpdateTime = pref.getLong("SP_UPDATE_TIME", 0);
			if (System.currentTimeMillis() - lastUpdateTime > refreshDelay) {
				startSyncThread();
			}
		}

		final MainAdapter getAdapter() {
			return adapter;
		}

		private void scheduleUpdate() {
			handler.removeCallbacks(pollTask);
			// Posted with no delay, so the poll task runs on the next loop pass after start.
			handler.post(pollTask);
		}
	}

	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_main, container, false);

		prefs = getActivity().getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
		ListView listView = (ListView) root.findViewById(R.id.list);

		refreshLayout = (AutoLoadMoreLayout) root.findViewById(R.id.refresh_layout);
		// updateTimeKey is an instance field with an initializer, so it is already set when
		// onCreateView runs.
		refreshLayout.setLastUpdateTimeKey(updateTimeKey);
		refreshLayout.setPtrHandler(new MainPtrHandler(this));
		refreshLayout.setNoDataDrawable(null);

		// Must exist before onStart calls start.
		refreshScheduler = new RefreshScheduler();
		adapter = new MainAdapter(inflater);

		// 主页头
		headerView = inflater.inflate(R.layout.view_main_header, listView, false);
		headerView.setOnClickListener(this);
		ViewUtils.findView(headerView, R.id.day_earn_tips).setOnClickListener(this);
		ViewUtils.findView(headerView, R.id.sign).setOnClickListener(this);
		ViewUtils.findView(headerView, R.id.notice).setOnClickListener(this);
		listView.addHeaderView(headerView);
		// 尾
		listView.addFooterView(inflater.inflate(R.layout.view_main_footer, listView, false));
		// 列表头应用更新
		scheduleHeaderUpdate(headerView);

		listView.setAdapter(adapter);
		refreshData();
		AppConfig.getInstance(getActivity());
		if (TextUtils.isEmpty(AppConfig.getUserPhone())) {
			showEarnings(false, null);
		} else {
			// A user with no stored income sees "0.00".
			showEarnings(true, prefs.getString("SP_NEW_INCOME", "0.00"));
		}

		IntentFilter filter = new IntentFilter("ACTION_UPDATE_MAIN_DATA");
		filter.addAction("Constants.MSG_EXIT");
		filter.addAction("com.jinding.USERINFO_REFRESH_BCAST");
		// Registered on the activity, so onDestroyView must unregister it from the same activity.
		getActivity().registerReceiver(updateReceiver, filter);
		return root;
	}

	BroadcastReceiver updateReceiver = new MainUpdateReceiver(this);
	private final String updateTimeKey = "FragmentMainUpdate";

	final void showEarnings(boolean earnings, String val) {
		View loginView = ViewUtils.findView(headerView, R.id.login);
		View dayEarnView = ViewUtils.findView(headerView, R.id.day_earn);
		if (earnings) {
			loginView.setVisibility(View.GONE);
			dayEarnView.setVisibility(View.VISIBLE);
			TextView dayEarn = ViewUtils.findView(headerView, R.id.day_earn_val);
			try {
				// The value is parsed, fixed to two decimals, then passed to formatAmount, so
				// "12.5" becomes "12.50" before formatting. A null or unparsable value throws
				// inside the try and is shown as given.
				dayEarn.setText(AppUtils.formatAmount(new DecimalFormat("0.00").format(Float.valueOf(val)), 0));
			} catch (Exception e) {
				dayEarn.setText(val);
			}
		} else {
			loginView.setVisibility(View.VISIBLE);
			dayEarnView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logged-out users go to login; otherwise TodayEarnActivity opens with the saved income,
		// defaulting to "0.00".
		case R.id.main_header:
			AppConfig.getInstance(getActivity());
			if (TextUtils.isEmpty(AppConfig.getUserPhone())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(TodayEarnActivity.createIntent(getActivity(),
						prefs.getString("SP_NEW_INCOME", "0.00")));
			}
			break;
		case R.id.sign:
			startActivity(new Intent(getActivity(), SignInActivity.class));
			break;
		case R.id.day_earn_tips:
			new PopTextDialog.Builder(getActivity()).setTitle(R.string.dialog_title)
					.setMessage(R.string.day_earn_tips)
					.setPositiveButton("确定", new DayEarnTipsClickListener(this))
					.create().show();
			break;
		case R.id.notice:
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(new Intent(getActivity(), NoticeListActivity.class));
			break;
		}
	}

	private void scheduleHeaderUpdate(View header) {
		// Posted to the header, so HeaderUpdateTask runs on a later UI loop pass, after the list
		// has attached the header.
		header.post(new HeaderUpdateTask(this, header));
	}

	@Override
	public final void setUserVisible(boolean isVisibleToUser) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// refreshScheduler is created in onCreateView, which always runs before onStart.
		refreshScheduler.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		refreshScheduler.reset();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			getActivity().unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			Log.e("FragmentMain", "unregisterReceiver failed", e);
		}
		// After release the old scheduler's handler is null; a later view gets a fresh
		// RefreshScheduler from onCreateView.
		refreshScheduler.release();
	}

	final void refreshData() {
		AppConfig.getInstance(getActivity());
		if (TextUtils.isEmpty(AppConfig.getUserPhone())) {
			showEarnings(false, null);
		} else {
			showEarnings(true, prefs.getString("SP_NEW_INCOME", "0.00"));
		}
		// Rows come from the cached PromoStore list, so the list shows stored data before any
		// network sync finishes.
		adapter.updateData(PromoStore.getInstance(getActivity()).getList(), false);
	}

	/**
	 * 启动首页请求线程，已在运行时不重复启动
	 */
	public final void startSyncThread() {
		// The request starts only when no start request is updating; otherwise the call is just
		// logged.
		if (!StartRequest.isUpdating()) {
			// The new Handler is bound to the calling thread, which must have a Looper.
			new StartRequest(getActivity(), new Handler()).start();
		} else {
			Log.e("FragmentMain", "DoStartThread is Running !");
		}
	}
}
