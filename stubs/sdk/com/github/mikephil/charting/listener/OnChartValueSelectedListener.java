// Stand-in for MPAndroidChart's OnChartValueSelectedListener
// (com.github.mikephil.charting.listener.OnChartValueSelectedListener). The app implements it
// without overriding anything, so both calls do nothing unless overridden.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

/**
 * Both calls have empty defaults here, unlike MPAndroidChart's interface, which makes an
 * implementer write both.
 */
public interface OnChartValueSelectedListener {

    /** A tap highlighted the entry. */
    default void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    /** A tap outside the slices cleared the highlight. */
    default void onNothingSelected() {
    }
}
