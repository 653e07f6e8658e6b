/*
 * Runs tests with RobolectricTestRunner but swaps in ProcessLifecycle as the test lifecycle. After
 * every test, ProcessLifecycle writes fixed values into named static fields of app and Glide
 * classes through reflection, then runs Robolectric's own teardown.
 */
package com.eldetec.findnow.numberfinderapp;

import com.bumptech.glide.request.target.ViewTarget;
import com.eldetec.findnow.numberfinderapp.prefs.CallLogFragment;
import com.eldetec.findnow.numberfinderapp.prefs.ContactsFragment;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.service.CallStateReceiver;
import com.eldetec.findnow.numberfinderapp.service.CallerDataInfoEntrySerOutGoing;
import com.eldetec.findnow.numberfinderapp.utils.ErrorMessageResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric starts the app's Application for every test in one JVM, while the app's process
 * statics (the Glide tag id, the session, the call in progress, the call-log tab's filter, the error messages) are meant to be set once per process: they are cleared
 * after each test, as a new process would have them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Robolectric builds the lifecycle from this class, and returning ProcessLifecycle is what
     * makes the resets below run after each test.
     */
    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ProcessLifecycle.class;
    }

    public static class ProcessLifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            // Glide's ViewTarget tag fields go back to unset (null and false), so a later test's
            // Application starts from the same Glide state as a new process.
            clear(ViewTarget.class, "tagId", null);
            clear(ViewTarget.class, "isTagUsedAtLeastOnce", false);
            clear(AppSession.class, "instance", null);
            clear(CallStateReceiver.class, "outgoing", false);
            clear(CallStateReceiver.class, "ringingNumber", null);
            clear(CallerDataInfoEntrySerOutGoing.class, "activeCount", 0);
            // Each test gets a new empty list, so numbers pending from one test cannot carry into
            // the next.
            clear(CallerDataInfoEntrySerOutGoing.class, "pendingNumbers", new ArrayList<String>());
            clear(CallLogFragment.class, "sortMode", 0);
            // Each value here has to equal that field's initial value in its own class. Otherwise
            // the next test starts from a state that no fresh process would have.
            clear(CallLogFragment.class, "loadState", 500);
            clear(CallLogFragment.class, "fragmentHidden", false);
            clear(ContactsFragment.class, "busyState", 500);
            clear(ContactsFragment.class, "hiddenFlag", false);
            clear(CallStateReceiver.class, "answered", false);
            clear(CallStateReceiver.class, "blocked", false);
            clear(CallStateReceiver.class, "ringTime", 0L);
            clear(ErrorMessageResolver.class, "instance", null);
            clear(ErrorMessageResolver.class, "messageMap", null);
            // super runs last, so Robolectric tears down only after the app's statics are reset.
            super.afterTest(method);
        }

        /**
         * getDeclaredField finds only fields declared on that exact class, not on its
         * superclasses. A renamed, removed or final field throws, and the error is rethrown as
         * IllegalStateException, which fails the run. The names above must therefore track the app
         * classes.
         */
        private static void clear(Class<?> type, String name, Object value) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
