// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data.PieData): the slice names
// and the data set, with how their values are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.List;

public class PieData {

    public final List<String> xVals;
    public final PieDataSet dataSet;
    public PercentFormatter valueFormatter;
    public boolean drawValues = true;
    public int valueTextColor = 0xFF000000;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** false: no value is written on the slices. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
