// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data.Entry): one value of a
// data set at an x index.
package com.github.mikephil.charting.d;

public class o {

    public final float val;
    public final int xIndex;

    public o(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
