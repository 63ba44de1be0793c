package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * This activity starts the Dropbox OAuth2 authentication to log the user in.
 * We are trying to obtain a key to link this app to a Dropbox account.
 * The key is essential in order to make requests to the Dropbox V2 HTTP API.
 * We will then request this token from the session and save it.
 *
 * After the user logs in and allows the app access to their Dropbox, we save the user's
 * Dropbox access token in the shared preferences for later use.
 * -----------------------------------------------------------------------------------------------*/

public class ActivityLogin extends Activity {

    /**
     * This preference key is shared with DownloadBackup and DropboxV2; all three must stay the
     * same.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private static final int UPLOAD_FILE = 0;
    private static final int DOWNLOAD_FILE = 1;

    /**
     * Static so that the static getClient can read the token. Each onCreate replaces it.
     */
    private static SharedPreferences preferences;
    private static Activity activityLogin;
    private Function func;

    /**
     * Counts onResume checks. The first resume happens before the browser returns and finds no
     * token, so the error dialog only shows from the second failed check on.
     */
    private int counterIntents = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activityLogin = this;
        func = new Function(this);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);

        String APP_KEY = "YOUR_DROPBOX_APP_KEY";
        // Opens the external OAuth flow; on return the activity resumes and onResume reads the
        // token.
        Auth.startOAuth2Authentication(this, APP_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null token here also clears any token saved earlier, so a cancelled login unlinks the
        // app.
        String accessToken = getAccessToken();
        if (accessToken != null) {
            // Access token fetched successfully
            this.doActions();
        } else if (counterIntents >= 2) {
            this.dialogErrorGettingToken();
        }
    }

    /**
     * Get the access token and save it
     * -------------------------------------------------------------------------------------------*/
    private String getAccessToken() {
        // Runs on every resume, so the "dropbox" flag and the saved token are rewritten each time.
        String accessToken = Auth.getOAuth2Token(); // get the access token from the session
        counterIntents++;
        if (accessToken != null) {
            // save the access token in the preferences
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().remove(ACCESS_TOKEN).apply();
        }
        return accessToken;
    }

    /**
     * Do some task according to dropbox_action variable
     * -------------------------------------------------------------------------------------------*/
    private void doActions() {
        // The default of 3 matches no case here, so a missing action, or the value 3
        // (UPLOAD_AUTOMATIC_BACKUP or GET_FILE_LIST = 2), only shows the success dialog.
        int action = preferences.getInt("dropbox_action", 3);
        String fileName;
        switch (action) {
            case UPLOAD_FILE:

                fileName = preferences.getString("file_upload", null);
                new UploadFile(this, getClient(), this.getFile(fileName), fileName)
                        .execute();

                break;

            case DOWNLOAD_FILE:

                fileName = preferences.getString("file_download", null);
                String outputName = preferences.getString("file_output", null);

                // The download is skipped without any message when the app directory cannot be
                // created.
                if (func.existAppDirectory(func.createAppDirectory())) {
                    new DownloadBackup(this, this, getClient(), this.getFile(outputName), fileName).execute();
                }

                break;

            default:
                this.dialogSuccess();
                break;
        }
    }

    private static DbxClientV2 getClient() {
        String token = preferences.getString(ACCESS_TOKEN, null);
        DbxRequestConfig config = new DbxRequestConfig("dropbox");
        return new DbxClientV2(config, token);
    }

    /**
     * Builds a path inside the app folder on external storage, for example
     * "<external>/<app_folder>/backup.db".
     */
    private File getFile(String fileName) {
        File filePath = Environment.getExternalStorageDirectory();
        return new File(filePath, "/" + func.getstr(R.string.app_folder) + "/" + fileName);
    }

    /**
     * Show a success dialog
     * -------------------------------------------------------------------------------------------*/
    private void dialogSuccess() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_information);
        dialog.show();

        View view = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        Theme theme = new Theme(this, view);

        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);

        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        TextView textLine2 = theme.setTextDialog(R.id.textLine2);

        textLine1.setText(R.string.message_drive_01);
        textLine2.setVisibility(View.GONE);

        Button buttonOk = theme.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Show an error dialog when the access token could not be obtained
     * -------------------------------------------------------------------------------------------*/
    private void dialogErrorGettingToken() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attention);
        dialog.show();

        View view = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        Theme theme = new Theme(this, view);

        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);

        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        TextView textLine2 = theme.setTextDialog(R.id.textLine2);

        textLine1.setText(R.string.message_dropbox_03);
        textLine2.setVisibility(View.GONE);

        // Clears the token again so the next DropboxV2 call goes back to login instead of reusing
        // a bad token.
        clearKeyToken();

        Button buttonOk = theme.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Returns the activity instance
     * -------------------------------------------------------------------------------------------*/
    public static Activity getInstance() {
        return activityLogin;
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
