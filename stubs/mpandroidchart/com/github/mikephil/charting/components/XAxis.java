// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a plain stand-in of the renderer.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM exists here, and the position starts null rather than the library's TOP.
     */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition;
    private boolean mDrawLabels = true;
    private int mSpaceBetweenLabels;
    private int mLabelsToSkip;

    public void setPosition(XAxisPosition position) { mPosition = position; }
    public XAxisPosition getPosition() { return mPosition; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setSpaceBetweenLabels(int characters) { mSpaceBetweenLabels = characters; }
    public int getSpaceBetweenLabels() { return mSpaceBetweenLabels; }
    public void setLabelsToSkip(int count) { mLabelsToSkip = count; }
    public int getLabelsToSkip() { return mLabelsToSkip; }
}
