/*
 * Uploads one local file to the app's Dropbox folder on a background thread, overwriting any file
 * of the same name, and reports the outcome in a progress dialog. The constructor shows the dialog
 * with its close button hidden, and uploadInBackground performs the upload. showUploadResult
 * writes the success or error text and reveals the button. Pressing it dismisses the dialog and
 * finishes the login activity. Unlike UploadBackup, it records no backup date and leaves
 * StrictMode unchanged.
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
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

@SuppressLint("StaticFieldLeak")
public class UploadFile extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DROPBOX_INFORMATION";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private DbxClientV2 client;
    private File fileInput;
    private String fileName;
    private Function func;
    private String dropboxDir;
    private String message;

    // VIEWS
    private Dialog dlgProgress; // Progress de la acción
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    @Override
    protected Boolean doInBackground(Void ... params) {
        return uploadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showUploadResult(result);
    }

    /**
     * The constructor calls show(), so it must run where dialogs can be shown; the network calls
     * happen only in doInBackground, off the constructing thread.
     */
    public UploadFile(Context context, DbxClientV2 client, File fileInput, String fileName) {
        this.client = client;
        this.fileInput = fileInput;
        this.fileName = fileName;
        func = new Function(context);
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        // Mostras dialog sobre el progreso de la operación en Dropbox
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
        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        // Pressing close runs the overridden onCancelled, which dismisses the dialog and finishes
        // the login activity.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelled();
            }
        });
    }

    /**
     * OVERWRITE replaces a same-named remote file; a missing local file throws
     * FileNotFoundException and takes the error branch.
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
     * Ignored after cancellation; otherwise the dialog stays open for both outcomes until close is
     * pressed.
     */
    protected void showUploadResult(Boolean result) {
        if (!isCancelled()) {
            if (result) {
                message = func.getstr(R.string.message_file_uploaded) + "\n\n" + fileName;
                textMessage.setText(message);
            } else {
                textMessage.setText(message);
            }
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }
    }

    /**
     * Runs both when the close button calls it directly and when the framework finishes after
     * cancel(); either way the dialog is dismissed and the login activity finished.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }

    /**
     * Finishes the login activity through its static instance, if one exists.
     */
    private void killActivityLogin() {
        Activity instance = ActivityLogin.getInstance();
        if (instance != null) {
            instance.finish();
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
