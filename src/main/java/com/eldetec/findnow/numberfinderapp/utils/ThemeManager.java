/*
 * Holds the app's current palette in static color fields, which applyTheme fills from color
 * resources according to a theme title. It also answers locale and layout-direction questions from
 * the application configuration. Every method reaches resources through the CallerIdApplication
 * singleton, so that instance must exist before any call. The resolved-color fields stay 0 until
 * applyTheme matches one of the first five AppConstants.themeNames entries, so applyTheme has to
 * run before those fields are read. tintWindowBackground checks the themeApplied flag and recolors
 * a dialog background only while that flag is false.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.views.CallerIdApplication;

import java.util.Locale;

public class ThemeManager {

    /**
     * The six int fields here hold resolved ARGB color values, written by applyTheme, rather than
     * resource ids. toolbarColor is not assigned anywhere in this class.
     */
    public static int darkPrimaryColor;
    public static int primaryColor;
    public static int circleColor;
    public static int accentColor;
    public static int toolbarColor;
    public static int backgroundColor;
    /**
     * Unlike the fields above, these three hold R.color resource ids rather than resolved colors,
     * so a reader has to resolve them through resources before drawing with them.
     */
    public static int defaultCircleColor = R.color.white_circle;
    public static int cardBackgroundColor = R.color.background_card;
    public static int navBarColor = R.color.nav_white_color;

    /**
     * Starts true, and each matched branch of applyTheme sets it to true again.
     * tintWindowBackground acts only while it is false.
     */
    private static boolean themeApplied = true;

    /**
     * Layout direction exists only from API 17 (JELLY_BEAN_MR1), so older devices report
     * left-to-right. The && short-circuits, so getLayoutDirection is never called on those
     * devices.
     */
    public static boolean isRtl(){
        Context context = CallerIdApplication.getInstance().getApplicationContext();
        Configuration config = context.getResources().getConfiguration();
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Reads the primary locale from the configuration's locale field, which is present on every
     * API level.
     */
    public static Locale getLocale(){
        Context context = CallerIdApplication.getInstance().getApplicationContext();
        Configuration config = context.getResources().getConfiguration();
        return config.locale;
    }

    /**
     * A null title returns at once, and a title matching none of the five names changes nothing,
     * so the previous palette stays in place. The branches differ only in their primary, dark
     * primary and accent resources; background and circle colors are the same for every theme.
     */
    public static void applyTheme(String title) {
        Context context = CallerIdApplication.getInstance().getApplicationContext();
        if (title == null) {
            return;
        }
        if (title.equals(AppConstants.themeNames[0])) {
            themeApplied = true;
            // Below API 23 the one-argument getColor is used. From 23 on, the two-argument form
            // with a null Theme resolves the same resource without theme attributes.
            if (AppConstants.sdkVersion < 23) {
                darkPrimaryColor = context.getResources().getColor(R.color.blueDarkPrimaryColor);
                primaryColor = context.getResources().getColor(R.color.bluePrimaryColor);
                accentColor = context.getResources().getColor(R.color.blueAccentColor);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = context.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = context.getResources().getColor(R.color.blueDarkPrimaryColor, null);
                primaryColor = context.getResources().getColor(R.color.bluePrimaryColor, null);
                accentColor = context.getResources().getColor(R.color.blueAccentColor, null);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = context.getResources().getColor(R.color.white_circle, null);
            }
        } else if (title.equals(AppConstants.themeNames[1])) {
            themeApplied = true;
            if (AppConstants.sdkVersion < 23) {
                darkPrimaryColor = context.getResources().getColor(R.color.redDarkPrimaryColor);
                primaryColor = context.getResources().getColor(R.color.redPrimaryColor);
                accentColor = context.getResources().getColor(R.color.redAccentColor);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = context.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = context.getResources().getColor(R.color.redDarkPrimaryColor, null);
                primaryColor = context.getResources().getColor(R.color.redPrimaryColor, null);
                accentColor = context.getResources().getColor(R.color.redAccentColor, null);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = context.getResources().getColor(R.color.white_circle, null);
            }
        } else if (title.equals(AppConstants.themeNames[2])) {
            themeApplied = true;
            if (AppConstants.sdkVersion < 23) {
                darkPrimaryColor = context.getResources().getColor(R.color.greenDarkPrimaryColor);
                primaryColor = context.getResources().getColor(R.color.greenPrimaryColor);
                accentColor = context.getResources().getColor(R.color.greenAccentColor);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = context.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = context.getResources().getColor(R.color.greenDarkPrimaryColor, null);
                primaryColor = context.getResources().getColor(R.color.greenPrimaryColor, null);
                accentColor = context.getResources().getColor(R.color.greenAccentColor, null);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = context.getResources().getColor(R.color.white_circle, null);
            }
        } else if (title.equals(AppConstants.themeNames[3])) {
            themeApplied = true;
            if (AppConstants.sdkVersion < 23) {
                darkPrimaryColor = context.getResources().getColor(R.color.pinkDarkPrimaryColor);
                primaryColor = context.getResources().getColor(R.color.pinkPrimaryColor);
                accentColor = context.getResources().getColor(R.color.pinkAccentColor);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = context.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = context.getResources().getColor(R.color.pinkDarkPrimaryColor, null);
                primaryColor = context.getResources().getColor(R.color.pinkPrimaryColor, null);
                accentColor = context.getResources().getColor(R.color.pinkAccentColor, null);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = context.getResources().getColor(R.color.white_circle, null);
            }
        } else if (title.equals(AppConstants.themeNames[4])) {
            themeApplied = true;
            if (AppConstants.sdkVersion < 23) {
                darkPrimaryColor = context.getResources().getColor(R.color.yellowDarkPrimaryColor);
                primaryColor = context.getResources().getColor(R.color.yellowPrimaryColor);
                accentColor = context.getResources().getColor(R.color.yellowAccentColor);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = context.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = context.getResources().getColor(R.color.yellowDarkPrimaryColor, null);
                primaryColor = context.getResources().getColor(R.color.yellowPrimaryColor, null);
                accentColor = context.getResources().getColor(R.color.yellowAccentColor, null);
                backgroundColor = context.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = context.getResources().getColor(R.color.white_circle, null);
            }
        }
    }

    /**
     * The LightingColorFilter multiplies by 0xFF000000, which zeroes the original RGB channels,
     * and adds the color resolved from colorId, so the decor background takes exactly that color.
     * colorId must be a resource id, not a color value.
     */
    public static void tintWindowBackground(android.support.v7.app.AlertDialog dialog, int colorId) {
        Context context = CallerIdApplication.getInstance().getApplicationContext();
        if (!ThemeManager.isThemeApplied()) {
            Window window = dialog.getWindow();
            View view = window.getDecorView();
            if (view != null) {
                view.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(colorId)));
            }
        }
    }

    public static boolean isThemeApplied() {
        return themeApplied;
    }
}
