/*
 * Checks whether any network the system reports is in the connected state. When none is, it shows
 * an alert built from string resources that the user can't dismiss, and the alert's single button
 * finishes the given activity. showNoConnectionDialog runs the check through isNetworkConnected on
 * the application context. It returns true when connected and false once the dialog is showing, so
 * callers can stop their work on false.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.eldetec.findnow.numberfinderapp.R;

public class ConnectionChecker {
    /**
     * The return value follows the connectivity check: true means a network is up and no dialog
     * appears, and false means the dialog is already on screen. The dialog is built on
     * activityInstance rather than ctx, and its button closes that activity.
     */
    public static boolean showNoConnectionDialog(Context ctx, final Activity activityInstance) {
        if(!isNetworkConnected(ctx.getApplicationContext())) {
            String msg = ctx.getResources().getString(R.string.alert_no_data_connection);
            String title = ctx.getResources().getString(R.string.alert_no_data_connection_title);
            String btn = ctx.getResources().getString(R.string.alert_no_data_connection_close);
            AlertDialog.Builder builder = new AlertDialog.Builder(activityInstance);
            builder.setMessage(msg)
                    .setCancelable(false)

                    .setNeutralButton(btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activityInstance.finish();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(title);
            alertDialog.show();
            // The listener is attached after show(). It consumes the search key so that key does
            // nothing while the dialog is up, and it passes every other key to default handling,
            // where setCancelable(false) already keeps back from dismissing the dialog.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false; // Do not consume the event
                    }
                }
            });
            return false;
        }else {
            return true;
        }
    }

    /**
     * Walks the entries from getAllNetworkInfo and returns true at the first one in CONNECTED
     * state. A missing service, a null array, or an array with no connected entry all give false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }
}
