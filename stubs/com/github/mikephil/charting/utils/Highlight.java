// Stand-in for MPAndroidChart's Highlight (the library is not served by Maven Central): which entry of which data set is highlighted.
package com.github.mikephil.charting.utils;

public class Highlight {

    private final int xIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
