/*
 * Wraps a pull-to-refresh frame around a ListView and adds paged "load more" behaviour, plus an
 * image drawn while the list has no rows. When a ListView child is added, a footer is attached and
 * a scroll listener asks the LoadMoreHandler for the next page once the list comes to rest on its
 * last row. Callers report results through refreshComplete, loadMoreFinish or loadMoreError. The
 * stored PageData and the loading flag decide whether another request may start, and each result
 * is passed on to the LoadMoreUIHandler so the footer can update.
 */
package com.jalrovex.ui.loadMore;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class AutoLoadMoreLayout extends PtrClassicFrameLayout implements LoadMoreContainer {
	
    /**
     * Read from the layout attributes, defaulting to true; while false, tryLoadMore starts no
     * request, whether from scrolling or from a footer click.
     */
    private boolean mAutoLoadMore = true;
    /**
     * Only checked in addView, so it must be set before the ListView child is added to have any
     * effect.
     */
    private boolean mHasLoadMore = true;
    
    private View mFooterView;
    private ListView mListView;
    /**
     * Paging state from the last result; tryLoadMore does nothing while it is null.
     */
    private PageData mRecordCount;
    
    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private boolean mIsLoading = false;
    boolean mIsLoadError = false;
    AbsListView.OnScrollListener mOnScrollListener;
    
    
    
    /**
     * 支持显示当没有数据的时候显示 drawable
     */
    private Drawable noDataDrawable;
    //是否刷新过了（已第一次刷新完成）
    private boolean mHasRefreshData;
    

    public AutoLoadMoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AutoLoadMoreLayout, 0, 0);
        if (arr != null) {
            mAutoLoadMore = arr.getBoolean(R.styleable.AutoLoadMoreLayout_autoLoadMore, true);
            mHasLoadMore = arr.getBoolean(R.styleable.AutoLoadMoreLayout_hasLoadMore, true);
            arr.recycle();
        }
        // Default empty-data image; it can be replaced later through setNoDataDrawable.
        noDataDrawable = context.getResources().getDrawable(R.drawable.emptydata);
        // A ViewGroup skips onDraw by default, so without this call the empty-data image would
        // never be drawn.
        setWillNotDraw(false);
    }

    public AutoLoadMoreLayout(Context context) {
        this(context, null, 0);
    }

    public AutoLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void autoRefresh(boolean atOnce, int duration) {
        // Before any page data exists, resetState(null) hides the footer, so it stays hidden
        // during the first refresh.
        if (null==mRecordCount&&mLoadMoreUIHandler!=null) {
        	mLoadMoreUIHandler.resetState(null);
		}
    	super.autoRefresh(atOnce, duration);
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The footer is created and the scroll listener installed only for a ListView child, and
        // only when paging is enabled.
        if (child instanceof ListView && mHasLoadMore) {
            mListView = (ListView) child;
            if (mFooterView == null) {
                LoadMoreFooter footer = new LoadMoreFooter(getContext());
                footer.setVisibility(View.GONE);
                mFooterView = footer;
                mLoadMoreUIHandler = footer;
            }
            // mListView is already set at this point, so setLoadMoreView takes its attach path
            // rather than only storing the view.
            setLoadMoreView(mFooterView, mLoadMoreUIHandler);
            initListView(mListView);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setNoDataDrawableBounds(w, h);
    }
    
    private void setNoDataDrawableBounds(int w, int h) {
    	// 支持显示当没有数据的时候显示 drawable
        if (noDataDrawable != null && w != 0 && h != 0) {
        	
        	// Each side is clamped to the view size, then the image is centred; the top padding is
        	// added to both vertical edges. Example: w=400, h=600, image 200x100, padding 40 gives
        	// bounds (100, 270, 300, 370).
        	int intrinsicWidth = noDataDrawable.getIntrinsicWidth() > w? w: noDataDrawable.getIntrinsicWidth();
    		int intrinsicHeight = noDataDrawable.getIntrinsicHeight() > h? h: noDataDrawable.getIntrinsicHeight();
        	
        	noDataDrawable.setBounds((w-intrinsicWidth)/2, (h-intrinsicHeight+getPaddingTop())/2, (w+intrinsicWidth)/2, (h+intrinsicHeight+getPaddingTop())/2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHasRefreshData && noDataDrawable!=null&&mListView!=null&&getHeaderView()!=null&&mListView.getAdapter()!=null) {
			//为空，需要显示drawable，header慢慢显示过程，图片alpha慢慢消失
			int count = mListView.getAdapter().getCount()-mListView.getHeaderViewsCount()-mListView.getFooterViewsCount();
			if (count == 0) {
				final int offset = getOffsetToKeepHeaderWhileLoading();
				
				// Fades the image as the list moves down to the header offset. Example: offset 100
				// and list top 50 give (1-0.5)*255, which is 127. Top 0 gives 255, and a top past
				// the offset goes negative and is clamped to 0.
				int value = (int) ((1-mListView.getTop()/Float.valueOf(offset))*0xff);
				
				int alpha =  Math.max(0, Math.min(0xff, value));
				noDataDrawable.setAlpha(alpha);
				
				noDataDrawable.draw(canvas);
			}
		}
	}
    /**
     * 结束刷新回调，主要用于设置分页参数
     *
     * @param params
     */
    public void refreshComplete(PageData params) {
    	mHasRefreshData = true;
        super.refreshComplete();
        // Stores the new page data and updates the footer in the same way a finished load-more
        // does.
        loadMoreFinish(params);
    }
    
    private void initListView(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The caller's listener, stored by setOnScrollListener, is called first so it
				// still receives every scroll event.
				if (mOnScrollListener != null) {
		            mOnScrollListener.onScrollStateChanged(view, scrollState);
		        }
				// getCount includes the footer, so this fires when the view comes to rest with its
				// last entry in view.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					tryLoadMore();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
		            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		        }
			}
		});
    }

    final void tryLoadMore() {
        if (mListView != null && mRecordCount != null && !mIsLoading) {
            // check allow auto load more
            if (!mAutoLoadMore) {
                return;
            }
            if(mRecordCount.getCurrentPage() < mRecordCount.getTotalPages()) {
                // The flag is set before the handler is called, so scroll or click events arriving
                // during the request do not start a second one.
                mIsLoading = true;
                mLoadMoreUIHandler.onLoading(this);

                mLoadMoreHandler.onLoadMore(mRecordCount);
            }
        }
    }

    private void setupLoadMoreState() {
        if (mLoadMoreUIHandler != null){
            mLoadMoreUIHandler.resetState(mRecordCount);
        }
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.mLoadMoreHandler = handler;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.mOnScrollListener = l;
    }

    @Override
    public void setLoadMoreView(View view, LoadMoreUIHandler handler) {
        // If no list exists yet, the view and handler are only stored; addView attaches them once
        // a ListView child arrives.
        if (mListView == null) {
            mFooterView = view;
            mLoadMoreUIHandler = handler;
            return;
        }
        /**
         * remove old footer view first
         */
        if (mFooterView != null) {
            // The previous footer is removed first so the list never holds two footers.
            mListView.removeFooterView(mFooterView);
        }

        mFooterView = view;
        mLoadMoreUIHandler = handler;
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        mListView.addFooterView(mFooterView);

        // The footer is reset to the current page data before it receives the list.
        mLoadMoreUIHandler.resetState(mRecordCount);
        mLoadMoreUIHandler.setListView(mListView);
    }

    @Override
    public PageData getRecordCount() {
        return mRecordCount;
    }

    @Override
    public void setRecordCount(PageData recordCount) {
        // Unlike loadMoreFinish, this neither clears the loading flags nor calls onLoadFinish; it
        // only resets the footer.
        mRecordCount = recordCount;
        setupLoadMoreState();
    }

    @Override
    public void loadMoreFinish(PageData recordCount) {
        mIsLoading = false;
        mIsLoadError = false;
        // Null page data is stored as given, which stops tryLoadMore until new data arrives.
        mRecordCount = recordCount;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, recordCount);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mIsLoading = false;
        // mRecordCount is kept, so a later scroll or footer click retries with the same page data.
        mIsLoadError = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    public void setLoadMoreState(int state,PageData data) {
        // Codes: 0 means loading, 1 means finished with the given data, 2 means error. Any other
        // value clears both flags and leaves the footer unchanged.
        mIsLoading = (state==0);
        mIsLoadError = (state==2);
        if (mLoadMoreUIHandler != null) {
            if(state==0){
            	
            	mLoadMoreUIHandler.onLoading(this);
            }else if(state==1){
            	mLoadMoreUIHandler.onLoadFinish(this, data);
            }else if(state==2){
            	mLoadMoreUIHandler.onLoadError(this, -1, "");
            }
        }
    }
    
    /**
     * 设置列表没有数据时候显示的内容
     * @param drawable
     */
    public void setNoDataDrawable(Drawable drawable) {
    	noDataDrawable = drawable;
    	if (noDataDrawable != null) {
    		 // If the view has not been laid out yet, its size is zero and nothing is set here;
    		 // onSizeChanged sets the bounds later.
    		 setNoDataDrawableBounds(getWidth(), getHeight());
		}
    	invalidate();
    }
    /**
     * 设置列表没有数据时候显示的内容
     * @param resId id=0或者id<0，表示清除drawable
     */
    public void setNoDataDrawable(int resId) {
		setNoDataDrawable(resId<=0?null:getContext().getResources().getDrawable(resId));
    }
}
