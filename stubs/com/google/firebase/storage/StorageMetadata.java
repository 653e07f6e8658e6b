// Stand-in for Firebase Storage's StorageMetadata (not served by any registry): size, time and custom keys.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {

    private final long sizeBytes;
    private final long creationTimeMillis;
    private final Map<String, String> customMetadata;

    StorageMetadata(long sizeBytes, long creationTimeMillis, Map<String, String> customMetadata) {
        this.sizeBytes = sizeBytes;
        this.creationTimeMillis = creationTimeMillis;
        this.customMetadata = customMetadata;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {

        public StorageMetadata build() {
            return new StorageMetadata(0L, 0L, new HashMap<String, String>());
        }
    }
}
