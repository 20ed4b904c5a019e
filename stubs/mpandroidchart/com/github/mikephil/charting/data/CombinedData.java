// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a plain stand-in of the renderer.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Shares its x labels with the line data set into it. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private LineData mLineData;

    public CombinedData(List<String> xVals) {
        super(xVals, new ArrayList<DataSet<? extends Entry>>());
    }

    public void setData(LineData data) {
        mLineData = data;
        getDataSets().addAll(data.getDataSets());
    }

    public LineData getLineData() { return mLineData; }
}
