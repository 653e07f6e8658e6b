/*
 * Drives the change-password screen through its form under Robolectric. Each attempt counts as
 * accepted when the screen finishes, and as refused when it stays open with the mismatch error
 * under the old-password field. Every change() call builds a fresh activity, so the only state
 * carried between calls is what the screen keeps in the default shared preferences. The first test
 * depends on call order: the first change replaces the default, so the default is refused
 * afterwards and the new password is accepted.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.preference.PreferenceManager;
import android.widget.EditText;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.PasswordCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallerInfoChangePasswordTest {

    /**
     * Both new-password fields get the same value, so only the old-password check decides the
     * outcome. No looper idling follows the click, so the tests rely on the result being visible
     * on the returned activity at once.
     */
    private static CallerInfoChangePassword change(String oldPassword, String newPassword) {
        CallerInfoChangePassword activity = Robolectric.buildActivity(CallerInfoChangePassword.class).setup().get();
        ((EditText) activity.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.new_password_ist)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.new_password_2nd)).setText(newPassword);
        activity.findViewById(R.id.change_paassword).performClick();
        return activity;
    }

    @Test
    public void thePasswordChangesFromItsDefaultAndTheOldOneIsThenRefused() {
        // Nothing stored yet: the screen's default password applies.
        assertTrue(change("777", "4321").isFinishing());

        // "777" stopped being valid when the first change stored "4321", so this attempt must be
        // refused and the screen must stay open.
        CallerInfoChangePassword activity = change("777", "9999");
        assertFalse(activity.isFinishing());
        TextInputLayout old = (TextInputLayout) activity.findViewById(R.id.old_passwordWrapper);
        assertEquals(activity.getString(R.string.pass_dontmatch), old.getError().toString());

        assertTrue(change("4321", "9999").isFinishing());
    }

    @Test
    public void aStoredPasswordThatCannotBeDecryptedIsNotReplacedWithTheDefault() throws Exception {
        // Saved under another key, so this screen cannot decrypt it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PASSWORD_SET_KEY", new PasswordCipher().encrypt("another key", "4321")).commit();

        CallerInfoChangePassword activity = change("777", "9999");
        assertFalse(activity.isFinishing());
        TextInputLayout old = (TextInputLayout) activity.findViewById(R.id.old_passwordWrapper);
        assertEquals(activity.getString(R.string.pass_dontmatch), old.getError().toString());
    }
}
