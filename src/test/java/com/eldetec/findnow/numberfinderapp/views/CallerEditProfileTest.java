/*
 * Checks a round trip through the profile edit screen. A registered user with a locally saved
 * profile sees the stored city, changes it and taps update. A newly built screen then shows the
 * new city, and the fields that were not edited are kept. signOut after each test clears the
 * FirebaseAuth user, so later tests start without a session.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.repository.ProfileController;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class CallerEditProfileTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static EditText city(CallerEditProfile activity) {
        return (EditText) activity.findViewById(R.id.userCityview);
    }

    @Test
    public void theEditSavesAChangedCityAndReadsItBack() {
        // Registration completes through callbacks, so idling lets the session get its user before
        // the local profile is saved.
        AppSession.getInstanceIfCreated().getRepository().register("nina@example.com", "secret12");
        shadowOf(Looper.getMainLooper()).idle();
        // The profile this device keeps, as the basic-info step saved it.
        ProfileController profiles = AppSession.getInstanceIfCreated().getProfileController();
        profiles.saveLocalInfo(new ContactBuilder().withName("Nina").withEmail("nina@example.com")
                .withPhone("+919876543210").withCity("Pune"));

        CallerEditProfile activity = Robolectric.buildActivity(CallerEditProfile.class).setup().get();
        assertEquals("Pune", city(activity).getText().toString());
        city(activity).setText("Mumbai");
        activity.findViewById(R.id.update_button).performClick();
        // A successful update closes the screen.
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(CallerEditProfile.class).setup().get();
        assertEquals("Mumbai", city(activity).getText().toString());
        // The stored phone +919876543210 is shown as 9876543210 without the +91 prefix.
        assertEquals("9876543210", ((TextInputLayout) activity.findViewById(R.id.userPhone)).getEditText().getText().toString());
        // The name was not edited and is still in the local info, so the update writes the city
        // without clearing other fields.
        assertEquals("Nina", profiles.loadLocalInfo().getName());
    }
}
