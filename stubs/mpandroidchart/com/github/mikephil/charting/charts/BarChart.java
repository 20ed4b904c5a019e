// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a plain stand-in of the renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null until setData. */
    public BarData getBarData() { return getData(); }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }

    /**
     * Does nothing here, unlike MPAndroidChart, which animates the bars' Y values over the
     * duration with this easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }
}
