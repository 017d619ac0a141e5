/*
 * Footer view that shows a progress indicator and a status label under a ListView during paged
 * loading. The owning container calls resetState, onLoading, onLoadFinish and onLoadError, and
 * gives it the list through setListView. Showing or hiding works by adding the footer to the list
 * or removing it, not by changing its own visibility.
 */
package com.jalrovex.ui.loadMore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.data.PageData;
import com.jalrovex.financemaster.R;
import com.jalrovex.ui.LoadingDrawable;
import com.jalrovex.ui.LoadingProgress;

public class LoadMoreFooter extends FrameLayout implements LoadMoreUIHandler {
	private static final boolean DEBUG = true;
	private static final String TAG = "LoadMoreFooter";
	private ListView mListView;
    private LoadingProgress mLoading;
    private TextView mDesc;

    public LoadMoreFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching to this view, then added explicitly so the inflated root
        // becomes the only child.
        View content = inflater.inflate(R.layout.load_more_footer, this, false);

        mLoading = (LoadingProgress) content.findViewById(R.id.load_more_footer_progress);
        mLoading.setIndeterminateDrawable(new LoadingDrawable(mLoading, false));
        mDesc = (TextView) content.findViewById(R.id.load_more_footer_desc);

        addView(content);
    }
    
	@Override
	public void resetState(PageData params) {
		// Shown only when there are records and more than one page; for example, 5 records on 1
		// page keep it hidden.
		if (params!=null && params.getTotalRecords()!=0 && params.getTotalPages()>1) {
            setVisibility(View.VISIBLE);
		}else {
			setVisibility(View.GONE); 
		}
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		mLoading.setVisibility(View.VISIBLE);
        // The spinner and label change here, but visibility does not, so a hidden footer stays
        // hidden.
        mDesc.setText("\u52a0\u8f7d\u4e2d...");
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, PageData params) {
		if (params!=null && params.getTotalRecords()!=0 && params.getTotalPages()>1) {
	        setVisibility(View.VISIBLE);
	        mLoading.setVisibility(View.GONE);
	        
	        // Example: page 2 of 3 shows the first label, and page 3 of 3 shows the second.
	        if(params.getCurrentPage() < params.getTotalPages()){
	            mDesc.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
	        }else{
	            mDesc.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
	        }
		}else {
			setVisibility(View.GONE); 
		}
	}

	@Override
	public void onLoadError(LoadMoreContainer container, int errorCode,
			String errorMessage) {
		setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        // The error code is appended to a fixed label so it appears on screen.
        mDesc.setText("\u52a0\u8f7d\u5931\u8d25 code="+errorCode);
	}
	@Override
	public void setVisibility(int visibility) {
		// Before setListView is called, no list is set and nothing changes.
		if (mListView!=null) {
			// Removing first and then re-adding for VISIBLE keeps at most one copy of this footer
			// in the list. Any other value leaves it removed.
			mListView.removeFooterView(this);
			if (visibility == View.VISIBLE) {
				mListView.addFooterView(this);
			}
		}
	}
	@Override
	public void setListView(ListView listView) {
		mListView = listView;
	}
	
}
