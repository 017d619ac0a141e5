// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation.Easing), under the
// short names the app calls (com.github.mikephil.charting.a.b).
package com.github.mikephil.charting.a;

public final class b {

    /** Easing options of a chart animation; a: ease in and out. */
    public enum b_2 {
        a
    }

    private b() {
    }
}
