// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data.PieDataSet): the
// slices' values with their colours and the gap between slices.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

public class t {

    public final List<o> entries;
    public final String label;
    public final List<Integer> colors = new ArrayList<Integer>();
    /** Gap between two slices, in degrees. */
    public float sliceSpace;
    /** How far out a highlighted slice is drawn, in dp. */
    public float selectionShift;

    public t(List<o> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** setSelectionShift: a highlighted slice stands out by 5 dp. */
    public void a() {
        selectionShift = 5f;
    }

    /** setSliceSpace, in degrees. */
    public void a(float degrees) {
        sliceSpace = degrees;
    }

    /** setColors: slice i is drawn in colours.get(i % size). */
    public void a(List<Integer> colours) {
        colors.clear();
        colors.addAll(colours);
    }
}
