/*
 * Dialog button handler that closes the permission-request activity, leaving the screen without
 * the required permissions being granted.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final PremissionReqActivity activity;

    FinishOnClickListener(PremissionReqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
