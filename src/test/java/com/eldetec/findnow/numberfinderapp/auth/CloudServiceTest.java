package com.eldetec.findnow.numberfinderapp.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void offlineIsReportedBeforeAnySignIn() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(Result.Status2.ERR_OFFLINE, cloud.register("a@b.com", "secret1").getResult().getStatus());
        assertEquals(Result.Status2.ERR_OFFLINE, cloud.deleteAccount().getResult().getStatus());
    }

    @Test
    public void signedInStateGatesAccountCalls() {
        assertEquals(Result.Status2.ERR_AUTH_NOT_LOGGED_IN, cloud.getProfile().getResult().getStatus());
        assertEquals(Result.Status2.ERR_AUTH_NOT_LOGGED_IN, cloud.deleteAccount().getResult().getStatus());

        com.google.android.gms.tasks.Task<Result<String>> signUp = cloud.login("gate@example.com", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Result.Status2.SUCCESS, signUp.getResult().getStatus());
        assertEquals(Result.Status2.ERR_AUTH_ALREADY_LOGGED_IN,
                cloud.register("gate@example.com", "secret1").getResult().getStatus());
        assertEquals(Result.Status2.ERR_AUTH_ALREADY_LOGGED_IN,
                cloud.updatePassword("gate@example.com").getResult().getStatus());
    }
}
