/*
 * Lists the backup files in the app's Dropbox folder on a background thread, deletes surplus
 * automatic backups, and shows the rest in a list where the user can pick one. The constructor
 * builds and shows a progress dialog. The background step reads the folder entries and keeps only
 * .db, .sqlite and .string names. It labels and dates each one, sorts them newest first and prunes
 * the old automatic ones. The result step then either opens the list, where a tap starts
 * DownloadBackup, or shows the error text. listFiles is shared: it is filled in the background and
 * read later by the list dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * One-shot AsyncTask: the constructor shows the progress dialog, so it must run on a thread that
 * can show UI, and execute() then starts the listing.
 */
@SuppressLint("StaticFieldLeak")
public class GetFileListFromDropbox extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DROPBOX_INFORMATION";
    /**
     * Preferences key removed by clearKeyToken when a Dropbox error mentions a token problem.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * Mode value handed to AdapterFileBackup for the Dropbox list.
     */
    private static final int BACKUP_DROPBOX = 3;

    private Context context;
    private Activity activity;
    private DbxClientV2 client;
    private Function func;
    /**
     * Row positions in the list dialog match indices here, because the adapter and the click
     * handler both use this same list.
     */
    private List<ModelFileBackup> listFiles;
    /**
     * Has a leading and a trailing slash, so a remote path is simply dropboxDir + fileName.
     */
    private String dropboxDir;
    private String message;

    // VIEWS
    private CustomDialog dialog;
    private Dialog dlgProgress; // Progreso de la acción
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    @Override
    protected Boolean doInBackground(Void ... params) {
        return listFilesInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showListResult(result);
    }

    public GetFileListFromDropbox(Context context, Activity activity, DbxClientV2 client) {
        listFiles = new ArrayList<>();
        this.context = context;
        this.activity = activity;
        this.client = client;
        func = new Function(context);
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        // Mostrar dialog sobre el progreso de la lista de archivos en Dropbox
        dialog = new CustomDialog(context, activity);
        // Relaxes the StrictMode policy of the constructing thread to permit all operations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();
        ImageView imageLogo = (ImageView) dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = (TextView) dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.database_dropbox);
        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_progress_07);
        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        // The close button stays hidden until a result arrives; pressing it calls onCancelled
        // directly, which dismisses the progress dialog and finishes the login activity.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelled();
            }
        });
    }

    /*
        1. USER = database.extension
        2. AUTOMATIC = database_AAAA-MM-DD.extension

        3. D_B = 22 characters
        4. database.db

        5. SQLITE = 26 characters
        6. database.sqlite
    */
    protected Boolean listFilesInBackground(Void ... params) {
        // Returns true once the folder is listed, or false on a DbxException with message set for
        // showListResult. Example: entries database.db, a 22-character automatic .db and notes.txt
        // give two items, because notes.txt fails the extension check.
        try {
            for (Metadata metadata : client.files().listFolder(dropboxDir).getEntries()) {
                String fileName = metadata.getName();
                // Archivos db, sqlite y string
                if (getExtension(fileName).equals("db") || getExtension(fileName).equals("sqlite") || getExtension(fileName).equals("string")) {
                    // The last argument is the format label that cleanBackupFolder compares with
                    // the automatic label; the date stays empty for any name that is not an
                    // automatic backup.
                    listFiles.add(new ModelFileBackup(fileName, getFileDate(fileName), "", getFileType(fileName)));
                }
            }

            // Sorting must come before pruning, because cleanBackupFolder keeps the first eight
            // positions and these have to be the newest.
            sortList(listFiles);

            // Eliminar backup antiguos
            cleanBackupFolder(listFiles);

            return true;
        } catch (DbxException ex) {
            // The token checks below match fixed substrings inside this combined text, which
            // includes the Dropbox exception message.
            message = func.getstr(R.string.message_dropbox_04) + "\n" + ex.getMessage();
            // Problema con la clave de identificación
            if (message.contains("token is malformed")) {
                // Both token-related messages lead to the same reset of the saved preferences.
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

    // Mostrar el resultado de la carga del archivo
    protected void showListResult(Boolean result) {
        // Does nothing once cancelled. On success it opens the backup list, then onCancelled
        // closes the progress dialog and finishes the login activity, so only the list remains. On
        // failure the progress dialog stays open with the error and its close button.
        if (!isCancelled()) {
            if (result) {
                dialogBackups();
                onCancelled();
            } else {
                textMessage.setText(message);
            }
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }

    /**
     * Builds the list through CustomDialog; the delete-all button is disabled when there are no
     * files and hidden in every case. Tapping row n downloads listFiles.get(n) into the local file
     * that BackupManager picks for that name.
     */
    private void dialogBackups() {
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_backups, true);
        TextView title = dialog.setTitleDialog(R.id.titleDialog);
        ListView backupList = dialog.setListViewDialog(R.id.listBackups);
        Button buttonDeleteAll = dialog.setButtonDialog(R.id.buttonDeleteAll);
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        if (listFiles.isEmpty()) {
            buttonDeleteAll.setEnabled(false);
        }
        title.setText(R.string.database_dropbox);
        buttonDeleteAll.setVisibility(View.INVISIBLE);
        backupList.setAdapter(new AdapterFileBackup(context, listFiles, BACKUP_DROPBOX));
        backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ModelFileBackup itemSelect = listFiles.get(position);
                File outputFile = new BackupManager(context, activity).getFileContainer(itemSelect.getFileName());
                // Descargar archivo desde Dropbox
                new DownloadBackup(context, activity, client, outputFile, itemSelect.getFileName()).execute();
            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Sorts by date text ascending, ignoring case, then reverses, giving newest first because
     * AAAA-MM-DD text sorts in date order. Files without a date carry an empty string, which sorts
     * first and therefore ends up last.
     */
    private void sortList(List<ModelFileBackup> data) {
        final Comparator<ModelFileBackup> comparator = new Comparator<ModelFileBackup>() {
            @Override
            public int compare(ModelFileBackup card1, ModelFileBackup card2) {
                return card1.getFileDate().compareToIgnoreCase(card2.getFileDate());
            }
        };
        Collections.sort(data, comparator);
        Collections.reverse(data);
    }

    /**
     * Only entries whose format equals the automatic label are deleted, and only past index 7.
     * Example: ten automatic backups sorted newest first keep indices 0 to 7 and lose the two
     * oldest, while user files are kept at any position.
     */
    private void cleanBackupFolder(List<ModelFileBackup> files) {
        int backupsToKeep = 8;

        for (int i = 0; i < files.size(); i++) {
            ModelFileBackup file = files.get(i);
            if (i > (backupsToKeep - 1) && file.getFileFormat().equals(func.getstr(R.string.automatic))) {
                // A failed remote delete is only logged; the entry is still removed from the list
                // below.
                deleteFile(file.getFileName());
                files.remove(i);
                // Al eliminar un item, la posición de los demás archivos se reordena
                i--;
            }
        }
    }

    // Eliminar archivo desde Dropbox
    private void deleteFile(String fileName) {
        // getMetadata throws when the file is absent, so a missing file ends in the log without
        // any delete call; the delete uses the lower-case path that the metadata returns.
        try {
            // Verificar si archivo existe
            String path = dropboxDir + fileName;
            Metadata metadata = client.files().getMetadata(path);
            // Eliminar archivo existente
            client.files().delete(metadata.getPathLower());
            // Show console message
            Log.i(TAG, "The file: " + fileName + " was successfully deleted!");
        } catch (DbxException ex) {
            // Show console message
            Log.i(TAG, "Error: " + ex.getMessage());
        }
    }

    private String getExtension(String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name comes back: notes gives notes,
        // while archive.tar.db gives db.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Only length and extension are checked; characters 9 to 18 are taken as the date. This fits a
     * nine-character prefix plus ten date characters: 9 + 10 + 3 = 22 for .db, and 9 + 10 + 7 = 26
     * for .sqlite.
     */
    private String getFileDate(String fileName) {
        String date = "";
        // Archivo D_B
        if (fileName.length() == 22 && getExtension(fileName).equals("db")) {
            date = fileName.substring(9, 19);
        }
        // Archivo SQLITE
        if (fileName.length() == 26 && getExtension(fileName).equals("sqlite")) {
            date = fileName.substring(9, 19);
        }
        return date;
    }

    /**
     * The exact user names map to the user label plus extension, and automatic-length names map to
     * the automatic label. Anything else, null included, is returned unchanged.
     */
    private String getFileType(String fileName) {
        if (fileName != null) {
            // User database
            if (fileName.equals("database.db")) {
                return func.getstr(R.string.user) + " db";
            }
            // User database
            if (fileName.equals("database.sqlite")) {
                return func.getstr(R.string.user) + " sqlite";
            }
            // Automatic database (.db)
            if (fileName.length() == 22 && getExtension(fileName).equals("db")) {
                return func.getstr(R.string.automatic);
            }
            // Automatic database (.sqlite)
            if (fileName.length() == 26 && getExtension(fileName).equals("sqlite")) {
                return func.getstr(R.string.automatic);
            }
        }
        return fileName;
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
