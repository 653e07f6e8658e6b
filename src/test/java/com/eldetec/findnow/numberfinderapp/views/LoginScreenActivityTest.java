/*
 * Drives the login screen's fragments through e-mail sign-up, e-mail sign-in, and Google and
 * Facebook sign-in. Each test checks the AppSession session, the fragment in the container, field
 * errors, toasts and the activities or services started. The helpers always act on whichever
 * fragment currently sits in R.id.fragment_container, and idle the main looper after each click so
 * posted fragment changes and callbacks run before the asserts. FirebaseAuth, the Facebook
 * LoginManager and AppSession are reached as shared instances, so @After signs out of both sign-in
 * services to keep one test's user out of the next.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.eldetec.findnow.numberfinderapp.prefs.BasicInfoFragment;
import com.eldetec.findnow.numberfinderapp.prefs.EmailSignUpFragment;
import com.eldetec.findnow.numberfinderapp.prefs.SignUpFragment;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.service.ContactAndCallLogSyncService;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginScreenActivityTest {

    /**
     * The controller is kept so a test can drive later lifecycle steps on the same activity after
     * it finishes.
     */
    private ActivityController<LoginScreenActivity> controller;
    private LoginScreenActivity activity;

    @After
    public void signOut() {
        // These shared instances outlive each test object, so a signed-in user would otherwise
        // carry into the next test.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    /**
     * Runs every task that is due on the main looper; without it, fragment transactions and
     * callbacks posted by a click would not have run when the asserts read the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup() takes the activity through create, start and resume; the idle after it lets the
        // initial fragment be attached.
        controller = Robolectric.buildActivity(LoginScreenActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * This is looked up again on each call because a click may replace the fragment, which would
     * leave a kept reference pointing at a detached one.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Unlike click(), this does not idle afterwards.
     */
    private void type(int layoutId, String text) {
        ((TextInputLayout) shown().getView().findViewById(layoutId)).getEditText().setText(text);
    }

    /** The login choice, then the e-mail sign-in form. */
    private void openEmailSignIn() {
        start();
        click(R.id.email_login_button);
        assertTrue(shown() instanceof SignUpFragment);
    }

    private static CloudService cloud() {
        // Tests use the session's repository to register and log out accounts directly, without
        // going through the screens.
        return AppSession.getInstanceIfCreated().getRepository();
    }

    @Test
    public void newUserSignsUpByEmailAndTheProfileIsKeptForEditProfileAndTheNextSignIn() {
        openEmailSignIn();
        click(R.id.new_sign_up_text);
        type(R.id.name, "Asha Verma");
        type(R.id.email, "asha@example.com");
        type(R.id.password, "secret12");
        type(R.id.phone, "9876543210");
        type(R.id.city, "Pune");
        // All five sign-up fields are filled, so this click should produce a session and open the
        // main screen.
        click(R.id.sign_up_button);

        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());
        // COMPLETE opens the main screen and closes this one.
        assertEquals("com.eldetec.findnow.numberfinderapp.views.CallLogListActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The edit-profile screen is built fresh after sign-up. It reads back name, phone and
        // city, which only pass if sign-up stored the profile where that screen looks.
        CallerEditProfile edit = Robolectric.buildActivity(CallerEditProfile.class).setup().get();
        assertEquals("Asha Verma", ((TextInputLayout) edit.findViewById(R.id.userName)).getEditText().getText().toString());
        assertEquals("9876543210", ((TextInputLayout) edit.findViewById(R.id.userPhone)).getEditText().getText().toString());
        assertEquals("Pune", ((EditText) edit.findViewById(R.id.userCityview)).getText().toString());

        // Signed out and in again, the kept profile skips the basic-info step.
        AppSession.getInstanceIfCreated().clearProfile();
        // This starts a new activity and replaces both the controller and activity fields, so
        // later asserts refer to the new screen.
        openEmailSignIn();
        type(R.id.email, "asha@example.com");
        type(R.id.password, "secret12");
        click(R.id.email_sign_in_button);
        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());
        // Because the profile was kept, the sign-in finishes the screen instead of showing the
        // basic-info fragment.
        assertFalse(shown() instanceof BasicInfoFragment);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnTheSignUpLinkOpensTheSignUpFormOnce() {
        openEmailSignIn();
        // An array holds the count so the anonymous callback can change it, since captured locals
        // must be effectively final.
        int[] opened = {0};
        // The callback is registered after the sign-in form is already shown, so only fragments
        // created by the tap are counted. The false argument leaves child fragments out.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                opened[0]++;
            }
        }, false);

        // a finger on the last letter of " Sign Up", which ends the text
        TextView text = shown().getView().findViewById(R.id.new_sign_up_text);
        // The tap point comes from the text layout. x is the left padding plus the last line's
        // right edge minus 1, and y is the top padding plus that line's baseline minus 1. For
        // example, padding 8, right edge 200 and baseline 40 give (207, 47), which lands on the
        // final glyph.
        Layout layout = text.getLayout();
        int line = layout.getLineCount() - 1;
        float x = text.getTotalPaddingLeft() + layout.getLineRight(line) - 1;
        float y = text.getTotalPaddingTop() + layout.getLineBaseline(line) - 1;
        // A DOWN then an UP at the same point, 10 ms apart, makes one tap. If the tap opened the
        // form twice, the created count would be 2 instead of 1.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        assertTrue(shown() instanceof EmailSignUpFragment);
        assertEquals(1, opened[0]);
    }

    @Test
    public void signInIsRefusedWithTheWrongPasswordAndAcceptedWithTheRightOne() {
        // Idling lets the registration complete before logout, so the test starts signed out with
        // an existing account.
        cloud().register("ravi@example.com", "secret12");
        idle();
        cloud().logout();

        openEmailSignIn();
        type(R.id.email, "ravi@example.com");
        type(R.id.password, "wrongpass");
        click(R.id.email_sign_in_button);
        assertFalse(AppSession.getInstanceIfCreated().hasValidSession());
        // A refused sign-in leaves no session and reports the reason as a toast rather than a
        // field error.
        assertEquals(activity.getString(R.string.auth_wrong_password), ShadowToast.getTextOfLatestToast());

        type(R.id.password, "secret12");
        click(R.id.email_sign_in_button);
        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());
        // Signed in with no basic info saved on this device: the basic-info step follows.
        assertTrue(shown() instanceof BasicInfoFragment);
    }

    @Test
    public void aReturningUsersSignInStartsTheBackupWhenTheServerHasNoneAfterTheScreenHasClosed() {
        cloud().register("meena@example.com", "secret12");
        idle();
        // Saving local info for the same e-mail means this device already has the basic info, so
        // the sign-in below is expected to finish the screen rather than ask for it.
        AppSession.getInstanceIfCreated().getProfileController().saveLocalInfo(new ContactBuilder()
                .withName("Meena").withEmail("meena@example.com").withPhone("+919876543210"));
        cloud().logout();

        openEmailSignIn();
        type(R.id.email, "meena@example.com");
        type(R.id.password, "secret12");
        // The click is not followed by idle(). The loop runs one task at a time and stops as soon
        // as the activity is finishing, so tasks queued later are still pending. It gives up after
        // 100 tasks, and the assert below then fails.
        shown().getView().findViewById(R.id.email_sign_in_button).performClick();
        for (int task = 0; task < 100 && !activity.isFinishing(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.isFinishing());
        // The finished screen is stopped and destroyed before the server's answer comes.
        controller.pause().stop().destroy();
        idle();

        assertEquals(ContactAndCallLogSyncService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anEmptyPasswordIsAskedForBeforeAnySignIn() {
        openEmailSignIn();
        type(R.id.email, "ravi@example.com");
        // Only the e-mail is filled, so the click must flag the password as required without
        // attempting a sign-in.
        click(R.id.email_sign_in_button);

        TextInputLayout password = (TextInputLayout) shown().getView().findViewById(R.id.password);
        assertEquals(activity.getString(R.string.error_field_required), password.getError().toString());
        assertFalse(AppSession.getInstanceIfCreated().hasValidSession());

        // The sign-up form with the phone left empty, then with the phone filled and the password
        // emptied: the error stands under the first empty field alone.
        click(R.id.new_sign_up_text);
        type(R.id.name, "Ravi");
        type(R.id.email, "ravi@example.com");
        type(R.id.password, "secret12");
        type(R.id.city, "Pune");
        // Phone is the only empty field here, so only it should carry the error.
        click(R.id.sign_up_button);
        assertErrors(R.id.phone, R.id.name, R.id.email, R.id.password);
        type(R.id.phone, "9876543210");
        // The phone was flagged on the last attempt. Filling it and emptying the password checks
        // that the error moves to the password field and the phone error is cleared.
        type(R.id.password, "");
        click(R.id.sign_up_button);
        assertErrors(R.id.password, R.id.name, R.id.email, R.id.phone);
        type(R.id.password, "secret12");
        click(R.id.sign_up_button);
        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());

        // The basic-info step after a Google sign-in, likewise.
        AppSession.getInstanceIfCreated().clearProfile();
        // The profile was cleared, so the Google sign-in is expected to lead to the basic-info
        // step.
        signInWithGoogle();
        assertTrue(shown() instanceof BasicInfoFragment);
        click(R.id.save_button);
        // Both fields are empty on this save, yet only phone carries the error, so one field is
        // flagged at a time, with phone ahead of name.
        assertErrors(R.id.phone, R.id.name);
        type(R.id.phone, "9876543210");
        type(R.id.name, "");
        click(R.id.save_button);
        assertErrors(R.id.name, R.id.phone);
    }

    /** The first field shows "This field is required.", the others no error. */
    private void assertErrors(int empty, int... filled) {
        // The empty field's error must match the required-field string exactly, and every other
        // listed field must have a null error.
        TextInputLayout layout = (TextInputLayout) shown().getView().findViewById(empty);
        assertEquals(activity.getString(R.string.error_field_required), layout.getError().toString());
        for (int id : filled) {
            assertNull(((TextInputLayout) shown().getView().findViewById(id)).getError());
        }
    }

    private void signInWithGoogle() {
        // Makes the FirebaseAuth used here accept this Google token and sign in as the given
        // e-mail and name; the assert on the current user's e-mail relies on this.
        FirebaseAuth.getInstance().registerProviderToken(GoogleAuthProvider.PROVIDER_ID, "google-id-token",
                "gita@example.com", "Gita");
        start();
        click(R.id.google_sign_in_button);
        // The Google button starts an activity for a result. The test answers that request itself
        // with RESULT_OK and the token in the sign-in account extra, then idles so the screen's
        // handling completes.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT, "google-id-token"));
        idle();
    }

    @Test
    public void googleSignInWithATokenFromTheStandInSignsIn() {
        signInWithGoogle();

        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());
        assertEquals("gita@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void facebookSignInWithTheSessionsTokenSignsIn() {
        FirebaseAuth.getInstance().registerProviderToken(FacebookAuthProvider.PROVIDER_ID, "facebook-token",
                "farah@example.com", "Farah");
        // The Facebook access token must be current before the click, because the button's flow
        // uses it for the FirebaseAuth sign-in registered above.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token", "app", "farah"));
        start();
        click(R.id.facebook_login_button);
        idle();

        assertTrue(AppSession.getInstanceIfCreated().hasValidSession());
        assertEquals("farah@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
