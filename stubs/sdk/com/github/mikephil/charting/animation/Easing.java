// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation.Easing).
package com.github.mikephil.charting.animation;

public final class Easing {

    /** Easing options of a chart animation. */
    public enum EasingOption {
        /**
         * MPAndroidChart offers many more easing options, such as Linear and EaseInQuad; this stub
         * has only this one.
         */
        EaseInOutQuad
    }

    private Easing() {
    }
}
