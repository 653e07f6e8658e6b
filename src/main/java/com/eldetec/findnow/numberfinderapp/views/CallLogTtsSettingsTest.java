/*
 * Sound test screen for spoken output. Tapping check_settings reads pitch, speech rate and volume
 * from AppPreferences, sets the music stream to that volume, and about 200 ms later speaks a fixed
 * phrase through TextToSpeech at the chosen rate and pitch. Handler message 100 carries that
 * delay. onPause and onDestroy both call stopSpeech, which stops speech, drops any pending message
 * and restores the music volume; only onDestroy also shuts the engine down.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;

import java.util.Locale;

public class CallLogTtsSettingsTest extends Activity implements TextToSpeech.OnInitListener {

    private AppPreferences settingsStore;
    public final String volumeSettingsKey = "volume_settings";
    public final String speechRateKey = "speech_rate_key";
    public final String whatToSpeakKey = "what_to_speak";
    private String volumeSetting, rateSetting, pitchSetting;
    private AudioManager audioManager;
    /**
     * Static, so one engine is shared by all instances of this activity. Each onCreate replaces it
     * with a new one.
     */
    private static TextToSpeech textToSpeech;
    private float speechRate, pitch;
    private Context context;
    /**
     * Created on the thread that builds the activity, so speakTestPhrase runs on that thread when
     * message 100 arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:


                    speakTestPhrase();
                    break;

            }
        }
    };
    private int originalVolume = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_layout);
        context = getApplicationContext();
        // The engine starts up asynchronously and reports the result through onInit.
        textToSpeech = new TextToSpeech(context, this);
        settingsStore = AppPreferences.getInstance(getApplicationContext());
        if (settingsStore != null) {
            volumeSetting = settingsStore.getString(volumeSettingsKey, "10");
            pitchSetting = settingsStore.getString("speech_pitch_key", "10");
            rateSetting = settingsStore.getString(speechRateKey, "10");
        }
        ImageButton checkSettings = (ImageButton) findViewById(R.id.check_settings);
        checkSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySoundSettings();
            }
        });
    }

    /**
     * Stored values are tenths: "10" gives pitch 1.0 and "15" gives 1.5. Volume is used directly
     * as a stream volume index. If any of the three fails to parse, all three fall back to pitch
     * 1.0, rate 1.0 and volume 10.
     */
    protected void applySoundSettings() {
        pitchSetting = settingsStore.getString("speech_pitch_key", "10");
        volumeSetting = settingsStore.getString(volumeSettingsKey, "10");
        rateSetting = settingsStore.getString(speechRateKey, "10");
        int decidedVolume;
        try {
            pitch = Float.valueOf(pitchSetting.trim());
            pitch = pitch / 10;
            speechRate = Float.valueOf((rateSetting).trim());
            speechRate = speechRate / 10;
            decidedVolume = Integer.parseInt(volumeSetting);

        } catch (NumberFormatException e) {
            pitch = 1.0f;
            speechRate = 1.0f;
            decidedVolume = 10;

        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Saved before the first change since the last restore, so a second tap does not take
            // the test volume for the user's own and teardown can restore it.
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                decidedVolume, 0);
        // Speech starts 200 ms after the volume is set. A tap made before the previous message
        // runs queues another one.
        handler.sendEmptyMessageDelayed(100, 200);
    }

    private void speakTestPhrase() {
        textToSpeech.setSpeechRate(speechRate);
        textToSpeech.setPitch(pitch);
        // QUEUE_ADD plays the phrase after anything already queued, so repeated taps repeat it
        // instead of cutting it off.
        textToSpeech.speak("This is a Sound Test. Are You Able to Hear Properly",
                TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops speech and restores the music volume; the engine is kept for a
        // resume and shut down in onDestroy.
        stopSpeech();
    }

    @Override
    public void onDestroy() {
        stopSpeech();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    private void stopSpeech() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    originalVolume, 0);
            // Clearing the manager makes a second call, such as onDestroy after onPause, skip the
            // restore. It also lets the next tap save the current volume again.
            audioManager = null;
        }
        if (handler != null) {
            handler.removeMessages(100);
        }
    }

    @Override
    public void onInit(int status) {
        // On failure the language is left at the engine's default.
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.US);
        }
    }
}
