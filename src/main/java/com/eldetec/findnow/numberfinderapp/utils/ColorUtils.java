/*
 * Colour helpers that pick a random entry from one of two fixed lists of colour resource ids,
 * lighten an ARGB colour toward white, and classify a colour as dark or light by its relative
 * luminance. The random pickers return resource ids, not colour values, so callers resolve them
 * through Resources before drawing. lighten and isDarkColor take ARGB ints.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.graphics.Color;

import com.eldetec.findnow.numberfinderapp.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorUtils {

    private static List<Integer> materialColors = Arrays.asList(

                R.color.mat_col1,
                R.color.mat_col2,
                R.color.mat_col3,
                R.color.mat_col4,
                R.color.mat_col5,
                R.color.mat_col6,
                R.color.mat_col7,
                R.color.mat_col8,
                R.color.mat_col9,
                R.color.mat_col10,
                R.color.mat_col11
    );

    /**
     * Holds the same first 11 ids as materialColors, followed by four more.
     */
    private static List<Integer> extendedMaterialColors = Arrays.asList(

            R.color.mat_col1,
            R.color.mat_col2,
            R.color.mat_col3,
            R.color.mat_col4,
            R.color.mat_col5,
            R.color.mat_col6,
            R.color.mat_col7,
            R.color.mat_col8,
            R.color.mat_col9,
            R.color.mat_col10,
            R.color.mat_col11,
            R.color.mat_col12,
            R.color.mat_col13,
            R.color.mat_col14,
            R.color.mat_col15
    );

    // 0 to 1
    public static int lighten(int color, float amount) {
        int alpha = Color.alpha(color);
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);

        // Each channel moves linearly toward 255 by amount, while alpha is kept. For example, red
        // 100 with amount 0.5 gives 100*0.5/255 + 0.5 ≈ 0.696, times 255 ≈ 177.5, which the cast
        // cuts to 177. An amount of 0 keeps the colour and 1 gives white.
        r = r* (1-amount)/255 + amount;
        g = g* (1-amount)/255 + amount;
        b = b* (1-amount)/255 + amount;

        float newRed = r * 255;
        float newGreen = g * 255;
        float newBlue = b * 255;

        return Color.argb(alpha, (int) newRed, (int) newGreen, (int) newBlue);


    }

    /**
     * A new Random on each call picks uniformly among the 11 ids.
     */
    public static int randomMaterialColor(){
            Random rand = new Random();
            int index = rand.nextInt(materialColors.size());
            return materialColors.get(index);
    }
    /**
     * Linearizes each sRGB channel and weights them into relative luminance. Returns 1 for dark
     * (luminance at most 0.179) and 0 for light; for example white has luminance 1 and gives 0,
     * and black has 0 and gives 1.
     */
    public static int isDarkColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        double [] rgb = { red, green, blue };
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = rgb[i] / 255;
            if (rgb[i] <= 0.03928)
                rgb[i] = rgb[i] / 12.92;
            else
                rgb[i] = Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }
        double luminance = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
        return luminance > 0.179 ? 0 : 1;
    }

    public static int randomExtendedMaterialColor(){
        Random rand = new Random();
        int index = rand.nextInt(extendedMaterialColors.size());
        return extendedMaterialColors.get(index);
    }
}
