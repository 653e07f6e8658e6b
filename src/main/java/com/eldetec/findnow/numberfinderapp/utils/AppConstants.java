package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.os.Build;

/**
 * Process-wide constants and the values that depend on the device, set by initialize.
 */
public class AppConstants {

    public static final boolean DEBUG = false;
    public static final String LOG_TAG = "CallerId";

    /** Names of the selectable themes, in the order of ThemeManager's colour sets. */
    public static final String[] themeNames = {"Blue", "Red", "Green", "Pink", "Yellow"};

    public static int sdkVersion = Build.VERSION.SDK_INT;

    /** Root of the app's files, ending with a separator; set by initialize. */
    public static String STORAGE_ROOT = "";
    public static final String APP_FOLDER = "CallerId";
    public static final String BACKUP_FOLDER = "/backup/";
    public static final String ENCRYPTED_FILE_NAME = "contacts.enc";

    public static void initialize(Context context) {
        sdkVersion = Build.VERSION.SDK_INT;
        STORAGE_ROOT = context.getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Theme of the screens that set their own toolbar as the action bar. */
    public static final int THEME = com.eldetec.findnow.numberfinderapp.R.style.AppTheme_NoActionBar;
    public static final int BUTTON_BACKGROUND = com.eldetec.findnow.numberfinderapp.R.drawable.button_background;
    public static final int SCREEN_BACKGROUND_RES = com.eldetec.findnow.numberfinderapp.R.drawable.screen_background;
}
