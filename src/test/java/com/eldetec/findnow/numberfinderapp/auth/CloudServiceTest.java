/*
 * Exercises CloudService over FirebaseAuth.getInstance(). Each test builds the service on the
 * application context and calls init; tearDown signs out because the FirebaseAuth instance is
 * shared between tests. Calls return a Task wrapping a Result, and the tests read its status.
 * Refusals for offline or for the wrong sign-in state are read straight away. Real sign-ins and
 * updates are read through status(), which first idles the main looper. The tests cover gating by
 * network and sign-in state, register, login and reset flows with a listener recording auth
 * changes, and updates to the signed-in account.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CloudServiceTest {

    private Context context;
    private CloudService cloud;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cloud = new CloudService(context);
        cloud.init();
    }

    @After
    public void tearDown() {
        // A user left signed in here would make the next test's register calls report
        // ERR_AUTH_ALREADY_LOGGED_IN.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void offlineIsReportedBeforeAnySignIn() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device has no connection. deleteAccount is also expected
        // to report ERR_OFFLINE rather than ERR_AUTH_NOT_LOGGED_IN, so the network check comes
        // before the sign-in check.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(Result.Status.ERR_OFFLINE, cloud.register("a@b.com", "secret1").getResult().getStatus());
        assertEquals(Result.Status.ERR_OFFLINE, cloud.deleteAccount().getResult().getStatus());
    }

    @Test
    public void signedInStateGatesAccountCalls() {
        // No one is signed in yet, so each account call completes at once with
        // ERR_AUTH_NOT_LOGGED_IN and no looper idle is needed.
        assertEquals(Result.Status.ERR_AUTH_NOT_LOGGED_IN, cloud.getProfile().getResult().getStatus());
        assertEquals(Result.Status.ERR_AUTH_NOT_LOGGED_IN, cloud.deleteAccount().getResult().getStatus());
        assertEquals(Result.Status.ERR_AUTH_NOT_LOGGED_IN, cloud.updatePassword("secret2").getResult().getStatus());

        com.google.android.gms.tasks.Task<Result<String>> signUp = cloud.register("gate@example.com", "secret1");
        // Register completes on the main looper, so its result is only set after the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Result.Status.SUCCESS, signUp.getResult().getStatus());
        // After a successful register the user is signed in, so a second register and a reset mail
        // are both refused.
        assertEquals(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN,
                cloud.register("gate@example.com", "secret1").getResult().getStatus());
        assertEquals(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN,
                cloud.sendPasswordReset("gate@example.com").getResult().getStatus());
    }

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time and
     * records listener callbacks in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private final AuthService.Listener authListener = new AuthService.Listener() {
        @Override
        public void onSignedIn(String uid) {
            heard.add("in");
        }

        @Override
        public void onSignedOut() {
            heard.add("out");
        }
    };

    /**
     * Reading getResult on a Task that has not completed throws IllegalStateException, so the
     * looper is idled first.
     */
    private static <T> Result.Status status(Task<Result<T>> task) {
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult().getStatus();
    }

    @Test
    public void signUpSignInAndResetMailReachTheirAccountCalls() {
        new AuthManager(FirebaseAuth.getInstance(), null).attachAuthListener(authListener);

        assertEquals(Result.Status.SUCCESS, status(cloud.register("kiran@example.com", "secret1")));
        assertEquals("kiran@example.com", cloud.getUserEmail());
        cloud.logout();
        assertEquals(Result.Status.SUCCESS, status(cloud.login("kiran@example.com", "secret1")));
        cloud.logout();
        assertEquals(Result.Status.SUCCESS, status(cloud.sendPasswordReset("kiran@example.com")));
        // The five events trace as follows: "out" while still signed out, before register; "in"
        // from register; "out" from logout; "in" from login; "out" from the second logout.
        // sendPasswordReset adds none.
        assertEquals(Arrays.asList("out", "in", "out", "in", "out"), heard);

        // Maps a provider token to an email and a display name, so that signing in with the token
        // yields that user's details.
        FirebaseAuth.getInstance().registerProviderToken(FacebookAuthProvider.PROVIDER_ID, "faiz-token",
                "faiz@example.com", "Faiz");
        assertEquals(Result.Status.SUCCESS, status(cloud.signInWithToken("faiz-token")));
        assertEquals("faiz@example.com", cloud.getUserEmail());
        assertEquals("Faiz", cloud.getUserName());
    }

    @Test
    public void accountChangesApplyToTheSignedInAccount() {
        // Register leaves the user signed in, and each update below needs that.
        assertEquals(Result.Status.SUCCESS, status(cloud.register("meera@example.com", "secret1")));

        assertEquals(Result.Status.SUCCESS, status(cloud.updatePassword("secret2")));
        assertEquals(Result.Status.SUCCESS, status(cloud.updateEmail("meera.k@example.com")));
        assertEquals(Result.Status.SUCCESS, status(cloud.updateDisplayName("Meera")));
        assertEquals("meera.k@example.com", cloud.getUserEmail());
        assertEquals("Meera", cloud.getUserName());
        cloud.logout();
        // Logging in with the new email and the new password shows that both updates were stored.
        assertEquals(Result.Status.SUCCESS, status(cloud.login("meera.k@example.com", "secret2")));

        assertEquals(Result.Status.SUCCESS, status(cloud.unlinkProvider(EmailAuthProvider.PROVIDER_ID)));
        // With the email provider unlinked, the expected login type is UNDEFINED.
        assertEquals(CloudService.LoginProvider.UNDEFINED, cloud.getLoginType());
    }
}
