/*
 * Binds home-screen rows of MainData. Each row gets a height of 440/768 of the screen width and a
 * background taken from a color string, from an image URL, or from a three-color palette. It also
 * shows tag, title and description, plus a countdown for snap-up items (type "0"). The countdown
 * uses server time, estimated as local time minus a delta stored in default preferences.
 * updateData also scans every item to record whether any snap-up exists and whether all have
 * ended, which the two getters expose. Row clicks are routed through ItemClickListener, and one
 * GMT calendar field is reused by every countdown.
 */
package com.jalrovex.adapter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.data.MainData;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 主界面列表数据适配器
 *
 */
public final class MainAdapter extends BaseDataAdapter<MainData> {
	/** 是否有抢购的产品 */
	private boolean hasSnapUp = false;
	/** 是否所有的抢购产品都已结束 */
	private boolean snapUpEnded = false;
	
    /** 列表数据项高度 */
    private int itemHeight;
    /**
     * Fallback backgrounds chosen by position % 3, used when a row has no background and as the
     * placeholder and failure image when a background URL loads.
     */
    private Drawable[] bgColors = new Drawable[] { 
            new ColorDrawable(0xff45b0e8), 
            new ColorDrawable(0xffedd322), 
            new ColorDrawable(0xffff7d59) };
    /** 用于计算抢购倒计时时间 */
    Calendar calendar = Calendar.getInstance();

    /** 主页数据适配器构造函数 */
    public MainAdapter(LayoutInflater inflater) {
        super(inflater);
        // The countdown length in milliseconds is fed into this calendar as if it were a
        // timestamp; reading it in GMT makes MINUTE and SECOND equal those of the plain
        // duration.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Replaces or appends the data, then recomputes both snap-up flags over the whole resulting
     * list, not just the new items.
     */
    @Override
    public final void updateData(List<MainData> mainDatas, 
            boolean append) {
        // Must run first so getAllDatas below already holds the new or appended items.
        super.updateData(mainDatas, append);
        
        long localTime = new Date().getTime();
        // 获取服务器与本地的时间差，没取到则按0处理
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Long.MAX_VALUE marks a delta that was never stored, and it is then treated as zero.
        long timeDelta = sp.getLong("SP_SERVER_TIME_DELTA", Long.MAX_VALUE);
        if(timeDelta == Long.MAX_VALUE){
        	timeDelta = 0l;
        }
        // Estimated server time; for example a local time of 10,000 ms with a delta of 2,000 gives
        // 8,000.
        long timeMillis = localTime - timeDelta;
        
        List<MainData> datas = getAllDatas();
        // Starts true, so a list with no snap-up items reports snapUpEnded true together with
        // hasSnapUp false.
        boolean snapUpEnd = true;
        hasSnapUp = false;
        for (MainData data : datas) {
        	if( "0".equals(data.getType()) ){
        		hasSnapUp = true;
        		// 结束后1分钟内仍视为未结束
        		if(timeMillis < data.getSaleEndTime() + 60 * 1000) {
        			// With the one-minute grace, an end time of 100,000 ms and a current time of
        			// 150,000 ms still counts as running, because 150,000 < 160,000.
        			snapUpEnd = false;
        		}
        	}
        }
        snapUpEnded = snapUpEnd;
    }
    
    public boolean getHasSnapUp(){
    	return hasSnapUp;
    }
    
    public boolean getSnapUpEnded(){
    	return snapUpEnded;
    }

    /**
     * 按 440:768 的比例计算列表项高度，并刷新列表
     * 
     * @param refWidth 参考宽度
     * @return 列表项高度
     */
    public int computeItemHeight(int refWidth) {
        // The product is taken in int before the float division; a width of 1080 gives 1080 * 440
        // / 768 = 618.75, cast down to 618.
        itemHeight = (int) (refWidth * 440 / 768.0F);
        // 提醒刷新列表
        notifyDataSetChanged();
        return itemHeight;
    }

    /**
     * 获取具体的View
     * 
     * @param position 在列表中当前的位置
     * @param convertView 上次复用的View/为空
     * @param parent 父ViewGroup
     */
    @Override
    public final View getView(final int position, View convertView, 
            ViewGroup parent) {
        
        if (convertView == null) {
            // 重用的视图为空，重新加载视图
            convertView = getInflater().inflate(R.layout.list_main, parent, false);
            // 计算列表图片高度
            if (itemHeight == 0) {
                // Only on the first inflation while no height is set; computeItemHeight also calls
                // notifyDataSetChanged, so the list redraws with the new height.
                computeItemHeight(getContext().getResources().getDisplayMetrics().widthPixels);
            }
        }
        // Runs on every bind, recycled views included, so a later computeItemHeight call reaches
        // rows that were inflated earlier.
        applyItemHeight(convertView);

        MainData mainData = getAllDatas().get(position); // 当前项数据
        TextView tag = ViewUtils.findView(convertView, R.id.tag); // 类型标签
        View content = ViewUtils.findView(convertView, R.id.content); // 内容
        TextView title = ViewUtils.findView(convertView, R.id.title); // 标题
        TextView desc = ViewUtils.findView(convertView, R.id.desc); // 详情
        View countDown = ViewUtils.findView(convertView, R.id.countDown); // 倒计时
        setItemBackground(convertView, mainData.getBackground(), position); // 背景图片
        if (!TextUtils.isEmpty(mainData.getTag())) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(mainData.getTag());
        } else {
            tag.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mainData.getTitle())) { // 有标题时显示标题
            content.setVisibility(View.VISIBLE);
            title.setText(mainData.getTitle());
        } else { // 无标题时隐藏内容
            content.setVisibility(View.GONE);
        }
        // setAlign reads the content visibility, so it runs once this row's visibility is set.
        setAlign(content, mainData.getAlign()); // 对齐方式
        String type = mainData.getType();
        // Only type "0" shows the countdown, and updateCountDown may still swap it for the ended
        // text in desc.
        if ("0".equals(type)) {
            countDown.setVisibility(View.VISIBLE);
            desc.setVisibility(View.GONE);
            updateCountDown(convertView, mainData);
        } else {
            countDown.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mainData.getDesc())) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(mainData.getDesc());
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        // 处理列表项点击
        convertView.setOnClickListener(new ItemClickListener(this, position));
        return convertView;
    }

    /** 设置列表项背景色 */
    private void setItemBackground(View convertView, String bgImage,
            final int position) {
        // An empty background picks the palette color by position, so rows cycle through the three
        // colors.
        if (TextUtils.isEmpty(bgImage)) {
            convertView.setBackgroundDrawable(bgColors[position
                    % bgColors.length]);
        } else {
            try {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read as
                // a color, and that sends the value to the image-loading branch.
                convertView.setBackgroundColor(Color.parseColor(bgImage));
            } catch (IllegalArgumentException e) {
                // 颜色格式出错时,尝试直接加载URL
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(bgColors[position % bgColors.length])
                        .showImageOnFail(bgColors[position % bgColors.length]).cacheInMemory(true).cacheOnDisk(true)
                        .build();
                // The palette color is shown while the image loads and again if it fails;
                // BackgroundImageTarget receives the adapter and the row view.
                ImageLoader.getInstance().displayImage(resolveImageUrl(bgImage),
                        new BackgroundImageTarget(this, convertView),
                        options);
            }
        }
    }

    /**
     * 解析图片的URL，相对路径前拼接域名，null 返回空字符串
     */
    private String resolveImageUrl(String bgImage) {
        // Only reachable with text from setItemBackground, which checks for empty first, but a
        // null still yields an empty string here.
        if (bgImage == null) {
            return "";
        } else if (bgImage.startsWith("http://")
                || bgImage.startsWith("https://")) {
            return bgImage;
        } else {
        	// Called for its effect before the static getDomain, which is read without a context.
        	AppConfig.getInstance(getContext());
        	String domain = AppConfig.getDomain();
            // Plain concatenation adds no separator, so the domain and the relative path must
            // supply the slash between them.
            return domain + bgImage;
        }
    }

    /**
     * 更新抢购项的倒计时数字，只有抢购有倒计时
     * 
     * @param convertView 倒计时项
     * @param mainData 当前项的数据
     */
    private void updateCountDown(View convertView, MainData mainData) {
        TextView countDownDesc = ViewUtils.findView(convertView,
                R.id.countDownDesc);// 倒计时描述
        TextView hour = ViewUtils.findView(convertView, R.id.hour); // 时
        TextView minute = ViewUtils.findView(convertView, R.id.minute);// 分
        TextView second = ViewUtils.findView(convertView, R.id.second);// 秒
        long countDownTime;
        long localTime = new Date().getTime();
        long timeDelta = PreferenceManager.getDefaultSharedPreferences(
                    getContext()).getLong("SP_SERVER_TIME_DELTA",
                            Long.MAX_VALUE);
        if (timeDelta == Long.MAX_VALUE) {
            Log.e("MainAdapter", "parse server time error!");
            timeDelta = 0l;
        }
        long timeMillis = localTime - timeDelta;

        // Three phases: before the start it counts down to the start, before the end it counts
        // down to the end, and after that it shows the ended text. For example, a start of
        // 1,000,000 ms and a time of 400,000 ms give 600,000 ms, which shows as 0 h 10 min 0 s.
        if (timeMillis < mainData.getSaleStartTime()) { // 开始抢购时间
            countDownTime = mainData.getSaleStartTime() - timeMillis;
            countDownDesc.setText("距抢购开始：");
        } else if (timeMillis < mainData.getSaleEndTime()) { // 结束抢购时间
            countDownTime = mainData.getSaleEndTime() - timeMillis;
            countDownDesc.setText("距抢购结束：");
        } else {
            // A negative value skips the digit update below, so the hidden countdown keeps its old
            // numbers.
            countDownTime = -1;
            // 切换倒计时和描述的显示
            TextView desc = ViewUtils.findView(convertView, R.id.desc);
            View countDown = ViewUtils.findView(convertView, R.id.countDown);
            desc.setText("抢购已结束");
            countDown.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
        }

        // 设置倒计时时分秒
        if (countDownTime >= 0) {
            // A countdown of 91,800,000 ms (25.5 hours) reads in GMT as minute 30 and second 0,
            // while the hour line shows 25.
            calendar.setTimeInMillis(countDownTime);
            // Whole hours, not HOUR_OF_DAY, which wraps at 24: a countdown of 25 hours shows 25.
            hour.setText(String.valueOf(countDownTime / (3600 * 1000)));
            minute.setText(String.valueOf(calendar.get(Calendar.MINUTE)));
            second.setText(String.valueOf(calendar.get(Calendar.SECOND)));
        }
    }

    /** 应用列表项高度 */
    private void applyItemHeight(View convertView) {
        // Skips the layout update when the measured height already matches.
        if (convertView.getHeight() == itemHeight) {
            return;
        }

        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        // A view without layout params is left at its inflated height.
        if (lp != null) {
            lp.height = itemHeight;
            convertView.setLayoutParams(lp);
        }
    }

    /** 设置内容对齐方式 */
    private static void setAlign(final View content, String align) {
        // Hidden content keeps whatever rules it had.
        if (content.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content
                    .getLayoutParams();
            if ("bottom".equals(align)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // A value of 0 clears a rule. Both branches set all three rules because a recycled
                // view may still carry the other alignment.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }
            content.setLayoutParams(lp);
        }
    }
}
