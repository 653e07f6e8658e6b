/*
 * Backs up the device's phone contacts to cloud storage and restores them, as an Android started
 * service. A backup writes the vCard of every phone-data row into one file, zips it, encrypts it
 * and uploads it through CloudService. A restore downloads the encrypted file, decrypts and unzips
 * it, and inserts the contacts into the contacts provider. The slow steps run on their own threads
 * and post step codes to a Handler, which updates one notification and sends local broadcasts.
 * SyncState blocks a second job while one runs, and fields such as contactCount, fileSizeKb,
 * errorMessage and success are shared between the worker threads and the handler.
 */
package com.eldetec.findnow.numberfinderapp.service;

import android.app.Notification;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.BackupMetadata;
import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.utils.AesCrypto;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ErrorMessageResolver;
import com.eldetec.findnow.numberfinderapp.views.BackUpNRestoreActivity;
import com.eldetec.findnow.numberfinderapp.views.CallerIdApplication;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

/**
 * Work starts only through onStartCommand with a "backup_req" or "restore_req" action. Each job
 * chains Tasks: the file work runs on a new Thread, and the completion listeners run on the main
 * thread, where they reset the state and post the final step code.
 */
public class ContactAndCallLogSyncService extends Service {

    /**
     * IDLE is the only state in which startBackup or startRestore accepts work. The two busy
     * states are set when a job starts and go back to IDLE in its completion listener, or straight
     * away when a backup finds no contacts.
     */
    enum SyncState{
        IDLE,
        BACKUP_IN_PROGRESS,
        RESTORE_IN_PROGRESS
    }

    /**
     * Read by onStartCommand and the start methods and written by the completion listeners; all of
     * these run on the main thread.
     */
    SyncState syncState;
    CloudService cloudStorage;
    private AppPreferences preferences;
    /**
     * Set from the failed Result's status just before 20007 or 90007 is posted, so the failure
     * notification can show it as its text.
     */
    private String errorMessage;

    public Context context;
    /**
     * The query in startBackup only checks that rows exist; createVcfFile queries again and
     * replaces this field, and loadCurrentContactVcard reads whichever row it currently points at.
     */
    Cursor contactsCursor;
    /**
     * Whole kilobytes, by integer division: a 1,536,000-byte file gives 1500, and a 1,023-byte
     * file gives 0.
     */
    private long fileSizeKb;

    /**
     * Created when the service is constructed, so it handles messages on the main thread, and
     * worker threads can post step codes to it safely. Each code updates the notification and,
     * except 20006, sends a broadcast. Only the two success codes, 20005 and 90004, stop the
     * service; after a failure code it keeps running.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Step codes: 2000x belong to the backup, 9000x to the restore.
            switch (msg.what) {

                case 20001:
                    updateNotificationForStep(20001);
                    broadcastStatus("MyBackUpServicegenData");
                    break;
                case 90001:
                    updateNotificationForStep(90001);
                    broadcastStatus("MyBackUpServiceDownData");
                    break;
                case 20002:
                    updateNotificationForStep(20002);
                    broadcastStatus("MyBackUpServicecomData");
                    break;
                case 90003:
                    updateNotificationForStep(90003);
                    broadcastStatus("MyBackUpServicedcomData");
                    break;
                case 20003:
                    updateNotificationForStep(20003);
                    broadcastStatus("MyBackUpServiceencData");
                    break;
                case 90002:
                    updateNotificationForStep(90002);
                    broadcastStatus("MyBackUpServicedecyData");
                    break;
                case 20006:
                    updateNotificationForStep(20006);
                    break;

                case 20004:
                    updateNotificationForStep(20004);
                    broadcastStatus("MyBackUpServiceuploadData");
                    break;

                case 20005:
                    updateNotificationForStep(20005);
                    broadcastStatus("MyBackUpServiceback_done");
                    stopSelf();
                    break;
                case 20007:
                    updateNotificationForStep(20007);
                    broadcastStatus("MyBackUpServiceback_fail");

                    break;

                case 90004:
                    updateNotificationForStep(90004);
                    broadcastStatus("MyBackUpServicerestore_done");
                    stopSelf();
                    break;

                case 90007:
                    updateNotificationForStep(90007);
                    broadcastStatus("MyBackUpServicerestore_fail");

                    break;

            }
        }
    };

    /**
     * Set to the row count of the phone-data cursor, which holds one row per phone number, so a
     * contact with two numbers adds two. It is stored as the backup's item count.
     */
    private int contactCount = 0;
    /**
     * Holds the vCard of the current cursor row. It is written to the backup file and then
     * cleared, before the next row is loaded.
     */
    String vcardText;
    /**
     * Comes from the "forceStart" intent extra. Every notification call depends on it, so with it
     * false a job runs without any notification.
     */
    private boolean forceStart = false;
    /**
     * Reassigned only when an upload or a restore completes. broadcastStatus reads it to decide
     * whether to add the failure extra.
     */
    private boolean success = true;
    NotificationCompat.Builder notificationBuilder;
    NotificationManagerCompat notificationManager;
    private Notification notification;

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


    /**
     * Sets the state to IDLE once per service instance and takes the cloud repository from the
     * shared AppSession.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        syncState = SyncState.IDLE;
        cloudStorage = AppSession.getInstanceIfCreated().getRepository();
        ErrorMessageResolver.getInstance();
    }


    /**
     * A request that arrives while a job runs is dropped before the intent is read.
     * START_NOT_STICKY means the system does not recreate the service to finish a job if the
     * process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        context = getApplicationContext();
        if(syncState == SyncState.BACKUP_IN_PROGRESS || syncState == SyncState.RESTORE_IN_PROGRESS){
            if(AppConstants.DEBUG){
                Log.e(AppConstants.LOG_TAG, "BackUp Service Returns");
            }
            return Service.START_NOT_STICKY;

        }

        // A null intent leaves forceStart with the value from an earlier request.
        if(intent !=null) {
            this.forceStart = intent.getBooleanExtra("forceStart", false);
        }
        if(AppConstants.DEBUG){
            Log.e(AppConstants.LOG_TAG, "BackUp Service Starts");
        }

        preferences = AppPreferences.getInstance(getApplicationContext());

        // Both working folders are made before any job runs, because createVcfFile and the first
        // write in decryptAndUnzip open files in them without creating the folder.
        File backupFolder = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER);
        if(!backupFolder.exists()){
            backupFolder.mkdirs();
        }

        File restoreFolder = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER);
        if(!restoreFolder.exists()){
            restoreFolder.mkdirs();
        }

        if(intent !=null) {
            String action =intent.getAction();

            // The job is started before its notification is shown. Handler messages from the
            // worker thread are only handled after this method returns on the main thread, so
            // notificationBuilder already exists when the first step update arrives.
            if (action.equals("backup_req")) {
                startBackup();
                CallerIdApplication.getInstance().logEvent("Backup", "Upload", "Start");
                if(forceStart) {
                    showNotification("backup_req");
                }
            } else if (action.equals("restore_req")) {
                startRestore();

                CallerIdApplication.getInstance().logEvent("Backup", "Restore", "Start");
                if(forceStart) {
                    showNotification("restore_req");
                }
            }
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Runs on the main thread. It moves the state from IDLE to BACKUP_IN_PROGRESS, checks that the
     * phone-data table has rows, then chains VCF creation, upload and completion handling.
     */
    private void startBackup()
    {
        if(syncState == SyncState.IDLE){
            syncState = SyncState.BACKUP_IN_PROGRESS;
        }else{
            return;
        }
        contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        // With no cursor or no rows the job ends here. The state returns to IDLE and no step code
        // is posted, so no broadcast or notification follows.
        if(contactsCursor == null){
            if(AppConstants.DEBUG){
                Log.i(AppConstants.LOG_TAG,"Error No Cursor") ;
            }
            syncState = SyncState.IDLE;
            BackUpNRestoreActivity.resultCode = 500;
        }else if(contactsCursor != null && contactsCursor.getCount() == 0) {
            if(AppConstants.DEBUG) {
                Log.i(AppConstants.LOG_TAG, "No Contacts Avaliable");
            }
            syncState = SyncState.IDLE;
            BackUpNRestoreActivity.resultCode = 500;
        }else {
            // createVcfFile completes on its worker thread. The continuation posts the upload
            // step, and the listener posts either 20005 or 20007.
            Task<File> vcfTask = createVcfFile();
            vcfTask
                    .continueWithTask(new Continuation<File, Task<Result<Void>>>() {
                        @Override
                        public Task<Result<Void>> then(Task<File> result) {
                            if (AppConstants.DEBUG) {
                                Log.i(AppConstants.LOG_TAG, "Starting upload..");
                            }
                            // The upload step is posted before the file is checked, so a backup
                            // whose file creation failed still shows the upload step before
                            // failing.
                            handler.sendEmptyMessage(20004);
                            File file = result.getResult();
                            // A null file, from an exception, no rows or no encrypted file,
                            // becomes an ERR_STG_UNKNOWN failure without any upload, and that
                            // status then picks the error text.
                            if (file == null) {
                                return Tasks.forResult(
                                        Result.<Void>failure(Result.Status.ERR_STG_UNKNOWN));
                            }
                            // Size in bytes, then whole KB. It is stored in preferences and
                            // decides the small or large analytics event once the upload succeeds.
                            fileSizeKb = file.length();
                            fileSizeKb = fileSizeKb / 1024;
                            BackupMetadata metadata = new BackupMetadata();
                            // contactCount was set on the worker thread before the file task
                            // completed, so it holds this run's row count here.
                            metadata.setNumItems(contactCount);
                            return cloudStorage.uploadBackup(file, metadata);
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> uploadResult = task.getResult();
                            if (AppConstants.DEBUG) {
                                Log.i(AppConstants.LOG_TAG, "Upload Task Completed");
                            }
                            success = uploadResult.isSuccess();
                            // The state returns to IDLE before the final code is posted, so a new
                            // request can start even if the service stays alive after a failure.
                            syncState = SyncState.IDLE;
                            if (success) {

                                handler.sendEmptyMessage(20005);
                                if (AppConstants.DEBUG) {
                                    Log.i(AppConstants.LOG_TAG, "Upload succeeded");
                                }

                            } else {
                                // errorMessage must be set before 20007 is posted, because the
                                // handler reads it when it builds the failure notification.
                                errorMessage = context
                                        .getResources()
                                        .getString(
                                                ErrorMessageResolver.getMessageResId(uploadResult.getStatus()));
                                handler.sendEmptyMessage(20007);
                            }
                        }
                    });
        }
    }
    /**
     * Rejects the request unless the service is IDLE, then chains download, decryption, unzip and
     * import, and posts 90004 or 90007 at the end.
     */
    private void startRestore(){
        if(syncState == SyncState.IDLE){
            syncState = SyncState.RESTORE_IN_PROGRESS;
        }else{
            Log.e(AppConstants.LOG_TAG, "Service is busy: " +syncState);
            return;
        }
        // prepareRestoreFile(true) runs before the download starts. It posts the download step,
        // deletes the restore-folder copy of the encrypted file and returns the file that
        // downloadBackup receives.
        Task<Result<Void>> downloadTask = cloudStorage.downloadBackup(prepareRestoreFile(true));
        downloadTask
                .continueWithTask(new Continuation<Result<Void>, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Result<Void>> task) {
                        // A failed download ends the restore; nothing stale is decrypted.
                        if (!task.getResult().isSuccess()) {
                            errorMessage = context.getResources().getString(
                                    ErrorMessageResolver.getMessageResId(task.getResult().getStatus()));
                            return Tasks.forResult(false);
                        }
                        // The same path is obtained again without posting a step or deleting
                        // anything, and it is decrypted on a worker thread.
                        return decryptAndUnzip(prepareRestoreFile(false));
                    }
                }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Back to IDLE first, then success picks the final step code. The task's value is
                // false both for a failed download and for any exception in decryptAndUnzip.
                syncState = SyncState.IDLE;
                Log.i(AppConstants.LOG_TAG, "Download Task Completed");
                success = task.getResult();
                if (success) {
                    handler.sendEmptyMessage(90004);
                } else {

                    handler.sendEmptyMessage(90007);
                }
            }
        });

    }


    /**
     * Runs on a new thread and returns a Task that always completes with a value: the encrypted
     * backup file, or null on any exception or when there are no rows. It never completes with an
     * error.
     */
    Task<File> createVcfFile() {
        final TaskCompletionSource<File> completionSource = new TaskCompletionSource<>();
        getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    handler.sendEmptyMessage(20001);
                    if (AppConstants.DEBUG) {
                        Log.i(AppConstants.LOG_TAG, " In Vcard Function ->>>>> VCF Creation Started: ");
                    }

                    // Opened with append set to false, so each backup replaces the previous VCF
                    // file.
                    FileOutputStream vcfOutputStream = new FileOutputStream(AppConstants.STORAGE_ROOT
                            + AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER + AppConstants.VCF_FILE_NAME, false);

                    contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    if (contactsCursor != null && contactsCursor.getCount() > 0) {
                        contactCount = contactsCursor.getCount();
                        contactsCursor.moveToFirst();
                        // Reads the vCard of the current row, moves on, then writes the text. Each
                        // row's vCard is added to the file one after another, in cursor order.
                        for (int i = 0; i < contactsCursor.getCount(); ++i) {

                            loadCurrentContactVcard();
                            if (AppConstants.DEBUG) {
                                Log.i(AppConstants.LOG_TAG, "Contact " + (i + 1) + "VcF String is" + vcardText);
                            }
                            contactsCursor.moveToNext();
                            vcfOutputStream.write(vcardText.getBytes());
                            vcardText = "";


                        }
                        contactsCursor.close();
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "VCF Gen is Done");
                        }
                    } else {

                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "No Contacts in Your Phone");
                        }
                    }


                    vcfOutputStream.close();

                    // Posts the compress and encrypt steps and deletes the intermediate files. Its
                    // exceptions reach the catch below and turn into a null result.
                    File encData = compressAndEncryptBackup();

                    // With no rows, contactCount stays at its earlier value, which is 0 in a fresh
                    // instance; a zero or negative count yields null, so an empty backup is never
                    // uploaded.
                    if(encData == null || contactCount <= 0){
                        completionSource.setResult(null);
                    }else{
                        completionSource.setResult(encData);
                    }

                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                    completionSource.setResult(null);
                }
            }
        }).start();
        return completionSource.getTask();
    }

    /**
     * Uses the row's lookup key to build a vCard URI under Contacts.CONTENT_VCARD_URI and reads
     * that contact's vCard into vcardText. If the provider returns no descriptor, vcardText is
     * left as it was.
     */
    private void loadCurrentContactVcard() throws IOException {
        AssetFileDescriptor fd;
        Uri uri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_VCARD_URI, contactsCursor.getString(contactsCursor.getColumnIndex("lookup")));
        fd = getContentResolver().openAssetFileDescriptor(uri, "r");
        FileInputStream fis = null;
        if (fd != null) {

            try {
                fis = fd.createInputStream();
                // getDeclaredLength returns -1 (UNKNOWN_LENGTH) when the length is not known, so
                // new byte[-1] throws here and the catch reads the whole stream instead.
                byte[] buf = new byte[(int) fd.getDeclaredLength()];
                fis.read(buf);
                vcardText = new String(buf);
                if (fis != null) {
                    fis.close();
                }
                fd.close();

            } catch (Exception e) {
                if (fd != null) {
                    fis = new FileInputStream(fd.getFileDescriptor());
                    vcardText = new String(readStreamFully(fis));

                    if (fis != null) {
                        fis.close();
                    }
                    fd.close();
                }
            }


        }
    }

    /**
     * Copies the stream into memory in 2048-byte chunks until read returns -1. For example, 5000
     * bytes are read as 2048 + 2048 + 904. An empty stream gives an empty array, and the stream is
     * not closed here.
     */
    public byte[] readStreamFully(InputStream is) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int read;
        while ((read = is.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Shows the job's start notification. The builder is kept in a field and reused by
     * updateNotificationForStep, so later steps only change its text.
     */
    public void showNotification(String action) {

        if (AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, "Notication called again");
        }
        notificationManager = NotificationManagerCompat.from(getApplicationContext());

        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        // Any action other than "backup_req" gets the restore texts.
        if (action.equals("backup_req")) {
            notificationBuilder.setContentText(getApplicationContext().getString(R.string.creating_contacts));
            notificationBuilder.setContentTitle(getString(R.string.backup_contacts));
            notificationBuilder.setTicker(getText(R.string.creating_contacts));

        } else {
            notificationBuilder.setContentText(getApplicationContext().getString(R.string.restoring_contacts));
            notificationBuilder.setContentTitle(getString(R.string.restore_contacts));
            notificationBuilder.setTicker(getText(R.string.diwnloading_contacts));
        }

        notificationBuilder.setSmallIcon(R.drawable.backup_restore_white);
        // Not ongoing and only alerting once, so repeated step updates change the text without
        // sounding again, and a tap dismisses it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setOnlyAlertOnce(true);
        notification = notificationBuilder.build();
        // Send the notification.
        notificationManager.notify(R.string.app_name, notification);

    }


    /**
     * Side effects for each step code. Success codes always write preferences and set
     * BackUpNRestoreActivity.resultCode to 500. Text changes happen only when forceStart is true,
     * which also guarantees that showNotification has created notificationBuilder.
     */
    private void updateNotificationForStep(int step) {

        if (step == 20005) {
            if (AppConstants.DEBUG) {
                Log.i(AppConstants.LOG_TAG, "BackUP_FINISH");
            }

            // Stores count, size in KB and the time in milliseconds as strings for the backup
            // screen to read.
            preferences.put("con_backup", true);
            preferences.put("backup_con_number", contactCount + "");
            preferences.put("file_size", fileSizeKb + "");
            preferences.put("backup_date", System.currentTimeMillis() + "");

            // The pushUniqueContacts flag is set in the same step, so the three analytics events
            // are logged only on the first successful backup while the flag stays set.
            if (!preferences.getBoolean("pushUniqueContacts", false)) {
                CallerIdApplication.getInstance().logEvent("Backup", "Upload", "Contacts");
                preferences.put("pushUniqueContacts", true);
                CallerIdApplication.getInstance().logEvent("Backup", "Upload", "Success");

                // The threshold is strict: 499 KB logs FileSize_SMALL, and 500 KB logs
                // FileSize_LARGE.
                if(fileSizeKb < 500){
                    CallerIdApplication.getInstance().logEvent("Backup", "Upload", "FileSize_SMALL");
                }else{
                    CallerIdApplication.getInstance().logEvent("Backup", "Upload", "FileSize_LARGE");
                }
            }

            BackUpNRestoreActivity.resultCode = 500;

            if (forceStart) {
                notificationBuilder.setContentText(getString(R.string.backup_sucess));
                // Send the notification.
                notificationManager.notify(R.string.app_name, notificationBuilder.build());
            }
        } else if (step == 90004) {
            if (AppConstants.DEBUG) {
                Log.i(AppConstants.LOG_TAG, "Restore_FINISH");
            }
            preferences.put("restore_date", System.currentTimeMillis() + "");
            CallerIdApplication.getInstance().logEvent("Backup", "Restore", "Success");
            BackUpNRestoreActivity.resultCode = 500;
            if (forceStart) {
                notificationBuilder.setContentText(getString(R.string.restore_success));
                // Send the notification.
                notificationManager.notify(R.string.app_name, notificationBuilder.build());
            }


        } else {
            // Progress and failure codes only change the notification. 20006 reuses the
            // compression text, and the two failure codes also replace the title and use
            // errorMessage as the text. An unknown code changes nothing but still reposts the
            // notification.
            if (forceStart) {
                switch (step) {

                    case 90001:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "DOWNLOAD ");
                        }
                        notificationBuilder.setContentText(context.getResources().getString(R.string.download_backupdata));
                        break;
                    case 20001:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "GEN_DATA ");
                        }
                        notificationBuilder.setContentText(getString(R.string.gen_backupdata));
                        break;

                    case 20002:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "COM_DATA ");
                        }
                        notificationBuilder.setContentText(getString(R.string.com_backupdata));
                        break;
                    case 90003:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "DECOMPRESS ");
                        }
                        notificationBuilder.setContentText(context.getResources().getString(R.string.dcom_backupdata));
                        break;
                    case 20003:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "ENC_DATA ");
                        }
                        notificationBuilder.setContentText(context.getResources().getString(R.string.enc_backupdata));
                        break;
                    case 90002:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "DECYTR ");
                        }
                        notificationBuilder.setContentText(context.getResources().getString(R.string.denc_backupdata));
                        break;
                    case 20006:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "COUNT_DATA ");
                        }
                        notificationBuilder.setContentText(context.getResources().getString(R.string.com_backupdata));
                        break;
                    case 20004:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "UPLOAD ");
                        }
                        notificationBuilder.setContentText(context.getResources().getString(R.string.upl_backupdata));
                        break;
                    case 20007:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "BAck UP FAiled ");
                        }
                        notificationBuilder.setContentTitle(context.getResources().getString(R.string.down_failed));
                        notificationBuilder.setContentText(errorMessage);
                        break;
                    case 90007:
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "REstore Failed ");
                        }
                        notificationBuilder.setContentTitle(context.getResources().getString(R.string.restore_falied));
                        notificationBuilder.setContentText(errorMessage);
                        break;

                }

                notificationManager.notify(R.string.app_name, notificationBuilder.build());
            }

        }

    }

    /**
     * The action passed to the constructor is overwritten by setAction, so each broadcast's action
     * is the step name, and receivers must register for those step actions. The "success" extra is
     * added only when success is false.
     */
    private void broadcastStatus(String step) {
        Intent intent = new Intent("MyBackUpService");
        intent.setAction(step);
        if (!success) {
            intent.putExtra("success", success);

        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Called on the createVcfFile worker thread. It zips the VCF into a single entry, deletes the
     * VCF, hands the zip stream to AesCrypto.encryptStream and deletes the zip. It returns a File
     * for ENCRYPTED_FILE_NAME in the backup folder, a path that nothing in this method writes.
     */
    public File compressAndEncryptBackup() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        handler.sendEmptyMessage(20002);

        if (AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, " In Zip Function ->>>>> Started Compression: ");
        }

        String vcfFile = AppConstants.STORAGE_ROOT + AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER + AppConstants.VCF_FILE_NAME;
        String zipFile = AppConstants.STORAGE_ROOT + AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER + AppConstants.ZIP_FILE_NAME;

        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

        byte data[] = new byte[2048];

        FileInputStream fi = new FileInputStream(vcfFile);
        origin = new BufferedInputStream(fi, 2048);

        // The entry name is the text after the last "/", so a path ending in "/dir/x.vcf" gives
        // "x.vcf". The restore extracts entries by name into the restore folder and then imports
        // VCF_FILE_NAME from there, so the two names must match.
        ZipEntry entry = new ZipEntry(vcfFile.substring(vcfFile.lastIndexOf("/") + 1));
        out.putNextEntry(entry);

        int count;

        // Copies in 2048-byte chunks until read returns -1. The ZipOutputStream must be closed
        // before the zip is reopened below, so that its entry and central directory are written.
        while ((count = origin.read(data, 0, 2048)) != -1) {
            out.write(data, 0, count);
        }

        origin.close();

        out.close();
        fi.close();

        // Removes the plain VCF once it has been zipped, so that only the zip is left for the
        // encryption step.
        File initialFile = new File(vcfFile);
        if (initialFile.exists()) {
            initialFile.delete();
        }

        FileInputStream zipFileInput = new FileInputStream(zipFile);

        if (AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, " In Zip Function ->>>>> Compression Done : ");
        }

        handler.sendEmptyMessage(20003);

        if (AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, " In Encryption Function ->>>>> Encryption Started ");
        }
        AesCrypto.encryptStream("BACKUP_ENCRYPTION_KEY_PLACEHOLDER", zipFileInput);
        if (AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, " In Encryption Function ->>>>> Encryption Done");
        }


        File encFile = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER + AppConstants.ENCRYPTED_FILE_NAME);

        //Now delete the zip file.
        File zipFileDelete = new File(zipFile);
        if (zipFileDelete.exists()) {
            zipFileDelete.delete();
        }

        return encFile;
    }

    /**
     * With download true it posts the download step and deletes the encrypted file left in the
     * restore folder by an earlier restore. Both calls return the same path, ENCRYPTED_FILE_NAME
     * in the backup folder.
     */
    private File prepareRestoreFile(boolean download) {
        if (download) {
            handler.sendEmptyMessage(90001);
            //Delete previous file if any.
            File prevFile = new File(AppConstants.STORAGE_ROOT
                    + AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER + AppConstants.ENCRYPTED_FILE_NAME);
            if (prevFile.exists()) {
                prevFile.delete();
            }
        }
        return new File(AppConstants.STORAGE_ROOT
                + AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER + AppConstants.ENCRYPTED_FILE_NAME);
    }
    /**
     * Decrypts the whole file into memory, writes it as the restore zip, extracts every entry
     * into the restore folder and imports the vCards. Any exception completes the task with false.
     */
    Task<Boolean> decryptAndUnzip(final File encryptedFile) {
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(90002);
                    if (AppConstants.DEBUG) {
                        Log.i(AppConstants.LOG_TAG, "Decryting the File ----->>>> START");
                    }
                    // Written fully and closed before the ZipInputStream below opens the same path
                    // through zipFile.
                    final File unZipFile = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER + AppConstants.ZIP_FILE_NAME);
                    byte[] decryptedFile = AesCrypto.decryptFile("BACKUP_ENCRYPTION_KEY_PLACEHOLDER", encryptedFile);

                    BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(unZipFile));
                    stream.write(decryptedFile);
                    stream.flush();
                    stream.close();
                    if (AppConstants.DEBUG) {
                        Log.i(AppConstants.LOG_TAG, "Decryting the File ----->>>> DONE");
                    }
                    handler.sendEmptyMessage(90003);

                    String zipFile = AppConstants.STORAGE_ROOT + AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER + AppConstants.ZIP_FILE_NAME;

                    if (AppConstants.DEBUG) {
                        Log.i(AppConstants.LOG_TAG, "Unzipping the File ----->>>> START");
                    }
                    // Extracts every entry into the restore folder and overwrites files of the
                    // same name. The folder is recreated for each entry in case it was removed
                    // after onStartCommand ran.
                    ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        if (AppConstants.DEBUG) {
                            Log.i(AppConstants.LOG_TAG, "Unzipping " + ze.getName());
                        }

                        int count;
                        File restoreFolder = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER);
                        if (!restoreFolder.exists()) {
                            restoreFolder.mkdirs();
                        }

                        File outFile = new File(restoreFolder, ze.getName());
                        // Skip entries whose path would leave the restore folder.
                        if (!outFile.getCanonicalPath().startsWith(restoreFolder.getCanonicalPath() + File.separator)) {
                            zin.closeEntry();
                            continue;
                        }
                        FileOutputStream fout = new FileOutputStream(outFile);
                        BufferedOutputStream bufout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[1024];
                        while ((count = zin.read(buffer)) != -1) {
                            bufout.write(buffer, 0, count);
                        }

                        zin.closeEntry();
                        bufout.close();
                        fout.close();
                    }
                    zin.close();
                    // Imports the extracted VCF_FILE_NAME. If the archive had no such entry,
                    // parsing throws and the task completes with false.
                    importVcards(new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER + AppConstants.VCF_FILE_NAME));

                    // Success is set before cleanup, so a failed delete cannot change the result.
                    // The extracted VCF stays in the restore folder.
                    completionSource.setResult(true);
                    try {
                        File initialFile = new File(AppConstants.STORAGE_ROOT
                                + AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER + AppConstants.ENCRYPTED_FILE_NAME);
                        if (initialFile.exists()) {
                            initialFile.delete();
                        }

                        File zipFileDelete = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.RESTORE_FOLDER + AppConstants.ZIP_FILE_NAME);
                        if (zipFileDelete.exists()) {
                            zipFileDelete.delete();
                        }

                    } catch (Exception e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                    }


                    if (AppConstants.DEBUG) {
                        Log.i(AppConstants.LOG_TAG, "Unzipping the File ----->>>> DOne");
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        Log.i(AppConstants.LOG_TAG, "Filaed", e);
                        e.printStackTrace();
                    }
                    completionSource.setResult(false);
                }
            }
        }).start();

        return completionSource.getTask();
    }

    /**
     * Adds each contact of the vCard file to the contacts provider, as a raw contact of no account
     * with its name, phone numbers and e-mails; one batch per contact.
     */
    private void importVcards(File vcfFile) throws Exception {
        for (VCard vcard : Ezvcard.parse(vcfFile).all()) {
            // One batch per vCard. The raw contact insert must stay at index 0, because every data
            // row in the batch refers back to it.
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            if (vcard.getFormattedName() != null) {
                ops.add(newDataInsert(StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue()).build());
            }
            for (Telephone telephone : vcard.getTelephoneNumbers()) {
                // Precedence is CELL, then HOME, then WORK, then OTHER. A number with both HOME
                // and CELL types is stored as TYPE_MOBILE, and one with no listed type is stored
                // as TYPE_OTHER.
                int type = telephone.getTypes().contains(TelephoneType.CELL) ? Phone.TYPE_MOBILE
                        : telephone.getTypes().contains(TelephoneType.HOME) ? Phone.TYPE_HOME
                        : telephone.getTypes().contains(TelephoneType.WORK) ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
                ops.add(newDataInsert(Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, telephone.getText()).withValue(Phone.TYPE, type).build());
            }
            for (ezvcard.property.Email email : vcard.getEmails()) {
                ops.add(newDataInsert(Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.ADDRESS, email.getValue()).withValue(Email.TYPE, Email.TYPE_OTHER).build());
            }
            // Each batch commits on its own, so an exception here stops the import with the
            // earlier contacts already inserted, and the restore reports failure.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }

    /**
     * The back reference to operation 0 fills RAW_CONTACT_ID with the id created by the raw
     * contact insert in the same batch. The result is only correct when that insert is the first
     * operation.
     */
    private static ContentProviderOperation.Builder newDataInsert(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

}
