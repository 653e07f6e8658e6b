/*
 * Tests the account screen's log-out and delete-account flows against Firebase auth, reached
 * through the app session's CloudService. Each test registers a user, which leaves it signed in,
 * and then builds AboutUs. Actions are a button click followed by a press of the positive button
 * on the latest dialog. For deletion the main looper clock is moved ten minutes ahead, so the
 * sign-in counts as old and a password dialog appears before the delete goes through. Every test
 * ends signed out.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AboutUsTest {

    private AboutUs activity;

    @After
    public void signOut() {
        // The FirebaseAuth instance outlives a single test, so signing out keeps a user from
        // carrying into the next test.
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CloudService cloud() {
        // This relies on the app session already existing once the application is up.
        return AppSession.getInstanceIfCreated().getRepository();
    }

    private void startSignedIn(String email) {
        // Registering signs the user in. Idling lets that task finish before the screen is built,
        // so the screen opens signed in.
        cloud().register(email, "secret12");
        idle();
        activity = Robolectric.buildActivity(AboutUs.class).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // Each idle after a click lets the resulting auth tasks and dialogs complete before the
        // next step.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void logOutSignsOutAndClosesTheScreen() {
        startSignedIn("lata@example.com");
        click(R.id.logout_button);
        confirm();

        // Logging out must end the session and close the screen.
        assertFalse(AppSession.getInstanceIfCreated().hasValidSession());
        assertTrue(activity.isFinishing());
    }

    /** Deletes the account after the sign-in has grown old, and answers the password asked for. */
    private void deleteWithOldSignIn(String email, String password) {
        startSignedIn(email);
        // Moving the clock ten minutes makes the sign-in old enough that deleting needs the
        // password again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        click(R.id.delete_account_button);
        confirm();

        // An old sign-in must be renewed: the password is asked for again.
        ((EditText) dialog().findViewById(R.id.password_txt)).setText(password);
        confirm();
    }

    // The stand-in's sign-in clock is the test's clock, so the sign-in can be made old.
    @Config(instrumentedPackages = "com.google.firebase.auth")
    @Test
    public void theAccountIsDeletedAfterReauthenticationByPassword() {
        deleteWithOldSignIn("mohan@example.com", "secret12");

        assertFalse(AppSession.getInstanceIfCreated().hasValidSession());
        assertTrue(activity.isFinishing());
        // A login to the deleted account must fail with ERR_AUTH_NO_USER, which shows the account
        // itself is gone.
        Task<Result<String>> signIn = cloud().login("mohan@example.com", "secret12");
        idle();
        assertEquals(Result.Status.ERR_AUTH_NO_USER, signIn.getResult().getStatus());
    }

    @Config(instrumentedPackages = "com.google.firebase.auth")
    @Test
    public void aWrongPasswordAtReauthenticationShowsTheErrorMessage() {
        deleteWithOldSignIn("kiran@example.com", "wrongpass");

        // The rejected password is reported as a sign-in credential that is not valid.
        assertEquals("Error " + activity.getString(R.string.auth_invalid_token), ShadowToast.getTextOfLatestToast());
        // A failed reauthentication leaves the user signed in.
        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());
    }
}
