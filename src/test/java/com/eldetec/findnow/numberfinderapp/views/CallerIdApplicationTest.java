/*
 * Checks that process start-up runs the application setup. The application is a
 * CallerIdApplication and is returned by its getInstance. STORAGE_ROOT points at the files
 * directory, and an AppSession already exists with phase 86, a supported app version and no valid
 * session.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CallerIdApplicationTest {

    @Test
    public void startingTheProcessRunsTheApplicationSetup() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CallerIdApplication);
        assertSame(app, CallerIdApplication.getInstance());

        // STORAGE_ROOT ends in "/", so callers can append file names to it directly.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/", AppConstants.STORAGE_ROOT);

        AppSession session = AppSession.getInstanceIfCreated();
        // The remote config answers its defaults on the stand-in: version 86, supported.
        assertEquals(86, session.getPhase());
        assertTrue(session.getRepository().isAppVersionSupported());
        // No user is signed in when the process starts.
        assertFalse(session.hasValidSession());
    }
}
