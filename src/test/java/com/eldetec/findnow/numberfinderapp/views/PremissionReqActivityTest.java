/*
 * Drives the permission request screen. Clicking Allow requests the permissions in
 * AppConstants.PERMISSIONS, and the test answers that request itself with one result for all of
 * them. When granted, the screen opens the call-log list and finishes. When denied, it shows a
 * dialog whose positive button opens this app's details page in system settings. Once the
 * permissions are granted there, a pause and resume sends the user on to the call-log list.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PremissionReqActivityTest {

    /**
     * The controller is kept so the denial test can pause and resume the same activity.
     */
    private ActivityController<PremissionReqActivity> controller;
    private PremissionReqActivity activity;

    /** Allow asks for every permission; the host answers each with the given result. */
    private void allowAndAnswer(int result) {
        activity.findViewById(R.id.allow_permissions).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(AppConstants.PERMISSIONS, request.requestedPermissions);
        // The permission request also queues a started intent. Taking it off here means the next
        // getNextStartedActivity returns what the screen starts after the answer.
        shadowOf(activity).getNextStartedActivity(); // the host's permission dialog
        // One result per requested permission, each set to the same value.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The request's own code is passed back, so the screen treats this as the answer to its
        // own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        controller = Robolectric.buildActivity(PremissionReqActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void grantedGoesOnToTheMainScreen() {
        start();
        allowAndAnswer(PackageManager.PERMISSION_GRANTED);

        assertEquals(CallLogListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedForGoodLeadsToTheAppSettingsAndOnAfterGranting() {
        start();
        allowAndAnswer(PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data is "package:" followed by the running package name, which
        // points the details page at this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.PERMISSIONS);
        // Pausing and resuming again lets the screen check the permissions once more; now that
        // they are granted, it moves on.
        controller.pause().resume();
        assertEquals(CallLogListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
