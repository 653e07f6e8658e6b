// Stand-in for Firebase Storage's StorageReference (not served by any registry): a path below the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path + "/" + pathString;
        return new StorageReference(storage, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    // Custom metadata sits next to the object in <name>.metadata (java.util.Properties).
    public Task<StorageMetadata> getMetadata() {
        File file = new File(storage.baseDir, path);
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                    "Object does not exist at location."));
        }
        Map<String, String> custom = new HashMap<>();
        File metadataFile = new File(file.getPath() + ".metadata");
        if (metadataFile.isFile()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(metadataFile)) {
                properties.load(in);
            } catch (IOException e) {
                return Tasks.forException(StorageException.fromException(e));
            }
            for (String key : properties.stringPropertyNames()) {
                custom.put(key, properties.getProperty(key));
            }
        }
        // Stored objects are never changed in place, so the file's time is its creation time.
        return Tasks.forResult(new StorageMetadata(file.length(), file.lastModified(), custom));
    }

    // The object is the file's copy; the metadata's custom keys go to <name>.metadata.
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // Only a URI whose path names a local file can be uploaded here, while the real putFile
        // can also read content URIs through the app's ContentResolver. The copy is done before
        // this returns, so the task is already finished; the real upload runs in the background.
        File file = new File(storage.baseDir, path);
        try {
            file.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Properties properties = new Properties();
            properties.putAll(metadata.customMetadata);
            try (OutputStream out = new FileOutputStream(file.getPath() + ".metadata")) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(StorageException.fromException(e)));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /**
     * The copy is made before this returns, so the task is already complete; the real getFile
     * downloads in the background and can be paused or cancelled.
     */
    public FileDownloadTask getFile(File destinationFile) {
        File file = new File(storage.baseDir, path);
        if (path.isEmpty() || !file.isFile()) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(new StorageException(
                    StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.")));
        }
        try {
            Files.copy(file.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(StorageException.fromException(e)));
        }
        return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
    }
}
