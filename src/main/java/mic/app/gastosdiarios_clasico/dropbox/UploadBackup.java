/*
 * Uploads one local backup file to the app's Dropbox folder on a background thread, replacing any
 * file of the same name, while a progress dialog reports the outcome. The constructor builds and
 * shows the dialog. uploadInBackground sends the file and records an error text on failure, and
 * showUploadResult then displays the result. Only a successful upload records the Dropbox backup
 * date through BackupManager. Failures whose text mentions a token problem clear the saved access
 * token.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.utils.Function;

@SuppressLint("StaticFieldLeak")
public class UploadBackup extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DROPBOX_INFORMATION";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private DbxClientV2 client;
    private File fileInput;
    private String fileName;
    private Function func;
    private String dropboxDir;
    private BackupManager backupManager;
    private String message;

    // VIEWS
    private Dialog dlgProgress; // Progress de la acción
    private ProgressBar progressAction;
    private TextView textMessage;

    @Override
    protected Boolean doInBackground(Void ... params) {
        return uploadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showUploadResult(result);
    }

    /**
     * fileName is the target name in Dropbox and can differ from the name of the local fileInput.
     */
    public UploadBackup(Context context, Activity activity, DbxClientV2 client, File fileInput, String fileName) {
        this.client = client;
        this.fileInput = fileInput;
        this.fileName = fileName;
        func = new Function(context);
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";
        backupManager = new BackupManager(context, activity);

        // Mostras dialog sobre el progreso de la operación en Dropbox
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Relaxes the StrictMode policy of the constructing thread to permit all operations.
        StrictMode.setThreadPolicy(policy);
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();
        ImageView logo = (ImageView) dlgProgress.findViewById(R.id.imageLogo);
        TextView title = (TextView) dlgProgress.findViewById(R.id.textTitle);
        logo.setImageResource(R.drawable.dropbox);
        title.setText(R.string.database_dropbox);
        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_01);
        Button buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        // This class does not override onCancelled, so the listener runs AsyncTask's own version.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelled();
            }
        });
    }

    /**
     * OVERWRITE replaces an existing file at the same path instead of failing. A missing local
     * file throws FileNotFoundException, which is an IOException, so it takes the same error
     * branch as Dropbox errors.
     */
    protected Boolean uploadInBackground(Void ... params) {
        try {
            String path = dropboxDir + fileName;
            FileInputStream inputStream = new FileInputStream(fileInput);
            client.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            return true;
        } catch (DbxException | IOException ex) { // Todas las excepciones IOException
            // The token checks below look for fixed substrings in this combined text.
            message = func.getstr(R.string.message_dropbox_04) + "\n" + ex.getMessage();
            // Problema con la clave de identificación
            if (message.contains("token is malformed")) {
                clearKeyToken();
            }
            if (message.contains("oauth2-access-token")) {
                clearKeyToken();
            }
            // Show console message
            Log.i(TAG, "Error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Does nothing after cancellation. On success the progress text is replaced by the uploaded
     * file name before the dialog closes; on failure message already holds the error built in
     * uploadInBackground.
     */
    protected void showUploadResult(Boolean result) {
        if (!isCancelled()) {
            if (result) {
                message = func.getstr(R.string.message_file_uploaded) + "\n\n" + fileName;
                textMessage.setText(message);
                // The date is saved only when the upload succeeded.
                backupManager.saveBackupDate(BackupManager.BACKUP_DROPBOX);
            } else {
                textMessage.setText(message);
            }
            progressAction.setVisibility(View.GONE);
            // The dialog is closed right after the success text is set, so the success message is
            // barely visible. On error it stays open so the user can read the message.
            if (result) {
                dlgProgress.dismiss();
            }
        }
    }

    // Limpiar clave de identificación
    private void clearKeyToken() {
        // Two separate apply() calls: the dropbox int becomes 0, and the ACCESS_KEY entry is
        // removed.
        SharedPreferences preferences = func.getSharedPreferences();
        preferences.edit().putInt("dropbox", 0).apply();
        preferences.edit().remove(ACCESS_TOKEN).apply();
    }

}
