// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of a chart and their common value range.
 */
public class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;

    @SafeVarargs
    public ChartData(T... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<>() : dataSets;
        notifyDataChanged();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /**
     * Adds a set and widens the range by it; a null set is ignored.
     */
    public void addDataSet(T dataSet) {
        if (dataSet == null) {
            return;
        }
        calcMinMax(dataSet);
        mDataSets.add(dataSet);
    }

    public void notifyDataChanged() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set != null) {
                set.notifyDataSetChanged();
                calcMinMax(set);
            }
        }
    }

    protected void calcMinMax(T dataSet) {
        if (dataSet.getEntryCount() == 0) {
            return;
        }
        mYMax = Math.max(mYMax, dataSet.getYMax());
        mYMin = Math.min(mYMin, dataSet.getYMin());
    }

    public float getYMax() {
        return mYMax;
    }

    public float getYMin() {
        return mYMin;
    }

    /**
     * The entry count of the largest set.
     */
    public int getMaxEntryCount() {
        int max = 0;
        for (T set : mDataSets) {
            if (set != null) {
                max = Math.max(max, set.getEntryCount());
            }
        }
        return max;
    }
}
