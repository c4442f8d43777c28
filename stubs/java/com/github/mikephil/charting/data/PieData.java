// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no reachable registry
// serves: only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * The data of a pie chart: a single data set.
 */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Sum of all slice values; negative values count as zero, as they get no slice.
     */
    public float getYValueSum() {
        float sum = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            // Unlike MPAndroidChart, which adds negative values as they are.
            sum += Math.max(0f, dataSet.getEntryForIndex(i).getValue());
        }
        return sum;
    }
}
