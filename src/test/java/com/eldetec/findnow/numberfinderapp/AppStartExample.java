package com.eldetec.findnow.numberfinderapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as the launcher icon does (the Application, then the manifest's launcher
 * activity), follows the activities it starts, saves each screen under target/app-start and
 * prints its name. On the first-run screen it accepts the terms; on the permission screen it
 * presses Allow and, as the host's permission dialog, grants them. -Dapp.returningUser=true:
 * the terms are accepted and the permissions granted before the start.
 * Run: mvn -B -q test -Dtest=AppStartExample (not part of mvn test).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("app.returningUser")) {
            AppPreferences prefs = AppPreferences.getInstance(app);
            prefs.put("p_tos_accepted", true);
            prefs.put(AppPreferences.ONBOARDING_KEY, true);
            shadowOf(app).grantPermissions(AppConstants.PERMISSIONS);
        }
        File dir = new File("target/app-start");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; next != null && n <= 10; n++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            save(screen.getWindow().getDecorView(), png);
            System.out.println("Screen " + n + ": " + type.getSimpleName() + " -> " + png);
            actAsUser(screen);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void actAsUser(Activity screen) {
        if (screen.findViewById(R.id.splash_accept) != null) {
            screen.findViewById(R.id.splash_accept).performClick();
            screen.findViewById(R.id.splash_continue).performClick();
        } else if (screen.findViewById(R.id.allow_permissions) != null) {
            screen.findViewById(R.id.allow_permissions).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            shadowOf(screen).getNextStartedActivity(); // the host's permission dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
