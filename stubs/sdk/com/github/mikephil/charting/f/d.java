// Stand-in for MPAndroidChart's OnChartValueSelectedListener
// (com.github.mikephil.charting.listener.OnChartValueSelectedListener). The app implements it
// without overriding anything, so both calls do nothing unless overridden.
package com.github.mikephil.charting.f;

import com.github.mikephil.charting.d.o;

public interface d {

    /** onValueSelected: a tap highlighted the entry. */
    default void a(o entry, int dataSetIndex, com.github.mikephil.charting.h.d highlight) {
    }

    /** onNothingSelected: a tap outside the slices cleared the highlight. */
    default void a() {
    }
}
