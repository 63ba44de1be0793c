/*
 * Lists the backup files found on the device in a background task, then lets the user restore one
 * of them or delete them all. The constructor shows a progress dialog at once, and loadBackups
 * fills listFiles from BackupManager. showSearchResult then closes the progress dialog and opens
 * either the list or an error dialog. Picking an entry asks for confirmation before restoring, and
 * the delete button asks before clearing the list and the stored backups. listFiles and
 * listBackups are shared between the list dialog and the delete step.
 */
package mic.app.gastosdiarios_clasico.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * This class searches the backups saved on the device.
 */
@SuppressLint("StaticFieldLeak")
public class SearchBackupsOnDevice extends AsyncTask {

    private static final String TAG = "SEARCH_BACKUPS";
    private Context context;
    private Activity activity;
    private CustomDialog dialog;
    /**
     * Filled by loadBackups; positions in the list view index straight into it.
     */
    private List<ModelFileBackup> listFiles = new ArrayList<>();
    private BackupManager backupManager;
    /**
     * Set in dialogBackups and reused by deleteAllBackups, which can be reached only from that
     * dialog's delete button.
     */
    private ListView listBackups;
    private ProgressDialog dlg;
    private String message;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBackups();
    }

    @Override
    protected void onPostExecute(Object result) {
        showSearchResult((Boolean) result);
    }

    public SearchBackupsOnDevice(Context context, Activity activity) {

        this.activity  = activity;
        this.context  = context;

        dialog = new CustomDialog(context, activity);
        backupManager = new BackupManager(context, activity);
        Function func = new Function(context);

        // ProgressDialog.show displays the dialog right away, before execute is called; it cannot
        // be cancelled and is dismissed in showSearchResult.
        dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_05));
        dlg.setCancelable(false);
    }

    protected Boolean loadBackups(Void... values) {

        message = "";

        try {

            // Any RuntimeException from the search is caught and turned into a false result that
            // carries its message.
            listFiles = backupManager.createListBackups(true);

        } catch (RuntimeException e) {

            Log.i(TAG, "Error: " + e.getMessage());
            message = e.getMessage();

            return false;
        }

        return true;
    }

    protected void showSearchResult(Boolean result) {

        if (!isCancelled()) {

            // The progress dialog is closed whatever the result, before the next dialog opens.
            dlg.dismiss();

            if (result) {
                dialogBackups();
            } else {

                int id = R.string.message_attention_47;
                dialog.createDialog(id, message, R.layout.dialog_attention);
            }
        }
    }

    private void dialogBackups() {

        Dialog result = dialog.buildDialog(R.layout.dialog_list_backups, true);
        TextView title = dialog.setTitleDialog(R.id.titleDialog);
        listBackups = dialog.setListViewDialog(R.id.listBackups);
        Button delete = dialog.setButtonDialog(R.id.buttonDeleteAll);
        Button cancel = dialog.setButtonDialog(R.id.buttonClose);

        // With no backups the delete button is disabled, but the dialog still opens with an empty
        // list.
        if (listFiles.isEmpty()) {
            delete.setEnabled(false);
        }

        title.setText(R.string.database_device);
        listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BackupManager.BACKUP_DEVICE));

        listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes listFiles directly, because the adapter is built from that same
                // list.
                ModelFileBackup model = listFiles.get(position);
                dialogRestoreBackup(model.getFileName());
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllBackups();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
            }
        });
    }

    private void dialogRestoreBackup(final String fileName) {

        Dialog result = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView body = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        body.setText(R.string.message_question_04);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                result.dismiss();
                // The confirmation dialog is closed before the restore starts.
                restore(fileName);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
            }
        });
    }

    private void restore(String fileName) {

        // The restore method is chosen by file name. Names containing "string" go through the
        // semicolon text restore, read from the app's folder, which finishes the activity when
        // done. All others use BackupManager.restoreBackup, which runs synchronously on the UI
        // thread.
        if (fileName.contains("string")) {
            new RestoreBackupString(context, activity, false, true).execute(new String[]{fileName});
        } else {

            // restoreBackup's boolean result picks the dialog, and the message line is left empty
            // in both cases.
            if (backupManager.restoreBackup(fileName)) {
                dialog.createDialog(R.string.message_information_02, "", R.layout.dialog_information);
            } else {
                dialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
            }
        }
    }

    private void deleteAllBackups() {

        Dialog result = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView body = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        body.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is cleared and the adapter rebuilt before the backups are deleted, so
                // the view empties at once.
                listFiles.clear();
                listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BackupManager.BACKUP_DEVICE));

                Toast.makeText(context, R.string.message_toast_15, Toast.LENGTH_LONG).show();

                backupManager.deleteAllBackups();

                // The confirmation closes, but the list dialog behind it stays open, now showing
                // an empty list.
                result.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.dismiss();
            }
        });
    }

}
