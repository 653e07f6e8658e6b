/*
 * Blocks entry to the call log list until every permission in AppConstants.PERMISSIONS is granted.
 * A button tap, or returning from the settings screen, calls requestPermissions, which asks the
 * system only for the missing permissions under request code 3000. The result handler opens the
 * call log screen when all of them are granted. Otherwise it shows either a rationale dialog,
 * whose OK asks again, or a settings dialog; the Cancel and Close buttons finish the activity.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import java.util.ArrayList;

public class PremissionReqActivity extends AppCompatActivity
        implements View.OnClickListener {

    private Button permissionButton;
    /**
     * Package-private so that OpenSettingsOnClickListener can set it. It is cleared before the
     * re-check so that one return from settings triggers exactly one check.
     */
    boolean returnedFromSettings = false;

    private ArrayList<String> pendingPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissionreq_lay);
        permissionButton = (Button)findViewById(R.id.allow_permissions);
        permissionButton.setBackgroundResource(AppConstants.BUTTON_BACKGROUND);
        permissionButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            returnedFromSettings = false;
            // If everything is already granted, the call log screen opens directly; otherwise the
            // system prompt appears and onRequestPermissionsResult handles the answer.
            if (requestPermissions())
            {
                openCallLogScreen();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == permissionButton) {
            requestPermissions();
        }
    }

    /**
     * Rebuilds the pending list on each call and returns true only when nothing is missing. For
     * example, with three permissions of which one is granted, the other two are requested and
     * false is returned.
     */
    private boolean requestPermissions() {
        pendingPermissions = new ArrayList<String>();
        for (int i = 0; i < AppConstants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, AppConstants.PERMISSIONS[i])
                        != PackageManager.PERMISSION_GRANTED) {
                 pendingPermissions.add(AppConstants.PERMISSIONS[i]);
             }
        }
        if (pendingPermissions.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    3000);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        if(AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG, "onRequestPermissionsResult Is called");
        switch (requestCode)
        {
            case 3000:
            {
                // With an empty permissions array the handler returns without acting, so no screen
                // or dialog follows.
                if (permissions.length == 0)
                {
                    if(AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG, "permissions.length");
                    return;
                }
                boolean allGranted = true;
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                        }
                    }
                }
                if (allGranted) {
                    openCallLogScreen();
                } else {
                    // At most one dialog is shown: the rationale, or for a permission denied
                    // for good, the way to the app's settings.
                    for (String permission : permissions) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if(AppConstants.DEBUG)Log.e(AppConstants.LOG_TAG, permission);
                            showRationaleDialog("Some Permissions which are required for this app to work properly are not enabled. Please check!.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                            break;
                        }
                        else
                        {
                            int permissionResult = ActivityCompat.checkSelfPermission(this, permission);
                            if (permissionResult ==  PackageManager.PERMISSION_GRANTED) {
                                if(AppConstants.DEBUG)Log.e(AppConstants.LOG_TAG, permission);
                            }
                            else
                            {
                                if(AppConstants.DEBUG)Log.e(AppConstants.LOG_TAG, "set to never ask again" +permission);
                                showSettingsDialog();
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Finishing here removes the permission screen from the back stack, so back from the call log
     * list does not return to it.
     */
    private void openCallLogScreen() {
        Intent i_log=new Intent(this,CallLogListActivity.class);
        startActivity(i_log);
        finish();
    }


    /**
     * One listener serves both buttons and tells them apart by the "which" argument.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.permission_req))
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    /** Settings opens the app's settings page (re-checked on return); Close leaves. */
    private void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_denied)
                .setTitle(R.string.permission_req)
                .setPositiveButton(R.string.permission_settings, new OpenSettingsOnClickListener(this))
                .setNegativeButton(R.string.permission_close, new FinishOnClickListener(this))
                .create()
                .show();
    }
}
