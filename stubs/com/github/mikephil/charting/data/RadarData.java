// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData extends ChartData<RadarDataSet> {

    public RadarData(RadarDataSet... dataSets) {
        super(dataSets);
    }

    public RadarData(List<RadarDataSet> dataSets) {
        super(dataSets);
    }
}
