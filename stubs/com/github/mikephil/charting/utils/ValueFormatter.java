// Stand-in for MPAndroidChart's ValueFormatter (the library is not served by Maven Central): turns a drawn value into text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
