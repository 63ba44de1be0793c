/*
 * AsyncTask that downloads a named file from the app folder in Dropbox into a local file and then
 * offers to restore it. The constructor builds and shows the progress dialog, so it has to be
 * called on the UI thread before execute. downloadBackup runs in the background and streams the
 * remote file into fileOutput. showDownloadResult then runs on the UI thread, shows the outcome
 * and, on success, opens a confirmation dialog. If the user confirms, restore chooses the restore
 * method from the file name. When Dropbox reports a bad or missing token, the stored token is
 * removed, so the next DropboxV2 call sends the user back to login.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.RestoreBackupString;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Download a backup from dropbox.
 * -------------------------------------------------------------------------------------------------
 */

@SuppressLint("StaticFieldLeak")
public class DownloadBackup extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DROPBOX_INFORMATION";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private Button buttonClose;
    private Context context;
    private Activity activity;
    private DbxClientV2 client;
    private File fileOutput;
    private String fileName;
    /**
     * Remote folder prefix; for example, if app_folder is "Expenses" and fileName is "b.db", the
     * remote path becomes "/Expenses/b.db".
     */
    private String dropboxDir;
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage, textFileName;
    private boolean closeDialog = false;

    /**
     * Filled with the error text in the background method and shown by showDownloadResult when the
     * result is false.
     */
    private String message;
    private Function func;

    /**
     * Constructor of the class
     * ---------------------------------------------------------------------------------------------
     */
    public DownloadBackup(Context context, Activity activity, DbxClientV2 dbxClient, File fileOutput, String fileName) {
        this.context = context;
        this.activity = activity;
        this.client = dbxClient;
        this.fileOutput = fileOutput;
        this.fileName = fileName;

        this.func = new Function(this.context);
        this.dropboxDir = "/" + this.func.getstr(R.string.app_folder) + "/";

        this.dlgProgress = new Dialog(this.context);
        this.dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dlgProgress.setContentView(R.layout.dialog_connection);
        this.dlgProgress.setCancelable(true);
        this.dlgProgress.show();

        ImageView imageLogo = this.dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = this.dlgProgress.findViewById(R.id.textTitle);

        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.database_dropbox);

        this.progressAction = this.dlgProgress.findViewById(R.id.progressAction);
        this.textMessage = this.dlgProgress.findViewById(R.id.textMessage);
        this.textFileName = this.dlgProgress.findViewById(R.id.textFileName);

        this.textMessage.setText(R.string.message_dropbox_02);

        this.buttonClose = this.dlgProgress.findViewById(R.id.buttonClose);
        // Hidden while the download runs and made visible in showDownloadResult once a result is
        // known.
        this.buttonClose.setVisibility(View.GONE);
        this.buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onCancelled directly, which dismisses the progress dialog and finishes
                // ActivityLogin if it is still open.
                onCancelled();
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.downloadBackup(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.showDownloadResult(result);
    }

    /**
     * Download backup task.
     * Downloads the file from the app folder in Dropbox to the output file.
     * ---------------------------------------------------------------------------------------------
     */

    protected Boolean downloadBackup(Void... params) {
        // The local app directory is created or checked first; if it does not exist, the method
        // returns false without trying the network.
        File appDir = this.func.createAppDirectory();
        if (this.func.existAppDirectory(appDir)) {
            try {

                // path of the file in the app folder
                String filePath = this.dropboxDir + this.fileName;

                // get metadata and download file
                Metadata metadata = this.client.files().getMetadata(filePath);
                if (metadata != null) {
                    FileOutputStream outputStream = new FileOutputStream(this.fileOutput);
                    // The lower-cased path from the metadata is the download path;
                    // FileOutputStream truncates fileOutput, so an existing local file is
                    // overwritten.
                    this.client.files().download(metadata.getPathLower()).download(outputStream);
                }

                return true;

            } catch (IOException | DbxException e) {

                // The localized prefix and the exception text are joined, and the two checks below
                // search that combined text for token-related phrases.
                this.message = this.func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();
                if (this.message.contains("token is malformed")) {
                    // Clearing the token makes DropboxV2 find no token next time and open the
                    // login activity again instead of reusing a rejected token.
                    this.clearKeyToken();
                }

                if (this.message.contains("oauth2-access-token")) {
                    this.clearKeyToken();
                }

                Log.i(TAG, "Error: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Shows the result message and hides the progress bar.
     * ---------------------------------------------------------------------------------------------
     */
    protected void showDownloadResult(Boolean result) {
        // Nothing is updated if the task was cancelled, since the dialog may already be gone.
        if (!this.isCancelled()) {
            // Show the result message.
            if (result) {
                this.message = this.func.getstr(R.string.message_file_downloaded) + "\n\n" + this.fileName;
                this.textMessage.setText(this.message);

                if (this.closeDialog) {
                    this.dlgProgress.dismiss();
                }

                // The restore question is only asked after a successful download, and it receives
                // the same local file that was just written.
                this.dialogRestoreBackup(this.fileOutput);
            } else {
                // Shows the error text prepared in downloadBackup.
                this.textMessage.setText(this.message);
            }

            this.buttonClose.setVisibility(View.VISIBLE);
            // The progress bar is hidden on both outcomes, and the close button becomes the only
            // way to leave the dialog.
            this.progressAction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.dlgProgress.dismiss();
        // Finishing ActivityLogin here stops a download that was started after login from leaving
        // the login screen behind.
        this.killActivityLogin();
    }

    /**
     * A dialog box is shown to the user to ask if wants deploy the download file in the system.
     * ---------------------------------------------------------------------------------------------
     */
    private void dialogRestoreBackup(final File file) {

        CustomDialog custom = new CustomDialog(this.context, this.activity);
        final Dialog dialog = custom.buildDialog(R.layout.dialog_confirm, true);

        TextView message = custom.setTextDialog(R.id.textBody);
        message.setText(R.string.message_question_04);

        Button buttonPositive = custom.setButtonDialog(R.id.buttonOk);
        Button buttonNegative = custom.setButtonDialog(R.id.buttonCancel);

        // define a positive action
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirmation dialog is dismissed before the restore starts, and the restore
                // reports its result in the still-open progress dialog.
                restore(file);
            }
        });

        // define a negative button action
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deploy the backup by the type format
     * ---------------------------------------------------------------------------------------------
     */
    private void restore(File file) {
        Log.i(TAG, "Confirmation to restore file: " + this.fileName);
        // The format is chosen by a substring of the remote name. For example, "backup_string.txt"
        // goes to RestoreBackupString, while "backup.db" is copied as a raw database file.
        if (this.fileName.contains("string")) {
            Log.i(TAG, "STRING Format");
            this.closeDialog = true;

            RestoreBackupString restoreBackup = new RestoreBackupString(this.context, this.activity, true, false);
            restoreBackup.setDialogProgress(this.dlgProgress);
            // RestoreBackupString reuses the progress dialog and is passed the file name, not the
            // downloaded File object.
            restoreBackup.execute(this.fileName);

        } else {

            this.closeDialog = false;
            BackupManager backup = new BackupManager(this.context, this.activity);
            // Destination is the path of the app database named "database", which the downloaded
            // file replaces.
            File dstFile = new File(this.context.getDatabasePath("database").toString());

            // The result of copyFile picks which message is shown; on success the restored file
            // name is also shown.
            if (backup.copyFile(file, dstFile)) {
                this.textMessage.setText(R.string.message_information_02);
                this.textFileName.setText(this.fileName);
                this.textFileName.setVisibility(View.VISIBLE);
            } else {
                this.textMessage.setText(R.string.message_attention_04);
            }
        }
    }

    /**
     * kill the activity ActivityLogin
     * ---------------------------------------------------------------------------------------------
     */
    private void killActivityLogin() {
        // The static instance is null if ActivityLogin was never created, for example when the
        // token already existed and login was skipped.
        Activity activityLogin = ActivityLogin.getInstance();
        if (activityLogin != null) {
            activityLogin.finish();
        }
    }

    /**
     * delete token key from the preferences
     * -------------------------------------------------------------------------------------------*/
    private void clearKeyToken() {
        SharedPreferences data = this.func.getSharedPreferences();
        data.edit().putInt("dropbox", 0).apply();
        data.edit().remove(ACCESS_TOKEN).apply();
    }
}
