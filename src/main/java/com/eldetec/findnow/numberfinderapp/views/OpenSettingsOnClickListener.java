/*
 * Dialog button handler that opens this app's details page in system settings. It also marks the
 * permission activity so that its onResume re-checks the permissions when the user comes back.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class OpenSettingsOnClickListener implements DialogInterface.OnClickListener {
    final PremissionReqActivity activity;

    OpenSettingsOnClickListener(PremissionReqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intent to open the Application Settings screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Set after the settings screen is launched; onResume reads it on return, clears it, and
        // requests any permissions that are still missing.
        activity.returnedFromSettings = true;
    }
}
