/*
 * Checks the text-to-speech test screen. Stored rate, pitch and volume preferences, saved as
 * strings, are applied when the button speaks PHRASE, and pausing restores the music-stream volume
 * that was there before. The engine must keep working after the screen resumes. Robolectric's
 * TextToSpeech shadow supplies the last spoken text, and reflection reads the engine's mParams
 * bundle.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class CallLogTtsSettingsTestTest {

    public static final String PHRASE = "This is a Sound Test. Are You Able to Hear Properly";

    @Test
    public void speaksWithTheStoredRatePitchAndVolumeAlsoAfterPauseAndResume() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Worked values: a stored rate of 15 and pitch of 5 reach the engine as 150 and 50, ten
        // times the stored number, while volume 12 is set directly on STREAM_MUSIC.
        prefs.put("speech_rate_key", "15");
        prefs.put("speech_pitch_key", "5");
        prefs.put("volume_settings", "12");
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        int volumeBefore = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        ActivityController<CallLogTtsSettingsTest> screen =
                Robolectric.buildActivity(CallLogTtsSettingsTest.class).setup();
        // Taken right after setup, this is the engine the screen created, and every later check
        // refers to this same instance.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();

        tapTest(screen.get());
        assertEquals(PHRASE, shadowOf(engine).getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a second tap keeps the volume from before the first to put back
        tapTest(screen.get());

        screen.pause();
        // Even after two taps, pause must restore the volume from before the first tap, not the 12
        // that the first tap set.
        assertEquals(volumeBefore, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.resume();
        // Clearing the last spoken text first means the following assertion can only pass on a new
        // utterance made after resume.
        shadowOf(engine).clearLastSpokenText();
        tapTest(screen.get());
        assertFalse(shadowOf(engine).isShutdown());
        assertEquals(PHRASE, shadowOf(engine).getLastSpokenText());
    }

    /** Taps the test button and lets the delayed speech run. */
    public static void tapTest(CallLogTtsSettingsTest screen) {
        screen.findViewById(R.id.check_settings).performClick();
        // Moves the main looper clock forward 200 ms, so speech posted with a delay of up to that
        // length runs before the caller checks it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
