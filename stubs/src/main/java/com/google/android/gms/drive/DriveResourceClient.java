// Stand-in for Google Play services' com.google.android.gms.drive.DriveResourceClient.
// Plain stand-in: every call completes with a failure (ApiException), which DriveApi shows and lets the
// user close; no Drive content is ever read or written.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveResourceClient {

    private static final int API_NOT_CONNECTED = 17;

    DriveResourceClient() {
    }

    /**
     * The returned task has already failed when the caller gets it, whereas the library's Drive
     * calls complete later.
     */
    private static <T> Task<T> unavailable() {
        return Tasks.forException(new ApiException(API_NOT_CONNECTED, "Google Drive is not available"));
    }

    public Task<DriveFolder> getRootFolder() {
        return unavailable();
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return unavailable();
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        return unavailable();
    }

    public Task<DriveContents> createContents() {
        return unavailable();
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        return unavailable();
    }

    public Task<DriveContents> openFile(DriveFile file, int mode) {
        return unavailable();
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        return unavailable();
    }

    public Task<Void> discardContents(DriveContents contents) {
        return unavailable();
    }

    public Task<Void> delete(DriveFile file) {
        return unavailable();
    }
}
