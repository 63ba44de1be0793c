/*
 * Runs the phone's link to a backup server from start to finish. It signs into a Google account,
 * finds or registers that email on the server, then uploads the local database as a new backup or
 * lists the user's server backups for restore or deletion, depending on the "server_action" intent
 * extra. The chain is onResume, then signIn and onActivityResult, then searchUser (falling back to
 * createUser), then execute, and from there either createBackup and sendTables, or getBackups,
 * processList, dialogBackups and then restore or deleteBackups. Every request is a Volley JSON
 * POST to an address built by getUrlServer. Every failure funnels into showMessageFinal, which
 * stops the spinner and shows the close button.
 */
package mic.app.gastosdiarios_clasico.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.AppController;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.google.DatabaseFirebase;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Activity whose own window is the progress view, laid out from R.layout.dialog_connection.
 * Each network step starts the next one from inside a Volley response listener, so the steps run
 * strictly one after another.
 */
public class ServerApi extends Activity {

    private Context context;
    private BackupManager backupManager;
    private CustomDialog dialog;
    /**
     * Helper for string lookup, toasts, licence state and app version; it also supplies the
     * preferences below.
     */
    private Function func;
    /**
     * Holds "server_link" for getUrlServer, plus "user_country_code" and "user_city", which go
     * into both user payloads.
     */
    private SharedPreferences preferences;

    /**
     * Progress dialog used for restore and delete. RestoreBackupJSON also receives it so it can
     * drive the dialog during the restore.
     */
    private Dialog dlgProgress;
    /**
     * These three view fields first point at the activity's own layout. showDialogProgress
     * repoints them at its dialog, so showMessageFinal writes to whichever of the two was built
     * last.
     */
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    /**
     * Assigned only in dialogBackups; updateList depends on them, so it must not run before the
     * list dialog has been shown.
     */
    private ListView listBackups;
    private Button buttonDeleteAll;

    /**
     * Returning from the Google sign-in activity triggers onResume again; this flag keeps sign-in
     * from starting a second time.
     */
    private boolean isFirstOpen = true;

    // Server API actions
    public static final int UPLOAD_FILE = 0;
    /**
     * Action codes read from the launching intent; execute recognises exactly UPLOAD_FILE,
     * GET_FILE_LIST and UPLOAD_AUTOMATIC_BACKUP.
     */
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    private int action;

    /**
     * Backups shown in the list dialog, in server order. A click's position indexes this list, and
     * deleteBackups sends the id of every entry in it.
     */
    private List<ModelFileBackup> listFiles = new ArrayList<>();
    private static final String TAG = "SERVER_RESPONSE";

    // Server functions
    private static final String FUNC_SEARCH_USER = "search_user";
    /**
     * Function names appended to the server link by getUrlServer; each selects one server
     * operation.
     */
    private static final String FUNC_CREATE_USER = "create_user";
    private static final String FUNC_CREATE_BACKUP = "create_backup";
    private static final String FUNC_SAVE_ALL_TABLES = "save_all_tables";
    private static final String FUNC_GET_BACKUPS_FROM_USER = "get_backups_from_user";
    private static final String FUNC_GET_ALL_TABLES = "get_all_tables";
    private static final String FUNC_DELETE_BACKUPS = "delete_backups";

    /**
     * Public JSON field names. Of these, this class itself reads or writes only the user id,
     * backup id, created-in, automatic and creation-date keys.
     */
    public static final String KEY_EACH = "each_number";
    public static final String KEY_REPEAT = "repeat_number";
    public static final String KEY_CREATED_IN = "created_in";
    public static final String KEY_AUTOMATIC = "automatic";
    public static final String KEY_CODE = "operation_code";
    public static final String KEY_ID_ACCOUNT = "id_account";
    public static final String KEY_ID_BACKUP = "id_backup";
    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_NAME = "name";
    public static final String KEY_NAME2 = "key_name";
    public static final String KEY_ID_CATEGORY = "id_category";
    public static final String KEY_ID_OPERATION = "id_operation";
    public static final String KEY_ID_EXTRA = "id_extra";
    public static final String KEY_ICON = "icon_name";
    public static final String KEY_POSITIVE = "positive_limit";
    public static final String KEY_NEGATIVE = "negative_limit";
    public static final String KEY_SHOW = "show_card";
    public static final String KEY_DATE = "date_record";
    public static final String KEY_TIME = "time_record";
    public static final String KEY_DATE_CREATION = "date_creation";
    public static final String KEY_DATE_INITIAL = "initial_date";
    public static final String KEY_DATE_FINAL = "final_date";
    public static final String KEY_DATE_NEXT = "next_date";
    public static final String KEY_BALANCE_FINAL = "final_balance";

    // Backup types
    public static final String BACKUP_CURRENCIES = "backup_currencies";
    public static final String BACKUP_AUTOMATICS = "backup_automatics";
    public static final String BACKUP_ACCOUNTS = "backup_accounts";
    public static final String BACKUP_CATEGORIES = "backup_categories";
    public static final String BACKUP_MOVEMENTS = "backup_movements";
    public static final String BACKUP_EXTRAS = "backup_extras";
    public static final String BACKUP_CARDVIEWS = "backup_cardviews";
    public static final String BACKUP_PREFERENCES = "backup_preferences";
    public static final String BACKUP_BUDGETS = "backup_budgets";

    // Google sign in
    private static final int REQUEST_CODE_SIGN_IN = 1001;

    /**
     * Sets up helpers and the progress view. Network work does not start here; it starts on the
     * first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        context = this;
        backupManager = new BackupManager(context, this);
        dialog = new CustomDialog(context, this);
        func = new Function(context);
        preferences = func.getSharedPreferences();
        // A missing extra defaults to UPLOAD_FILE, which uploads a manual backup.
        action = getIntent().getIntExtra("server_action", UPLOAD_FILE);

        ImageView imageLogo = (ImageView) findViewById(R.id.imageLogo);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.server);
        textTitle.setText(R.string.database_server);

        progressAction = (ProgressBar) findViewById(R.id.progressAction);
        textMessage = (TextView) findViewById(R.id.textMessage);
        // Both upload actions get the upload message; GET_FILE_LIST gets the other progress text.
        textMessage.setText((action == UPLOAD_AUTOMATIC_BACKUP || action == UPLOAD_FILE) ?
                R.string.message_dropbox_01 : R.string.message_progress_07);

        buttonClose = (Button) findViewById(R.id.buttonClose);
        // Hidden while work is in progress. showMessageFinal reveals it, and it closes the whole
        // activity.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sign-in runs once per activity instance, on the first resume after onCreate.
        if(isFirstOpen) {
            signIn();
            isFirstOpen = false;
        }
    }

    /**
     * Builds a default Google sign-in that also requests the email address. The result returns
     * through onActivityResult under REQUEST_CODE_SIGN_IN, and the email is then the user's
     * identity on the server.
     */
    private void signIn() {
        logMessage("Start sign in...");
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SIGN_IN) {
            // A cancelled or failed sign-in ends the activity's work with a message; nothing is
            // sent to the server.
            if(resultCode == RESULT_OK) {

                Task<GoogleSignInAccount> signIn = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Throws ApiException when the task did not succeed; its status code is shown
                    // to the user.
                    GoogleSignInAccount account = signIn.getResult(ApiException.class);
                    logMessage("Signed in successfully: " + account.getEmail());
                    searchUser(account.getEmail());
                } catch(ApiException e) {
                    showMessageFinal("signInResult failed code:"+e.getStatusCode());
                }
            }
            else {
                showMessageFinal( func.getstr(R.string.message_gmail_09) );
            }
        }
    }

    /**
     * Looks up the email on the server. A success response carries the user id and continues to
     * execute. Any other response, including one without a readable "success" flag, registers the
     * email through createUser instead.
     */
    private void searchUser(final String email) {
        DatabaseFirebase databaseFirebase = new DatabaseFirebase(this);
        databaseFirebase.requestServerConfig();

        String url = getUrlServer(FUNC_SEARCH_USER);
        // getUrlServer returns "" when no server link is stored; that case ends with the
        // failed-connection text and code 5001, and no request is sent.
        if(!url.isEmpty()) {
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, getUserObject(email),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "searchUser(): " + response.toString());
                    if(isSuccess(response)) {
                        String idUser = getString(KEY_ID_USER, response);
                        execute(email, idUser);
                    }
                    else {
                        createUser(email);
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    String msg = "searchUser(): " + error.getMessage();
                    VolleyLog.d(TAG, msg);
                    // A refused connection is shown as the localised failed-connection text with
                    // code 5002. Any other Volley error is shown raw.
                    if(msg.contains("java.net.ConnectException")) {
                        msg = func.getstr(R.string.message_failed_connection) + "\n\ncode = 5002";
                    }
                    showMessageFinal(msg);
                }
            });
            // Queued on the app-wide Volley queue under a tag; the response listener runs the next
            // step.
            AppController.getInstance().addToRequestQueue(postRequest, "searching_user");
        }
        else {
            String title = func.getstr(R.string.message_failed_connection) + "\n\ncode = 5001";
            showMessageFinal(title);
        }
    }

    /**
     * Dispatches the intent's action once the user id is known. UPLOAD_FILE and
     * UPLOAD_AUTOMATIC_BACKUP differ only in the automatic flag; GET_FILE_LIST looks backups up by
     * email rather than by id. Any other action value sends nothing.
     */
    private void execute(String email, String idUser) {
        switch (action) {
            case UPLOAD_FILE:
                createBackup(idUser, false);
                break;
            case GET_FILE_LIST:
                getBackups(email);
                break;
            case UPLOAD_AUTOMATIC_BACKUP:
                createBackup(idUser, true);
                break;
        }
    }

    /**
     * Asks the server for a new backup record, sending the user id, created_in "V2" and automatic
     * "1" or "0". The returned backup id is then used by sendTables to upload the data. The
     * automatic flag is passed along as finishOnSuccess.
     */
    private void createBackup(String idUser, final boolean automatic) {
        final JSONObject object = new JSONObject();
        insert(KEY_ID_USER, idUser, object);
        insert(KEY_CREATED_IN, "V2", object);
        insert(KEY_AUTOMATIC, automatic ? "1" : "0", object);

        // Unlike searchUser, this does not check for an empty URL.
        String url = getUrlServer(FUNC_CREATE_BACKUP);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, object,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "createBackup(): " + response.toString());
                if(isSuccess(response)) {
                    String idBackup = getString(KEY_ID_BACKUP, response);
                    sendTables(idBackup, automatic);
                }
                else {
                    showMessageFinal(getString("message", response));
                }
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                String msg = "createBackup(): " + error.getMessage();
                VolleyLog.d(TAG, msg);
                showMessageFinal(msg);
            }
        });
        AppController.getInstance().addToRequestQueue(postRequest, "creating_backup");
    }

    /**
     * Second half of an upload: wraps the local database JSON from CreateBackupJSON under
     * "content" next to the backup id and posts it. When finishOnSuccess is true, success closes
     * the activity with no message; otherwise it shows the saved-backup text and waits for the
     * close button.
     */
    private void sendTables(String idBackup, final boolean finishOnSuccess) {
        Log.i(TAG, "sendTables()");
        JSONObject object = new JSONObject();
        insert(KEY_ID_BACKUP, idBackup, object);
        try {
            CreateBackupJSON backupJSON = new CreateBackupJSON(context, idBackup);
            object.put("content", backupJSON.getJsonDatabase());
        }catch (JSONException e) {
            showMessageFinal("Failed to create json tables: " + e.getMessage());
            return;
        }
        // A copy of the exact request body goes to the app's temp folder before sending; a write
        // failure is only logged.
        writeToFile("jsonDatabase.txt", object.toString());

        String url = getUrlServer(FUNC_SAVE_ALL_TABLES);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "sendTables(): " + response.toString());
                        if(isSuccess(response)) {
                            String msg = context.getResources().getString(R.string.message_saved_backup);
                            if( finishOnSuccess )
                                finish();
                            else
                                showMessageFinal(msg);
                        }
                        else {
                            // On this call the server reports failures as an array under
                            // "message"; getMessageError joins them into one text.
                            String msg = getMessageError(response);
                            showMessageFinal(msg);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String msg = "sendTables(): " + error.getMessage();
                        VolleyLog.d(TAG, msg);
                        showMessageFinal(msg);
                    }
                });
        AppController.getInstance().addToRequestQueue(postRequest, "sending_tables");
    }

    /**
     * Registers the email with the full device and licence payload. On success it continues
     * exactly as a found user would, through execute with the new id.
     */
    private void createUser(final String email) {
        String url = getUrlServer(FUNC_CREATE_USER);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, creteUserObject(email),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "createUser(): " + response.toString());
                        if(isSuccess(response)) {
                            String idUser = getString(KEY_ID_USER, response);
                            execute(email, idUser);
                        }
                        else {
                            showMessageFinal(getString("message", response));
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String msg = "createUser(): " + error.getMessage();
                        VolleyLog.d(TAG, msg);
                        showMessageFinal(msg);
                    }
                });
        // This request uses the same queue tag as the lookup in searchUser.
        AppController.getInstance().addToRequestQueue(postRequest, "searching_user");
    }

    /**
     * Fetches the backup list for the email. The response goes to processList without checking the
     * success flag, so a response lacking "content" simply produces an empty list.
     */
    public void getBackups(String email) {
        String url = getUrlServer(FUNC_GET_BACKUPS_FROM_USER);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, getUserObject(email),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "getBackups(): " + response.toString());
                        processList(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String msg = "getBackups(): " + error.getMessage();
                        VolleyLog.d(TAG, msg);
                        showMessageFinal(msg);
                    }
                });
        AppController.getInstance().addToRequestQueue(postRequest, "searching_backups_from_user");
    }

    /**
     * Rebuilds listFiles from the "content" array. A missing array gives zero entries. An element
     * that is not an object gives an entry whose id, date and created-in are all "", because
     * getJSON and getString fall back instead of throwing.
     */
    private void processList(JSONObject response) {
        JSONArray content = getArray("content", response);
        listFiles.clear();
        for(int i=0; i<content.length(); i++) {
            JSONObject object = getJSON(i, content);
            String idBackup = getString(KEY_ID_BACKUP, object);
            String dateCreation = getString(KEY_DATE_CREATION, object);
            String createdIn = getString(KEY_CREATED_IN, object);

            listFiles.add(new ModelFileBackup(idBackup, dateCreation, createdIn));
        }
        dialogBackups();
    }

    /**
     * Shows the list of server backups through CustomDialog. Tapping an entry asks whether to
     * restore it; "delete all" asks whether to remove every listed backup; close ends the
     * activity.
     */
    private void dialogBackups() {
        final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_list_backups, true);
        final TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
        listBackups = dialog.setListViewDialog(R.id.listBackups);
        buttonDeleteAll = dialog.setButtonDialog(R.id.buttonDeleteAll);
        final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        // With no backups there is nothing to delete, so the button starts disabled; updateList
        // disables it again after a delete.
        if(listFiles.isEmpty()) {
            buttonDeleteAll.setEnabled(false);
        }

        // set data
        textTitle.setText(R.string.database_server);

        // add to listView
        AdapterFileBackup adapter = new AdapterFileBackup(context, listFiles, BackupManager.BACKUP_SERVER);
        listBackups.setAdapter(adapter);
        listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into listFiles because the adapter was built from the
                // same list.
                final ModelFileBackup item = listFiles.get(position);
                dialogRestoreBackup(item.getIdBackup());
            }
        });

        buttonDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllBackups();
            }

        });

        // close dialog
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                // Closing the list also finishes the activity, since nothing is left for it to do.
                finish();
            }
        });
    }

    /**
     * Confirmation step before a restore. Only the OK button starts restore; cancel just dismisses
     * the dialog.
     */
    private void dialogRestoreBackup(final String idBackup) {
        // build dialog
        final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_confirm, true);
        final TextView textView = dialog.setTextDialog(R.id.textBody);
        final Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // set data
        textView.setText(R.string.message_question_04);

        // button ok
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                restore(idBackup);
            }
        });

        // button cancel
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });
    }

    /**
     * Shows the progress dialog, then downloads every table of one backup by id. On success
     * RestoreBackupJSON receives the whole response and the progress dialog, and executes the
     * restore. The raw response is also saved to the temp folder.
     */
    private void restore(String idBackup) {
        // Must run before the request: the success handler hands dlgProgress to RestoreBackupJSON,
        // and showMessageFinal then writes into this dialog.
        showDialogProgress(R.string.message_dropbox_02);

        JSONObject object = new JSONObject();
        insert(KEY_ID_BACKUP, idBackup, object);

        String url = getUrlServer(FUNC_GET_ALL_TABLES);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "restore(): " + response.toString());
                        if(isSuccess(response)) {
                            RestoreBackupJSON backupJSON = new RestoreBackupJSON(context, ServerApi.this, response);
                            backupJSON.setDialogProgress(dlgProgress);
                            backupJSON.execute();

                            writeToFile("jsonResponse.txt", response.toString());
                        }
                        else {
                            showMessageFinal(getString("message", response));
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String msg = "restore(): " + error.getMessage();
                        VolleyLog.d(TAG, msg);
                        showMessageFinal(msg);
                    }
                });
        AppController.getInstance().addToRequestQueue(postRequest, "getting_backup_by_id");
    }

    /**
     * Yes/No confirmation for removing every listed backup. Yes starts deleteBackups before this
     * dialog is dismissed.
     */
    private void deleteAllBackups() {
        final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_confirm, true);
        final TextView textBody = dialog.setTextDialog(R.id.textBody);
        final Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBackups();
                dialog2.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
    }

    /**
     * Sends the ids of every entry in listFiles as a JSON array under "content". With an empty
     * list the array is empty; the button is disabled in that case, so this is not normally
     * reached.
     */
    private void deleteBackups() {
        showDialogProgress(R.string.message_deleting_backups);

        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (ModelFileBackup fileBackup : listFiles)
                array.put(fileBackup.getIdBackup());

            object.put("content", array);
        }catch (JSONException e) {
            showMessageFinal("Failed to create json list: " + e.getMessage());
            return;
        }

        String url = getUrlServer(FUNC_DELETE_BACKUPS);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "deleteBackups(): " + response.toString());
                        // On success the local list is cleared rather than fetched again from the
                        // server.
                        if(isSuccess(response)) {
                            func.toast(R.string.message_deleted_backups);
                            updateList();
                        }
                        else {
                            showMessageFinal(getString("message", response));
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String msg = "deleteBackups(): " + error.getMessage();
                        VolleyLog.d(TAG, msg);
                        showMessageFinal(msg);
                    }
                });
        AppController.getInstance().addToRequestQueue(postRequest, "deleting_backup_by_id");
    }

    /**
     * Empties the shown list after a successful delete-all. A fresh adapter over the now-empty
     * listFiles replaces the old one, and the delete button is disabled.
     */
    private void updateList() {
        listFiles.clear();
        AdapterFileBackup adapter = new AdapterFileBackup(context, listFiles, BackupManager.BACKUP_SERVER);
        listBackups.setAdapter(adapter);
        buttonDeleteAll.setEnabled(false);
    }

    /**
     * Show connection dialog
     */
    private void showDialogProgress(int messageId) {
        // Builds a new cancelable progress dialog with the same layout as the activity. It
        // repoints progressAction, textMessage and buttonClose at the dialog's views, so later
        // showMessageFinal calls update this dialog. Its close button only dismisses the dialog,
        // unlike the activity's button, which finishes the activity.
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();

        ImageView imageLogo = (ImageView) dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = (TextView) dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.server);
        textTitle.setText(R.string.database_server);

        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        TextView textFileName = (TextView) dlgProgress.findViewById(R.id.textFileName);
        // The file-name line in this shared layout has no use for server backups, so it is hidden.
        textFileName.setVisibility(View.GONE);

        textMessage.setText(messageId);

        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgProgress.dismiss();
            }
        });
    }

    /**
     * Ends the current operation on screen: the spinner is hidden, the message replaces the
     * progress text, and the close button appears. It is used both for errors and for the
     * saved-backup success text.
     */
    private void showMessageFinal(String message) {
        logMessage(message);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * Joins the strings of the "message" array with line breaks under a fixed header. For example,
     * ["bad id","no rows"] gives the header, then "bad id", then "no rows", with no trailing
     * newline. If "message" is missing or not an array, only the header is returned.
     */
    private String getMessageError(JSONObject response) {
        String msg = "The server reports some errors:\n";
        try {
            JSONArray array = response.getJSONArray("message");
            for(int i=0; i<array.length(); i++) {
                msg += array.get(i);
                if(i < array.length()-1)
                    msg += "\n";
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get message error: " + e.getMessage());
        }
        return msg;
    }

    /**
     * Reads the response's "success" flag. A missing key, or a value that can't be read as a
     * boolean, counts as failure, so callers take their error branch.
     */
    private boolean isSuccess(JSONObject object) {
        try {
            return object.getBoolean("success");
        } catch (JSONException e) {
            Log.e(TAG, "isSuccess(): " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns "" for a missing key, so later steps receive an empty id rather than an exception.
     * org.json turns non-string values into text, so a numeric id 42 comes back as "42".
     */
    private String getString(String key, JSONObject object) {
        try {
            return object.getString(key);
        } catch (JSONException e) {
            Log.e(TAG, "getString() : " + e.getMessage());
            return "";
        }
    }

    /**
     * A missing or non-array value gives an empty array, which makes loops over the result run
     * zero times.
     */
    private JSONArray getArray(String key, JSONObject object) {
        try {
            return object.getJSONArray(key);
        } catch (JSONException e) {
            Log.e(TAG, "getArray(): " + e.getMessage());
            return new JSONArray();
        }
    }

    /**
     * An element that isn't an object yields an empty object; getString on it then returns "" for
     * every key.
     */
    private JSONObject getJSON(int index, JSONArray array) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            Log.e(TAG, "getJSON(): " + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Insert data to object
     * @param key name of key
     * @param data value of key
     * @param requestObject object (json)
     */
    private void insert(String key, String data, JSONObject requestObject) {
        // A failed put is only logged, and the key is left out of the request body.
        try {
            requestObject.put(key, data);
        }catch (JSONException e) {
            Log.e(TAG, "Failed to insert: "+data+" in key: "+key +"\n"+ e.getMessage());
        }
    }

    /**
     * Full registration payload. It marks the client as the Android V2 app, with the V3 and iOS
     * flags at "0" and their versions blank, and sends an empty password. The licence is "1" for
     * PRO and "0" otherwise. Location comes from preferences, defaulting to "", and device details
     * come from Build.
     */
    private JSONObject creteUserObject(final String email) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", "");
            object.put("license", (func.isPRO() ? "1" : "0"));
            object.put("android_v2", "1");
            object.put("android_v3", "0");
            object.put("ios", "0");
            object.put("version_v2", func.getAppVersion());
            object.put("version_v3", "");
            object.put("version_ios", "");

            object.put("country_code", preferences.getString("user_country_code", ""));
            object.put("city", preferences.getString("user_city", ""));
            object.put("device_name", Build.DEVICE);
            object.put("device_model", Build.MODEL);
            object.put("device_os_version", Build.VERSION.RELEASE);
        }catch (JSONException e) {
            Log.e(TAG, "Failed to create json user: " + e.getMessage());
        }
        return object;
    }

    /**
     * Lookup payload shared by searchUser and getBackups: the email and version "V2" at the top
     * level, with licence, app version, location and device details nested under "content".
     */
    private JSONObject getUserObject(final String email) {
        JSONObject object = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("license", (func.isPRO() ? "1" : "0"));
            content.put("android_v2", "1");
            content.put("version_v2", func.getAppVersion());
            content.put("country_code", preferences.getString("user_country_code", ""));
            content.put("city", preferences.getString("user_city", ""));
            content.put("device_name", Build.DEVICE);
            content.put("device_model", Build.MODEL);
            content.put("device_os_version", Build.VERSION.RELEASE);

            object.put("email", email);
            object.put("version", "V2");
            object.put("content", content);
        }catch (JSONException e) {
            Log.e(TAG, "Failed to create json user: " + e.getMessage());
        }
        return object;
    }

    /**
     * Writes the text to <external storage>/<app folder>/temp/<fileName>, replacing any earlier
     * file of that name. It writes a debugging copy only; any IOException, including a missing
     * temp folder, is logged and the calling flow continues.
     */
    private void writeToFile(String fileName, String data) {
        try {
            File folder = Environment.getExternalStorageDirectory();
            File file = new File(folder, backupManager.getFolderApp() + "/temp/" + fileName);

            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes());
            outputStream.close();
        }
        catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }

    /**
     * Appends "=" and the function name to the stored server link. With a stored link S,
     * FUNC_CREATE_USER yields S followed by "=create_user". When no link is stored it returns "",
     * which only searchUser checks for.
     */
    private String getUrlServer(String function) {
        String serverLink = preferences.getString("server_link", "");
        if(!serverLink.isEmpty()) {
            logMessage("Link: " + serverLink + "=" + function);
            return serverLink + "=" + function;
        }
        return "";
    }

}
