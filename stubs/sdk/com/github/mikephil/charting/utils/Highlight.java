// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.utils.Highlight): which slice
// of which data set is highlighted.
package com.github.mikephil.charting.utils;

public class Highlight {

    public final int xIndex;
    public final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
