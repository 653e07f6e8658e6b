package com.eldetec.findnow.numberfinderapp.prefs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** The tabs load on worker threads and finish on the main looper. */
class TabLoad {

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
