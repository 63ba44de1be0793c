/*
 * Starts a Dropbox operation, or defers it until the app has a stored access token. The
 * constructor reads the token. If there is none, it saves the requested operation and file names
 * to preferences and opens ActivityLogin, which reads them back after login. If there is a token,
 * it builds a client and runs the task that matches the operation code. The static preferences
 * field is set by each construction, and getClient and isConnected read it, so an instance must
 * exist before isConnected is used.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios_clasico.utils.Function;

/*--------------------------------------------------------------------------------------------------
Entry point for the Dropbox operations.
Determines if the app is linked to Dropbox. If so, starts the requested operation,
otherwise saves the pending operation and opens ActivityLogin to allow the user to log in.
----------------------------------------------------------------------------------------------------
*/

public class DropboxV2 {

    // Used for log messages
    private static final String TAG = "BACKUP_MANAGER";
    /**
     * Same preference key that ActivityLogin and DownloadBackup read and clear, so the three share
     * one stored token.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    /**
     * ActivityLogin replays only UPLOAD_FILE and DOWNLOAD_FILE after login; a deferred 2 or 3 ends
     * in its success dialog without running any task.
     */
    public static final int UPLOAD_FILE = 0;
    public static final int DOWNLOAD_FILE = 1;
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;

    /**
     * Static, so each new instance replaces it for all callers of getClient and isConnected.
     */
    private static SharedPreferences preferences;

    public DropboxV2(Context context, Activity activity, int operation, File outputFile, String fileName) {
        Function func = new Function(context);
        preferences = func.getSharedPreferences();

        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        if (accessToken == null) {
            Log.i(TAG, "The app isn't linked, open the login activity");
            this.saveFileData(operation, outputFile, fileName);
            activity.startActivity(new Intent(activity, ActivityLogin.class));

        } else {
            Log.i(TAG, "The app is linked, now upload or download a file");
            DbxClientV2 dbxClient = getClient();
            // An operation code outside 0 to 3 matches no case, so no task starts even though the
            // app is linked.
            switch (operation) {
                case UPLOAD_FILE:
                    Log.i(TAG, "DropboxV2: Uploading file: " + fileName);
                    new UploadFile(context, dbxClient, outputFile, fileName).execute();
                    break;

                case DOWNLOAD_FILE:
                    Log.i(TAG, "DropboxV2: Downloading file: " + fileName);
                    new DownloadBackup(context, activity, dbxClient, outputFile, fileName).execute();
                    break;

                case GET_FILE_LIST:
                    Log.i(TAG, "DropboxV2: Getting list of files");
                    new GetFileListFromDropbox(context, activity, dbxClient).execute();
                    break;

                case UPLOAD_AUTOMATIC_BACKUP:
                    Log.i(TAG, "DropboxV2: Uploading automatic backup");
                    new UploadBackup(context, activity, dbxClient, outputFile, fileName).execute();
                    break;
            }
        }
    }

    // Saves the pending action and the file names so that ActivityLogin can
    // perform the task after the user logs in.
    //---------------------------------------------------------------------------------------------
    private void saveFileData(int operation, File outputFile, String fileName) {
        SharedPreferences.Editor editor = preferences.edit();
        // All keys go through one editor and a single apply, so ActivityLogin reads them together.
        editor.putInt("dropbox_action", operation);

        // File to upload
        editor.putString("file_upload", fileName);

        // File to download and output file name
        editor.putString("file_download", fileName);
        // When outputFile is null, file_output keeps the value from an earlier call, and
        // ActivityLogin would use that older name for a download.
        if (outputFile != null) {
            editor.putString("file_output", outputFile.getName());
        }

        editor.apply();
    }

    private static DbxClientV2 getClient() {
        String token = preferences.getString(ACCESS_TOKEN, null);
        // Only reached from the linked branch of the constructor, where the token was already
        // found to be non-null.
        assert token != null;
        DbxRequestConfig config = new DbxRequestConfig("dropbox");
        return new DbxClientV2(config, token);
    }

    public boolean isConnected() {
        // Relies on the static preferences having been set by a constructor call; it reports
        // linked as soon as any token string is stored.
        String token = preferences.getString(ACCESS_TOKEN, null);
        return token != null;
    }
}
