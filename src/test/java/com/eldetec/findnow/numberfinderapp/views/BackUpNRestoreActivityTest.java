/*
 * Exercises the backup and restore screen. A ContactsProviderHost registered under the contacts
 * authority holds two contacts, and a new user with a random email is registered for each test.
 * press clicks a button, runs the sync service the screen starts, and polls the status text until
 * the expected step shows. Backups are checked through CloudService metadata and through the
 * archive file written under the storage directory. The last test also checks the failure notices
 * and the redirect to sign-in when signed out.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.BackupMetadata;
import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.service.ContactAndCallLogSyncService;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(AppTestRunner.class)
public class BackUpNRestoreActivityTest {

    /**
     * Its names and numbers maps are read directly to see what the app wrote into or deleted from
     * contacts.
     */
    private ContactsProviderHost contacts;
    private BackUpNRestoreActivity activity;

    @Before
    public void twoContactsAndASignedInUser() {
        // Registering under ContactsContract.AUTHORITY sends the app's contact reads and writes to
        // this provider.
        contacts = Robolectric.setupContentProvider(ContactsProviderHost.class, ContactsContract.AUTHORITY);
        contacts.add("Asha", "9876543210");
        contacts.add("Ravi", "9123456780");
        // A random email gives each test a fresh account with nothing stored. The failed restore
        // in the last test depends on this.
        cloud().register(UUID.randomUUID() + "@example.com", "secret12");
        idle();
        activity = Robolectric.buildActivity(BackUpNRestoreActivity.class).setup().get();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static CloudService cloud() {
        return AppSession.getInstanceIfCreated().getRepository();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the button and runs the service the screen starts until the screen shows the step. */
    private void press(int button, int shownText) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The click must start the service. The service only runs when it is built and started
        // here.
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(ContactAndCallLogSyncService.class, started).create().startCommand(0, 1);
        String expected = activity.getString(shownText);
        // This polls up to 3000 times at 10 ms, about 30 seconds, while the service's work
        // finishes and posts the status.
        for (int i = 0; i < 3000 && !expected.equals(text(R.id.backup_status)); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(expected, text(R.id.backup_status));
    }

    @Test
    public void backupUploadsAnEncryptedArchiveAndShowsTheCount() throws Exception {
        // Before any backup the date line shows the no-backup text.
        assertEquals(activity.getString(R.string.no_backup_yet), text(R.id.backup_date));

        press(R.id.backup_button, R.string.backup_sucess);

        // The count shows 2, one for each contact in the provider.
        assertEquals(activity.getString(R.string.backup_count, "2"), text(R.id.backup_count));
        assertTrue(text(R.id.backup_date).startsWith("Last backup: "));
        // The stored metadata, read back through CloudService, must also count 2 items.
        Task<Result<BackupMetadata>> stored = cloud().restoreBackup();
        idle();
        assertEquals(2, stored.getResult().getValue().getNumItems());
        // The archive lives under the firebase.storage.dir property, or tmpdir/firebase-storage
        // when that is unset, at backup/contacts/<user id>/backup.zip.
        File archive = new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()),
                "backup/contacts/" + cloud().getUserId() + "/backup.zip");
        byte[] bytes = Files.readAllBytes(archive.toPath());
        // The size in the metadata must equal the file's length.
        assertEquals(stored.getResult().getValue().getSizeBytes(), bytes.length);
        // A plain zip starts with the bytes P and K, so different leading bytes show the stored
        // bytes are not an unencrypted zip.
        assertFalse("encrypted, not a plain zip", bytes[0] == 'P' && bytes[1] == 'K');
    }

    @Test
    public void restoreBringsTheDeletedContactsBack() throws Exception {
        press(R.id.backup_button, R.string.backup_sucess);
        // Deleting every raw contact empties the provider before the restore.
        activity.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        assertTrue(contacts.names.isEmpty());

        press(R.id.restore_button, R.string.restore_success);

        // Both contacts come back in their original order, each with one number.
        assertArrayEquals(new String[]{"Asha", "Ravi"}, contacts.names.values().toArray());
        assertEquals("[[9876543210], [9123456780]]", contacts.numbers.values().toString());
    }

    private String notificationText() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.app_name, and its android.text extra
        // holds the failure reason.
        return shadowOf(notifications).getNotification(R.string.app_name).extras.getString("android.text");
    }

    @Test
    public void failuresReachTheFailureStepAndSignedOutTheScreenSendsToSignIn() throws Exception {
        // Nothing stored yet for this user: the download fails and nothing is decrypted.
        press(R.id.restore_button, R.string.restore_falied);
        assertEquals(activity.getString(R.string.stg_download_file_missing), notificationText());

        // Signed out, a backup reaches the down_failed step and reports that no user is logged in.
        // The con_backup flag stays false.
        FirebaseAuth.getInstance().signOut();
        press(R.id.backup_button, R.string.down_failed);
        assertEquals(activity.getString(R.string.auth_not_logedin), notificationText());
        assertFalse(AppPreferences.getInstance(activity).getBoolean("con_backup", false));

        // A fresh screen opened while signed out sends the user to sign-in and finishes. The
        // loadClass extra names this screen as the one to return to.
        BackUpNRestoreActivity signedOut = Robolectric.buildActivity(BackUpNRestoreActivity.class).setup().get();
        Intent signIn = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(LoginScreenActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(BackUpNRestoreActivity.class.getName(), signIn.getStringExtra("loadClass"));
        assertTrue(signedOut.isFinishing());
    }
}
