// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a plain stand-in of the renderer.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** Keeps the legend settings; draws nothing. */
public class Legend {
    /**
     * Only some of the library's positions and forms exist here, and both start null rather than
     * the library's BELOW_CHART_LEFT and SQUARE.
     */
    public enum LegendPosition { ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT }
    public enum LegendForm { LINE }

    private boolean mEnabled = true;
    private LegendPosition mPosition;
    private LegendForm mForm;
    private float mTextSize;
    private int mTextColor;
    private Typeface mTypeface;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setPosition(LegendPosition position) { mPosition = position; }
    public LegendPosition getPosition() { return mPosition; }
    public void setForm(LegendForm form) { mForm = form; }
    public LegendForm getForm() { return mForm; }
    public void setTextSize(float size) { mTextSize = size; }
    public float getTextSize() { return mTextSize; }
    public void setTextColor(int color) { mTextColor = color; }
    public int getTextColor() { return mTextColor; }
    public void setTypeface(Typeface typeface) { mTypeface = typeface; }
    public Typeface getTypeface() { return mTypeface; }
}
