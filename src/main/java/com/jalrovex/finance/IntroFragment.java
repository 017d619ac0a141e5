/*
 * Onboarding pager with one dot per page, a start button, and a background that blends between
 * page colours as the user swipes. IntroPageChangeListener gets the dot layout and the start
 * button so it can update them when the page changes. BeginClickListener handles the button, and
 * ColorTransformer repaints the pager background while it scrolls. setClickListener stores a
 * listener supplied by the host.
 */
package com.jalrovex.finance;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.adapter.IntroPagerAdapter;
import com.jalrovex.financemaster.R;
import com.jalrovex.util.AppUtils;

public class IntroFragment extends Fragment {

    private ViewPager pager;

    private IntroPagerAdapter pageAdapter;
    View.OnClickListener clickListener;
    

    /**
     * One background colour per page index; ColorTransformer reads it using the current item as
     * the index.
     */
    private int[] pageBackgroundColors = {0xFFF98811, 0xFFFEB724};

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);

        pager = (ViewPager) view.findViewById(R.id.gallery);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.bottom_dot);
        TextView begin = (TextView) view.findViewById(R.id.intro_begin);
        begin.setOnClickListener(new BeginClickListener(this));

        pageAdapter = new IntroPagerAdapter(inflater);
        pager.setAdapter(pageAdapter);

        pager.setPageTransformer(true, new ColorTransformer());

        pager.setOnPageChangeListener(new IntroPageChangeListener(this, layout, begin));
        // 20 dp converted to pixels, used as both width and height of each dot.
        int size = AppUtils.dpToPx(getActivity(), 20.0F);

        // One dot per adapter page; the first starts selected to match the pager's first item.
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            ImageView guide = new ImageView(getActivity());
            guide.setScaleType(ImageView.ScaleType.CENTER);
            if (i == 0) {
                guide.setImageResource(R.drawable.intro_guide_selected);
            } else {
                guide.setImageResource(R.drawable.intro_guide_normal);
            }

            layout.addView(guide, size, size);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private final class ColorTransformer implements ViewPager.PageTransformer {

        @Override
        public final void transformPage(View page, float position) {
            // Only the page whose view id equals the current item index repaints the background,
            // so the colour is set once per scroll step rather than once per visible page.
            final int currentItem = pager.getCurrentItem();
            if (page.getId() != currentItem) {
                return;
            }
            int first = pageBackgroundColors[currentItem];

            if (position == 0) {
                pager.setBackgroundColor(first);
            } else {
                int second;
                // A positive position means the current page is moving right and the previous page
                // is coming in; a negative one brings in the next page. The clamp keeps that
                // neighbour index inside the adapter on the first and last pages.
                if (position > 0) {
                    second = currentItem - 1;
                } else {
                    second = currentItem + 1;
                }

                second = Math.max(0, Math.min(second, pageAdapter.getCount() - 1));
                second = pageBackgroundColors[second];
                int r = blendColor(Color.red(first), Color.red(second), position);
                int g = blendColor(Color.green(first), Color.green(second), position);
                int b = blendColor(Color.blue(first), Color.blue(second), position);
                pager.setBackgroundColor(Color.argb(0xFF, r, g, b));
            }
        }

        /**
         * Linear blend by the absolute offset. For example, reds 249 and 254 at position -0.5 give
         * 249 + 5 × 0.5 = 251.5, which the int cast cuts to 251.
         */
        private int blendColor(int color1, int color2, float ratio) {
            return (int) (color1 + (color2 - color1) * Math.abs(ratio));
        }
    }
}
