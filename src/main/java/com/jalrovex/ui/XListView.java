package com.jalrovex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh: pulling the top of the list down past the header's height and
 * letting go starts a refresh, which the listener runs and ends with stopRefresh(). Paging is done
 * by the screens with an XListViewFooter. With no rows the list can show a no-data image.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();
    }

    /**
     * Finger travel is divided by 1.8, so a 90 px drag opens the header 50 px.
     */
    private static final float PULL_RATIO = 1.8f;
    private static final long SCROLL_BACK_DURATION = 300;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private final LinearLayout mHeaderContent;
    private final TextView mHintView;
    private final TextView mTimeView;
    /**
     * The height to pull past to arm a refresh, and the height the header holds while refreshing.
     */
    private final int mHeaderHeight;
    private int mState = STATE_NORMAL;
    /**
     * -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    private ValueAnimator mHeaderAnimator;
    private IXListViewListener mListener;
    private Drawable mNoDataDrawable;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setTextColor(0xFF666666);
        mHeaderContent.addView(mHintView);
        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTimeView.setTextColor(0xFF999999);
        mTimeView.setVisibility(GONE);
        mHeaderContent.addView(mTimeView);

        LinearLayout header = new LinearLayout(context);
        // The content starts at height 0, so the header is hidden until pulled.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a header that cannot be selected.
        addHeaderView(header, null, false);
        setState(STATE_NORMAL);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mTimeView.setText("最后更新：" + time);
        // A null or empty time hides the line.
        mTimeView.setVisibility(TextUtils.isEmpty(time) ? GONE : VISIBLE);
    }

    /** Opens the header and runs a refresh as if the user had pulled the list. */
    public void HandleRefresh() {
        // Every call reports onRefresh, whatever the current state.
        setState(STATE_REFRESHING);
        scrollHeaderTo(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        // Does nothing unless refreshing, so it never collapses a header the user is still
        // pulling.
        if (mState == STATE_REFRESHING) {
            setState(STATE_NORMAL);
            scrollHeaderTo(0);
        }
    }

    /** Image drawn below the headers while the list has no rows; 0 removes it. */
    public void setNoDataImg(int resId) {
        // resId 0 or below removes the image.
        mNoDataDrawable = resId > 0 ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    private void setState(int state) {
        mState = state;
        if (state == STATE_REFRESHING) {
            mHintView.setText("正在刷新...");
        } else if (state == STATE_READY) {
            mHintView.setText("松开刷新数据");
        } else {
            mHintView.setText("下拉刷新");
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Clamped at 0, so pushing up never gives a negative height.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private void scrollHeaderTo(int height) {
        // Cancels any running animation so two of them do not fight over the height.
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // Starts from the current height; the 300 ms duration is the same for any distance.
        mHeaderAnimator = ValueAnimator.ofInt(getHeaderVisibleHeight(), height);
        mHeaderAnimator.setDuration(SCROLL_BACK_DURATION);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN seen starts tracking here, with a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Works only at the top of the list and when not refreshing; once the header is
                // open, moving up shrinks it.
                if (mState != STATE_REFRESHING && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / PULL_RATIO));
                    // Armed once the header is taller than 60dp.
                    setState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    // Keeps the list pinned at the top so the rows do not scroll along with the
                    // pull.
                    setSelection(0);
                }
                break;
            // UP, CANCEL and any other action end the gesture.
            default:
                mLastY = -1;
                if (mState == STATE_READY) {
                    // Releasing while armed starts a refresh, and the header settles at its full
                    // height.
                    HandleRefresh();
                } else if (mState != STATE_REFRESHING && getHeaderVisibleHeight() > 0) {
                    // Releasing short of the threshold slides the header closed.
                    scrollHeaderTo(0);
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // The image is drawn only when the adapter holds no rows other than headers and footers.
        if (mNoDataDrawable == null || adapter == null
                || adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0) {
            return;
        }
        // Placed below the last laid-out child, the headers or footers.
        View last = getChildAt(getChildCount() - 1);
        int top = last != null ? last.getBottom() : 0;
        // With no intrinsic size the image is a square a third of the list's width.
        int width = mNoDataDrawable.getIntrinsicWidth() > 0 ? mNoDataDrawable.getIntrinsicWidth() : getWidth() / 3;
        int height = mNoDataDrawable.getIntrinsicHeight() > 0 ? mNoDataDrawable.getIntrinsicHeight() : width;
        // Skipped entirely if it does not fit below the last child.
        if (height > getHeight() - top) {
            return;
        }
        int left = (getWidth() - width) / 2;
        // Centred in the space left below; with a 1000 px list, top 200 and a 300 px image,
        // drawTop is 450.
        int drawTop = top + (getHeight() - top - height) / 2;
        mNoDataDrawable.setBounds(left, drawTop, left + width, drawTop + height);
        mNoDataDrawable.draw(canvas);
    }
}
