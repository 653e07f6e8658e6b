/*
 * Sends one Firebase Analytics select-content event carrying an item id, name and content type,
 * and also stores the id as a user property under the given key. Any exception is swallowed and
 * reported only when AppConstants.DEBUG is set, so analytics never interrupts the caller.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {


    public static void logSelectContent(Context context, String key, String id, String name, String contentType){
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            // The same id value serves both as the event's ITEM_ID and as the user property stored
            // under key.
            FirebaseAnalytics.getInstance(context).setUserProperty(key, id);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        } catch (Exception e) {
            if(AppConstants.DEBUG) {
                e.printStackTrace();
                Log.e(AppConstants.LOG_TAG, "Firebase Analytics Exception: " + e.getMessage());
            }
        }
    }
}
