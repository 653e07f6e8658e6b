package com.eldetec.findnow.numberfinderapp.prefs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.eldetec.findnow.numberfinderapp.listener.MenuListener;

import org.robolectric.Robolectric;

/** A plain screen (theme AppTheme) that hosts one tab, as the main screen does. */
public class TabHost extends AppCompatActivity implements MenuListener {

    int uploads;

    static TabHost show(Fragment tab) {
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }

    /** The tabs load on worker threads and finish on the main looper. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void hideToolbar() {
    }

    @Override
    public void showToolbar() {
    }

    @Override
    public void onUploadData() {
        uploads++;
    }
}
