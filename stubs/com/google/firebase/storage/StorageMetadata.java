// Stand-in for Firebase Storage's StorageMetadata (not served by any registry): size, time and custom keys (a Builder sets custom keys for an upload).
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {

    private final long sizeBytes;
    private final long creationTimeMillis;
    final Map<String, String> customMetadata;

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

        private final Map<String, String> customMetadata = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            // Built metadata carries only custom keys, with size and creation time fixed at 0, and
            // the real Builder's other setters, such as setContentType, are absent.
            return new StorageMetadata(0L, 0L, new HashMap<>(customMetadata));
        }
    }
}
