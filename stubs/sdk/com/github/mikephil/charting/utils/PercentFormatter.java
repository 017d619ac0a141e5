// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.utils.PercentFormatter).
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /** The value written as a percentage, e.g. "12.5 %". */
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
