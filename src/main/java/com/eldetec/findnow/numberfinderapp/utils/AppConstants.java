package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.views.CallerIdApplication;

import java.util.Arrays;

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
        useTheme(AppPreferences.getInstance(context).getString("theme_select", themeNames[0]));
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Style of the screens with their own toolbar. */
    public static int THEME = R.style.AppTheme_NoActionBar;
    public static final int BUTTON_BACKGROUND = R.drawable.button_background;
    public static final int SCREEN_BACKGROUND_RES = R.drawable.screen_background;
    /** Style of the settings screens under the action bar. */
    public static int preferenceTheme = R.style.AppTheme;

    /** Called when the voice settings or the statistics screen are left; nothing process-wide is held for them. */
    public static void releaseResources() {
    }

    /** Colour of the matched digits in the dial-pad search results. */
    public static int highlightColor = 0xFF1E88E5;
    /** Tint of the phone-type icon on a contact's number rows. */
    public static int tintColor = 0xFF757575;

    /** Click feedback for a tap the code handles itself: the system key-click sound. */
    public static void onUserAction() {
        AudioManager audio = (AudioManager) CallerIdApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Styles of each theme, in themeNames' order: with their own toolbar, and under the action bar. */
    private static final int[] THEMES = {R.style.AppTheme_NoActionBar, R.style.AppTheme_NoActionBar_Red,
            R.style.AppTheme_NoActionBar_Green, R.style.AppTheme_NoActionBar_Pink, R.style.AppTheme_NoActionBar_Yellow};
    private static final int[] PREFERENCE_THEMES = {R.style.AppTheme, R.style.AppTheme_Red,
            R.style.AppTheme_Green, R.style.AppTheme_Pink, R.style.AppTheme_Yellow};

    /** Gives THEME, preferenceTheme and ThemeManager's colours the named theme; other names change nothing. */
    public static void useTheme(String name) {
        int index = Arrays.asList(themeNames).indexOf(name);
        if (index >= 0) {
            THEME = THEMES[index];
            preferenceTheme = PREFERENCE_THEMES[index];
        }
        ThemeManager.applyTheme(name);
    }

    /** The backup service's working files, beside BACKUP_FOLDER and ENCRYPTED_FILE_NAME. */
    public static final String RESTORE_FOLDER = "/restore/";
    public static final String VCF_FILE_NAME = "contacts.vcf";
    public static final String ZIP_FILE_NAME = "contacts.zip";

    /** Colour of the headings on the caller details screen. */
    public static int textColor = 0xFF424242;
    /** Set to 0 by the caller details and main screens; nothing reads it. */
    public static int activityCount;

    /** The date of a time in milliseconds, in the device's date format; null when it is not a number. */
    public static String formatDate(String millis, Context context) {
        try {
            return android.text.format.DateFormat.getDateFormat(context).format(new java.util.Date(Long.parseLong(millis)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The time of day of a time in milliseconds, in the device's 12/24-hour format; null when it is not a number. */
    public static String formatTime(String millis, Context context) {
        try {
            return android.text.format.DateFormat.getTimeFormat(context).format(new java.util.Date(Long.parseLong(millis)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Set when the app's copy of the contacts has changed. */
    public static boolean contactsUpdated;
    /** Size of the call-log row popup, set by initScreenSize. */
    public static int popupWidth, popupHeight;

    /** A number for a tel: URI: '#' is encoded, which Uri.parse would read as a fragment. */
    public static String encodeNumber(String number) {
        return number.replace("#", android.net.Uri.encode("#"));
    }

    /** The search text as it is matched: trimmed; null for null. */
    public static String filterQuery(String query) {
        return query == null ? null : query.trim();
    }

    /** The popup takes most of the screen's width and the height of its content. */
    public static void initScreenSize(Context context) {
        popupWidth = context.getResources().getDisplayMetrics().widthPixels * 9 / 10;
        popupHeight = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /** The id of the phone's contact that has this number; -1 when none has it. */
    public static long getContactId(Context context, String number) {
        android.database.Cursor cursor = context.getContentResolver().query(
                android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        android.net.Uri.encode(number)),
                new String[]{android.provider.ContactsContract.PhoneLookup._ID}, null, null, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /** The runtime permissions the app's jobs need: call events and history, messages, contacts, calling from the dial pad. */
    public static final String[] PERMISSIONS = permissions();

    private static String[] permissions() {
        java.util.List<String> list = new java.util.ArrayList<>(Arrays.asList(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.PROCESS_OUTGOING_CALLS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_SMS,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.CALL_PHONE));
        // ending a blocked call; the permission exists from API 26
        if (Build.VERSION.SDK_INT >= 26) {
            list.add(android.Manifest.permission.ANSWER_PHONE_CALLS);
        }
        return list.toArray(new String[0]);
    }
}
