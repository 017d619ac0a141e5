// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data.PieData): the slice names
// and the data set, with how their values are written.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.h.e;

import java.util.List;

public class s {

    public final List<String> xVals;
    public final t dataSet;
    public e valueFormatter;
    public boolean drawValues = true;
    public int valueTextColor = 0xFF000000;

    public s(List<String> xVals, t dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    /** setValueFormatter. */
    public void a(e formatter) {
        valueFormatter = formatter;
    }

    /** setValueTextColor: white. */
    public void o() {
        valueTextColor = 0xFFFFFFFF;
    }

    /** setDrawValues(false): no value is written on the slices. */
    public void n() {
        drawValues = false;
    }
}
