/*
 * Robolectric tests of the settings screens. The top-level settings activity lists entries that
 * each start a settings screen, and each screen writes values that other code reads back. fragment
 * finds a preference fragment by container id or by tag. choose opens a list preference's dialog
 * and taps an entry, idling the main looper before and after. Stored values are checked through
 * default SharedPreferences or AppPreferences, so a test fails if a screen writes somewhere those
 * readers don't look.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import static com.eldetec.findnow.numberfinderapp.views.CallLogTtsSettingsTestTest.PHRASE;
import static com.eldetec.findnow.numberfinderapp.views.CallLogTtsSettingsTestTest.tapTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.widget.ListView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.views.CallLogProfilePreference;
import com.eldetec.findnow.numberfinderapp.views.CallLogTtsSettings;
import com.eldetec.findnow.numberfinderapp.views.CallLogTtsSettingsTest;
import com.eldetec.findnow.numberfinderapp.views.CallLogVolumePreference;
import com.eldetec.findnow.numberfinderapp.views.CallerGeneralSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Package prefix for the two screens that are checked by class name rather than by a class
     * literal.
     */
    private static final String VIEWS = "com.eldetec.findnow.numberfinderapp.views.";

    @Test
    public void settingsListsEachSettingsScreenAndEachEntryOpensIt() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceFragmentCompat list = fragment(settings, null);

        List<String> opened = new ArrayList<>();
        PreferenceGroup screen = list.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Every top-level item is taken to be a category; the cast throws if one is not a
            // group.
            PreferenceGroup category = (PreferenceGroup) screen.getPreference(i);
            for (int j = 0; j < category.getPreferenceCount(); j++) {
                category.getPreference(j).performClick();
                // Each click must start an activity; getNextStartedActivity removes it from the
                // queue, so the next click is read fresh.
                opened.add(shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(List.of(CallerGeneralSettings.class.getName(), CallLogTtsSettings.class.getName(),
                CallLogVolumePreference.class.getName(), CallLogProfilePreference.class.getName(),
                VIEWS + "CallerEditProfile", VIEWS + "CallerInfoChangePassword"), opened);

        // The settings host screens show their preferences.
        for (String screenClass : opened.subList(0, 4)) {
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> type = (Class<? extends AppCompatActivity>) Class.forName(screenClass);
            // Only the first four screens are built, each from an intent addressed to its own
            // class.
            AppCompatActivity host = Robolectric.buildActivity(type, new Intent(settings, type)).setup().get();
            assertNotNull(screenClass, fragment(host, null).getPreferenceScreen());
        }
    }

    @Test
    public void generalSwitchChangesTheValueTheCallServicesRead() {
        CallerGeneralSettings host = Robolectric.buildActivity(CallerGeneralSettings.class).setup().get();
        // Read as CallerBlockedInfoEntrySer reads it.
        SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(host);
        // The true default is returned only when the key is absent, so this passes whether the
        // switch starts on or unset.
        assertTrue(store.getBoolean("call_history", true));

        // Clicking a switch preference toggles it, so true becomes false.
        fragment(host, "GeneralSettingsFragment").findPreference("call_history").performClick();

        assertFalse(store.getBoolean("call_history", true));
        // AppPreferences reports the same change, so both readers agree.
        assertFalse(AppPreferences.getInstance(host).getBoolean("call_history", true));
    }

    @Test
    public void voiceChoiceChangesTheRateTheSpeechTestReadsAndItsEntryOpensTheTest() {
        CallLogTtsSettings host = Robolectric.buildActivity(CallLogTtsSettings.class).setup().get();
        PreferenceFragmentCompat voice = fragment(host, "VoiceFragmentLoader");

        // Index 2 of the rate list stores "15"; the "10" default would only show if nothing were
        // saved.
        choose(voice, "speech_rate_key", 2);
        assertEquals("15", AppPreferences.getInstance(host).getString("speech_rate_key", "10"));

        voice.findPreference("speech_test").performClick();
        assertEquals(CallLogTtsSettingsTest.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceScreenBuiltAgainShowsItsPreferencesAndItsEntryOpensTheSpeakingTest() {
        ActivityController<CallLogTtsSettings> screen = Robolectric.buildActivity(CallLogTtsSettings.class).setup();
        // recreate tears the activity down and builds it again, so the lookup below must find the
        // rebuilt fragment by its tag.
        screen.recreate();
        CallLogTtsSettings host = screen.get();
        PreferenceFragmentCompat voice = fragment(host, "VoiceFragmentLoader");
        assertNotNull(voice.findPreference("speech_rate_key"));

        voice.findPreference("speech_test").performClick();
        // The intent the entry started builds the speech test screen, and tapTest presses its test
        // control.
        tapTest(Robolectric.buildActivity(CallLogTtsSettingsTest.class, shadowOf(host).getNextStartedActivity()).setup().get());
        assertEquals(PHRASE, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void volumeChoiceChangesTheVolumeTheSpeechTestReads() {
        CallLogVolumePreference host = Robolectric.buildActivity(CallLogVolumePreference.class).setup().get();

        // Index 3 of the volume list stores "15", so the two lists map indexes to values
        // differently.
        choose(fragment(host, "volume_fragment"), "volume_settings", 3);

        assertEquals("15", AppPreferences.getInstance(host).getString("volume_settings", "10"));
    }

    /**
     * A null tag means the fragment in fragment_container; the cast throws if the fragment found
     * is not a PreferenceFragmentCompat.
     */
    private static PreferenceFragmentCompat fragment(AppCompatActivity host, String tag) {
        return (PreferenceFragmentCompat) (tag == null
                ? host.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                : host.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Opens a list preference's dialog and picks the entry at index, as a tap does. */
    private static void choose(PreferenceFragmentCompat fragment, String key, int index) {
        fragment.findPreference(key).performClick();
        // Lets the click's work run so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Both the position and the id are passed as index.
        entries.performItemClick(entries.getChildAt(index), index, index);
        // Lets the pick take effect, so the value is saved before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
