// Stand-in for Firebase Storage's StorageReference (not served by any registry): a path below the storage folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
}
