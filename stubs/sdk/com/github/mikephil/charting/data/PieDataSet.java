// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data.PieDataSet): the
// slices' values with their colours and the gap between slices.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public final List<Entry> entries;
    public final String label;
    public final List<Integer> colors = new ArrayList<Integer>();
    /** Gap between two slices, in degrees. */
    public float sliceSpace;
    /** How far out a highlighted slice is drawn, in dp. */
    public float selectionShift;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** How far out a highlighted slice stands, in dp. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    /** In degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    /** Slice i is drawn in colours.get(i % size). */
    public void setColors(List<Integer> colours) {
        colors.clear();
        colors.addAll(colours);
    }
}
