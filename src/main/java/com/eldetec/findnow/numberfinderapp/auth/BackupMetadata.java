package com.eldetec.findnow.numberfinderapp.auth;

/**
 * Holds backup archive metadata in one of two modes. One wraps metadata fetched from storage; the
 * other holds a builder for new metadata to upload. In builder mode, the getters build a snapshot
 * on first use.
 */
public class BackupMetadata {

    com.google.firebase.storage.StorageMetadata.Builder metadataBuilder;
    com.google.firebase.storage.StorageMetadata metadata;

    // Internal constructor
    BackupMetadata(com.google.firebase.storage.StorageMetadata metadata) {
        this.metadata = metadata;
    }

    public BackupMetadata() {
        metadataBuilder = new com.google.firebase.storage.StorageMetadata.Builder();
    }

    public long getSizeBytes() {
        ensureMetadata();
        return metadata.getSizeBytes();
    }

    /**
     * Returns -1 when num_items is missing or unparseable. For example, "12" gives 12, and "x"
     * gives -1.
     */
    public int getNumItems() {
        ensureMetadata();
        String value = metadata.getCustomMetadata("num_items");
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception ignore) {
            }
        }
        return -1;
    }

    public long getCreationTimeMillis() {
        ensureMetadata();
        return metadata.getCreationTimeMillis();
    }

    /**
     * Builds only once. After the first getter call, setNumItems still changes the builder, and so
     * the upload, but the getters keep returning the earlier snapshot.
     */
    private void ensureMetadata() {
        if (metadata == null && metadataBuilder != null) {
            metadata = metadataBuilder.build();
        }
    }

    /** For new metadata only: the number of contacts in the archive, read back by getNumItems. */
    public void setNumItems(int numItems) {
        metadataBuilder.setCustomMetadata("num_items", String.valueOf(numItems));
    }
}
