/*
 * Manages backups of the app database: the user can create or look up a backup on the device, a
 * backup server, Google Drive, Dropbox or (create only) Gmail, reset all tables, see row and
 * column counts per table, and pick the period, destination and connection type for automatic
 * backups. Those three choices are stored in shared preferences under backup_period,
 * backup_send_to and backup_connection as list positions, so each menu's item order must match the
 * stored integers and the PERIOD_ and CONNECTION_ constants. onAttach captures the activity,
 * onCreateView builds the helpers and wires every click listener, and the first onResume checks
 * the storage permission, which enables or disables the four buttons. Destinations other than the
 * device need the PRO license, and remote work is handed to other activities or task objects.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterBackupOption;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV2;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.files.ResetDatabase;
import mic.app.gastosdiarios_clasico.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios_clasico.google.DriveApi;
import mic.app.gastosdiarios_clasico.google.GmailApi;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.server.ServerApi;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.TestData;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDatabase extends Fragment {

    private static final String TAG = "FRAGMENT_DATABASE";
    /**
     * File name used for every backup this screen creates or uploads (device copy, Drive extra,
     * Dropbox upload, Gmail temporary file); it also appears in the Gmail subject.
     */
    private static final String BACKUP_NAME = "database.sqlite";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_WRITE_PERMISSION = 101;

    /**
     * Dialog modes for dialogBackup and execute; BACKUP_SEARCH lists one option fewer because
     * Gmail is only offered for creation.
     */
    private static final int BACKUP_CREATE = 0;
    private static final int BACKUP_SEARCH = 1;
    /**
     * Selectors for getListMenu and updateText, one per settings row on the screen.
     */
    private static final int DATABASE_PERIOD = 0;
    private static final int DATABASE_SEND_TO = 1;
    private static final int DATABASE_CONNECTION = 2;
    /**
     * Values stored under backup_connection; they are also the positions of the items in the
     * connection menu.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;
    /**
     * Values stored under backup_period and positions in the period menu; PERIOD_DAILY is the
     * default whenever the key is absent, and PERIOD_NEVER hides the destination and connection
     * rows.
     */
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    /**
     * Taken from the container in onCreateView rather than from onAttach, so it is only set once
     * the view has been created.
     */
    private Context context;
    /**
     * Captured in onAttach, which runs before onCreateView, so the helpers built there already
     * receive the activity.
     */
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private BackupManager backupManager;
    private Database database;
    private SharedPreferences preferences;
    private Theme appTheme;
    private Button buttonCreate, buttonSearch, buttonReset, buttonDetails;
    private TextView spinnerBackup, spinnerSendTo, spinnerConnection;
    private LinearLayout layoutSendTo, layoutConnection;
    /**
     * Limits the analytics call and the permission check to the first onResume of this fragment
     * instance.
     */
    private boolean isFirstOpen = true;
    /**
     * Counts taps on the version label; it starts at 1 so that the third tap reaches the test-mode
     * branch of activateTest.
     */
    private int counter = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the Fragment field named D by reflection once the fragment is detached; a
            // missing or inaccessible field is rethrown as an unchecked exception, so a mismatch
            // crashes instead of being ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the buttons and preferences that savePermission
        // touches already exist; the flag keeps later resumes from checking again.
        if (isFirstOpen){
            new SetAnalytics(context, activity, getClass().getSimpleName());
            reviewWritePermission();
            isFirstOpen = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_database, container, false);
        // Every helper below needs this context, so it must be assigned before they are built.
        context = container.getContext();

        appTheme = new Theme(context, view);
        database = new Database(context);
        func = new Function(context);
        backupManager = new BackupManager(context, activity);
        // Runs each time the view is created, before any backup setting on this screen is read or
        // changed.
        backupManager.createAutomaticBackup();
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();

        // Ocultar ciertos elementos en caso de que se deshabilite la opción de automatizar backups
        layoutSendTo = (LinearLayout) view.findViewById(R.id.layoutSendTo);
        layoutConnection = (LinearLayout) view.findViewById(R.id.layoutConnection);

        // TextView
        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);
        spinnerBackup = appTheme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = appTheme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = appTheme.setSpinner(R.id.spinnerConnection);
        // Labels are built from the stored preferences so the rows show earlier choices;
        // updateText gives an empty string for a stored value outside its known cases.
        spinnerBackup.setText(updateText(DATABASE_PERIOD));
        spinnerSendTo.setText(updateText(DATABASE_SEND_TO));
        spinnerConnection.setText(updateText(DATABASE_CONNECTION));

        updateScreen(); // Permite visualizar u ocultar el layoutSendTo

        spinnerBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListBackups();
            }
        });

        // Enviar copias de seguridad a:
        spinnerSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListSendTo();
            }
        });

        // Conexión para crear copias
        spinnerConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListConnection();
            }
        });

        // Buttons
        buttonCreate = appTheme.setButton(R.id.buttonCreate);
        buttonSearch = appTheme.setButton(R.id.buttonSearch);
        buttonReset = appTheme.setButton(R.id.buttonReset);
        buttonDetails = appTheme.setButton(R.id.buttonDetails);

        // Última copia de seguridad
        appTheme.setTextView(R.id.textLastBackup).setText(backupManager.getBackupDate());

        // Eventos
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBackup(BACKUP_CREATE);
            }
        });
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBackup(BACKUP_SEARCH);
            }
        });
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogResetDatabase();
            }
        });
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDatabaseDetails();
            }
        });

        return view;
    }

    /**
     * A partir de Android M, se debe revisar la concesión de permisos por parte del usuario
     * para todas las tareas que involucren el acceso a archivos (crear, modificar, eliminar)
     */
    private void reviewWritePermission() {
        // Below Android M the permission is granted at install time, so the flag is saved as
        // granted right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The fragment's own requestPermissions is used so the answer arrives in this
                // fragment's onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_PERMISSION);

            } else {
                savePermission(true);
            }

        } else {
            savePermission(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_WRITE_PERMISSION:

                // Only an explicit denial of the first result counts as a refusal: it shows the
                // permission dialog and stores false, which disables the buttons.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.dialogPermission(1003);
                    savePermission(false);

                } else {
                    // An empty result array, as when the request is interrupted, stores nothing
                    // but still shows the toast.
                    if (grantResults.length > 0) {
                        savePermission(true);
                    }
                    func.toast(R.string.message_toast_12);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Guarda en las preferencias si se cuentan con los permisos necesarios para crear los archivos
     * y configuraciones de la aplicación
     */
    private void savePermission(boolean write) {
        // The flag is stored under permission_to_create_files before the buttons are updated; the
        // app folders are created only when it is true.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("permission_to_create_files", write);
        editor.apply();
        updateButtons(write);

        if (write) {
            // Crear las carpetas de la aplicación
            FileManager manager = new FileManager(context);
            manager.createFolders();
            Log.i(TAG, "The application has been authorized to create files");
        } else {
            Log.e(TAG, "The application HAS NOT BEEN AUTHORIZED to create files");
        }
    }

    /**
     * Muestra los sitios en donde se pueden crear o buscar copias de seguridad
     */
    private void dialogBackup(final int type) {

        // Builder
        final Dialog backupDialog = dialog.buildDialog(R.layout.dialog_backup, true);
        // Title and options depend on type; the position of the tapped row becomes the option
        // index passed to execute.
        ListView listBackups = (ListView) backupDialog.findViewById(R.id.listBackups);
        TextView titleDialog = (TextView ) backupDialog.findViewById(R.id.titleDialog);
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
        List<ModelImageText> listOptions = getListOptions(type);

        // TextView
        titleDialog.setText((type == BACKUP_CREATE) ? R.string.database_backup : R.string.database_search);

        // Adapter
        listBackups.setAdapter(new AdapterBackupOption(context, listOptions));
        listBackups.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int which, long id) {
                // The dialog is closed before execute runs, so the next dialog or activity does
                // not open on top of it.
                backupDialog.dismiss();
                execute(type, which);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupDialog.dismiss();
            }
        });
    }

    /**
     * Decide que tipo de operación ejecutar según las opciones especificadas por el usuario
     * @param type indica el tipo de operación seleccionado (BACKUP_CREATE, BACKUP_SEARCH)
     * @param option indica en donde se crean o buscan las copias de seguridad
     */
    private void execute(int type, int option) {
        // Any remote option disables the four buttons for 3000 ms, even when the license dialog
        // follows, so repeated taps cannot start a second request in that window.
        if (option != 0){
            updateButtons(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateButtons(true);
                }
            }, 3000);
        }

        // Only option 0, the device, works without the PRO license; every other position opens the
        // license dialog and nothing else runs.
        if (option != 0 && !func.isPRO()){
            dialog.dialogLicenseRequired();

        } else {
            // Option positions follow getListOptions: 0 device, 1 server, 2 Google Drive, 3
            // Dropbox, 4 Gmail; the search list has no position 4.
            if (type == BACKUP_CREATE){
                switch (option){
                    case 0:
                        saveBackupOnDevice();
                        break;
                    case 1:
                        server(ServerApi.UPLOAD_FILE);
                        break;
                    case 2:
                        drive(DriveApi.UPLOAD_FILE);
                        break;
                    case 3:
                        dropbox(DropboxV2.UPLOAD_FILE);
                        break;
                    case 4:
                        attachToGmail();
                        break;
                }
            }

            if (type == BACKUP_SEARCH){
                switch (option){
                    case 0:
                        new SearchBackupsOnDevice(context, activity).execute();
                        break;
                    case 1:
                        server(ServerApi.GET_FILE_LIST);
                        break;
                    case 2:
                        drive(DriveApi.GET_FILE_LIST);
                        break;
                    case 3:
                        dropbox(DropboxV2.GET_FILE_LIST);
                        break;
                }
            }
        }
    }

    // Copia de seguridad en la memoria interna del dispositivo
    private void saveBackupOnDevice() {
        // The result array holds a status in element 0 and the message shown to the user in
        // element 2; element 1 is not read here.
        String[] temp = backupManager.createBackupOnDevice(BACKUP_NAME);

        // Mostrar resultado
        if (temp[0].equals("success")){
            dialog.createDialog(R.string.message_information_04, temp[2], R.layout.dialog_information);
        } else {
            dialog.createDialog(R.string.message_attention_21, temp[2], R.layout.dialog_attention);
        }
    }

    // Copia de seguridad en el servidor de backups
    private void server(int action) {
        // The server activity receives only the action code; no file is passed from here.
        Intent intent = new Intent(activity, ServerApi.class);
        intent.putExtra("server_action", action);
        context.startActivity(intent);
    }

    // Google Drive
    private void drive(int action) {
        Intent intent = new Intent(activity, DriveApi.class);
        intent.putExtra("drive_action", action);
        // Uploads add the backup name and the absolute path of the database file; a listing passes
        // only the action.
        if (action == DriveApi.UPLOAD_FILE){
            File backupFile = backupManager.getFileDatabase();
            intent.putExtra("file_drive", BACKUP_NAME);
            intent.putExtra("file_path", backupFile.getAbsolutePath());
            Log.i(TAG, "Save backup on Google Drive...");
        } else {
            Log.i(TAG, "Get file list from Google Drive...");
        }
        context.startActivity(intent);
    }

    // Dropbox
    private void dropbox(int action) {
        if (action == DropboxV2.UPLOAD_FILE){
            Log.i(TAG, "Save backup on Dropbox...");
            File backupFile = backupManager.getFileDatabase();
            // An upload gives the file and name; a listing gives neither.
            new DropboxV2(context, activity, DropboxV2.UPLOAD_FILE, backupFile, BACKUP_NAME);
        } else {
            Log.i(TAG, "Get file list from Dropbox...");
            new DropboxV2(context, activity, DropboxV2.GET_FILE_LIST, null, null);
        }
    }

    // Gmail
    private void attachToGmail() {
        Log.i(TAG, "save backup on Gmail...");
        // A temporary copy is made for the attachment; when the result is null, the attention
        // dialog shows the backup name and no activity is started.
        File newFile = backupManager.createBackupTemp(BACKUP_NAME);
        if (newFile != null){

            // Subject, empty body and attachment path are written to shared preferences before
            // GmailApi starts, not put in intent extras.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mail_subject", func.getstr(R.string.app_folder) + " -> " + BACKUP_NAME);
            editor.putString("mail_body", "");
            editor.putString("mail_attachment", newFile.getAbsolutePath());
            editor.apply();

            Intent intent = new Intent(activity, GmailApi.class);
            context.startActivity(intent);

        } else {
            dialog.createDialog(R.string.message_attention_21, BACKUP_NAME, R.layout.dialog_attention);
        }
    }

    /**
     * Builds the destination list in the fixed order that execute's switch relies on; Gmail is
     * added only for creation, so create shows five rows and search four.
     */
    private List<ModelImageText> getListOptions(int type){
        List<ModelImageText> list = new ArrayList<>();
        list.add(add(R.string.database_device, R.drawable.cellphone_medium, false)); // Dispositivo
        list.add(add(R.string.database_server, R.drawable.server_medium, true)); // Servidor GD
        list.add(add(R.string.database_drive, R.drawable.drive_medium, true)); // Google Drive
        list.add(add(R.string.database_dropbox, R.drawable.dropbox_medium, true)); // Dropbox
        if (type == BACKUP_CREATE){
            list.add(add(R.string.database_gmail, R.drawable.gmail_medium, true)); // Gmail
        }
        return list;
    }

    /**
     * Builds one destination row; without PRO, a row flagged license gets the license label
     * appended in parentheses (Dropbox becomes "Dropbox (label)"), while the device row, flagged
     * false, stays unchanged.
     */
    private ModelImageText add(int text, int icon, boolean license){
        String str = func.getstr(text);
        if (func.isPRO()){
            return new ModelImageText(str, icon);
        } else {
            String license1 = " (" + func.getstr(R.string.dialog_license) + ")";
            return new ModelImageText(str + ((!license) ? "" : license1), icon);
        }
    }

    /**
     * Información sobre la base de datos de la aplicación
     */
    private void dialogDatabaseDetails() {

        // Builder
        final Dialog detailsDialog = dialog.buildDialog(R.layout.dialog_database_details, true);
        LinearLayout layoutTable = (LinearLayout) detailsDialog.findViewById(R.id.layoutTable);
        layoutTable.setBackgroundColor(appTheme.getBackgroundColor());

        // Titulo de la tabla
        dialog.setHeaderDialog(R.id.database_header_1);
        dialog.setHeaderDialog(R.id.database_header_2);
        dialog.setHeaderDialog(R.id.database_header_3);

        // Información
        dialog.setCellDialog(R.id.database_name_1);
        dialog.setCellDialog(R.id.database_name_2);
        dialog.setCellDialog(R.id.database_name_3);
        dialog.setCellDialog(R.id.database_name_4);
        dialog.setCellDialog(R.id.database_name_5);
        dialog.setCellDialog(R.id.database_name_6);

        // Cantidad de filas y columnas por tabla
        TextView row01 = dialog.setCellDialog(R.id.database_row_1);
        TextView row02 = dialog.setCellDialog(R.id.database_row_2);
        TextView row03 = dialog.setCellDialog(R.id.database_row_3);
        TextView row04 = dialog.setCellDialog(R.id.database_row_4);
        TextView row05 = dialog.setCellDialog(R.id.database_row_5);
        TextView row06 = dialog.setCellDialog(R.id.database_row_6);
        TextView col01 = dialog.setCellDialog(R.id.database_col_1);
        TextView col02 = dialog.setCellDialog(R.id.database_col_2);
        TextView col03 = dialog.setCellDialog(R.id.database_col_3);
        TextView col04 = dialog.setCellDialog(R.id.database_col_4);
        TextView col05 = dialog.setCellDialog(R.id.database_col_5);
        TextView col06 = dialog.setCellDialog(R.id.database_col_6);

        // Each of the six tables is queried twice, once for rows and once for columns, and each
        // count is shown as text.
        row01.setText(getCount("table_movements", "rows"));
        row02.setText(getCount("table_categories", "rows"));
        row03.setText(getCount("table_automatics", "rows"));
        row04.setText(getCount("table_cardviews", "rows"));
        row05.setText(getCount("table_accounts", "rows"));
        row06.setText(getCount("table_budgets", "rows"));
        col01.setText(getCount("table_movements", "cols"));
        col02.setText(getCount("table_categories", "cols"));
        col03.setText(getCount("table_automatics", "cols"));
        col04.setText(getCount("table_cardviews", "cols"));
        col05.setText(getCount("table_accounts", "cols"));
        col06.setText(getCount("table_budgets", "cols"));

        // TextView
        TextView textVersion = dialog.setTextDialog(R.id.textVersion);
        textVersion.setText(func.getstr(R.string.database_version) + " " + database.getVersion());
        // Tapping the version feeds the hidden test-mode counter; the details dialog is passed in
        // so it can be closed before the confirmation appears.
        textVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activateTest(detailsDialog);
            }
        });
        dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detailsDialog.dismiss();
            }
        });
    }

    /**
     * Trae la cantidad de filas o columnas por tabla
     * @param table tabla seleccionada
     * @param type indica la propiedad a consultar (rows, cols)
     * @return retorna la cantidad
     */
    private String getCount(String table, String type) {
        // String.valueOf turns the count from the database helper into text for setText.
        return String.valueOf(database.getCount(table, type));
    }

    /**
     * Lista de las opciones de periodicidad de las copias (PERIOD_NEVER, PERIOD_DAILY, PERIOD_WEEKLY, PERIOD_MONTHLY)
     */
    private void getListBackups() {
        // Lista de items
        final List<ModelImageText> list = getListMenu(DATABASE_PERIOD);
        // The stored value is used directly as a list index, so it must stay between 0 and 3; the
        // default PERIOD_DAILY marks Daily as checked.
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        list.get(period).setChecked(true);

        // Builder
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);

        // Adapter
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), list, true));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                ModelImageText model = list.get(which);
                spinnerBackup.setText(model.getString());
                // Preferences
                preferences.edit().putInt("backup_period", which).apply();
                resetBackupDate(); // Resetear las fechas para realizar backups automáticos
                updateScreen();
                listDialog.dismiss();
            }
        });
    }

    /**
     * Lista de los sitios en donde se pueden crear las copias de seguridad
     */
    private void getListSendTo() {
        // Lista de items
        final List<ModelImageText> list = getListMenu(DATABASE_SEND_TO);
        // Defaults to position 0, the device.
        int position = preferences.getInt("backup_send_to", 0);
        list.get(position).setChecked(true);

        // Builder
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);

        // Adapter
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), list, false));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                ModelImageText model = list.get(which);
                // Position 0 is free; other positions need PRO, and without it the license dialog
                // opens and neither the label nor the preference changes. The list dialog closes
                // in every case.
                if (which == 0) {
                    applyChanges(model.getString(), which);
                } else {
                    if (func.isPRO()) {
                        applyChanges(model.getString(), which);
                    } else {
                        dialog.dialogLicenseRequired();
                    }
                }
                listDialog.dismiss();
            }
        });
    }

    /**
     * Shared by both accepted branches: text is the string resource id for the label, and which is
     * the destination position that gets stored.
     */
    private void applyChanges(int text, int which){
        // Establecer el texto para visualizar la opción seleccionada
        spinnerSendTo.setText(text);
        preferences.edit().putInt("backup_send_to", which).apply();
        // The reset and the visibility update come after the save, because updateScreen reads the
        // new backup_send_to value.
        resetBackupDate();
        updateScreen();
    }

    /**
     * Lista de los tipos de conexión permitidos para crear las copias
     */
    private void getListConnection(){
        // Lista de items
        final List<ModelImageText> list = getListMenu(DATABASE_CONNECTION);
        // Defaults to Wi-Fi only, position 0.
        int position = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
        list.get(position).setChecked(true);

        // Builder
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);

        // Adapter
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), list, true));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                ModelImageText model = list.get(which);
                // No updateScreen call is needed here, since the connection choice does not change
                // which rows are visible.
                spinnerConnection.setText(model.getString());
                preferences.edit().putInt("backup_connection", which).apply();
                resetBackupDate();
                listDialog.dismiss();
            }
        });
    }

    /**
     * Resetea las fechas almacenadas en las preferencias, con el objetivo de recalcular el tiempo
     * para crear copias automáticas cada vez que el usuario realice cambios en la configuración
     * de las copias
     */
    private void resetBackupDate(){
        // The daily and monthly markers are strings and the weekly marker is an int, so each is
        // overwritten with a value of its own type.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("automatic_backup_daily", "");
        editor.putInt("automatic_backup_weekly", 0);
        editor.putString("automatic_backup_monthly", "");
        editor.apply();
    }

    /**
     * Actualiza la visibilidad de las opciones dependiendo de las opciones seleccionadas por el usuario
     */
    private void updateScreen() {
        // Visibility follows a two-step rule: period Never hides both rows; otherwise the
        // destination row shows, and the connection row appears only for a destination other than
        // the device. For example, Weekly with Dropbox (3) shows both rows.
        int backup_period = preferences.getInt("backup_period", PERIOD_DAILY);
        int backup_send_to = preferences.getInt("backup_send_to", 0);

        if (backup_period == PERIOD_NEVER){
            layoutSendTo.setVisibility(View.INVISIBLE); // 4
            layoutConnection.setVisibility(View.INVISIBLE);
        } else {
            layoutSendTo.setVisibility(View.VISIBLE); // 0
            if (backup_send_to == 0){
                layoutConnection.setVisibility(View.INVISIBLE);
            } else {
                layoutConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Trae la lista de items para las tareas de las copias de seguridad
     * @param menu indica de cuál menú es la lista
     * @return retorna la lista de los objetos
     */
    private List<ModelImageText> getListMenu(int menu){
        // In each menu the item position is the value stored in preferences, so reordering a case
        // would change the meaning of values already saved and break their labels in updateText.
        List<ModelImageText> list = new ArrayList<>();
        switch (menu) {
            case DATABASE_PERIOD:
                list.add(new ModelImageText(R.drawable.option_remove_icon, R.string.never));
                list.add(new ModelImageText(R.drawable.settings_format_date, R.string.daily));
                list.add(new ModelImageText(R.drawable.settings_format_date, R.string.weekly));
                list.add(new ModelImageText(R.drawable.settings_format_date, R.string.monthly));
                break;
            case DATABASE_SEND_TO:
                list.add(new ModelImageText(R.drawable.cellphone_medium, R.string.database_device));
                list.add(new ModelImageText(R.drawable.server_medium, R.string.database_server));
                list.add(new ModelImageText(R.drawable.drive_medium, R.string.database_drive));
                list.add(new ModelImageText(R.drawable.dropbox_medium, R.string.database_dropbox));
                break;
            case DATABASE_CONNECTION:
                list.add(new ModelImageText(R.drawable.backups_wifi, R.string.database_backup_connection_01));
                list.add(new ModelImageText(R.drawable.backups_mobile_data, R.string.database_backup_connection_02));
                break;
        }
        return list;
    }

    /**
     * Actualiza los TextViews cuando el usuario selecciona una opción diferente
     * @param spinner indica la opción a editar (DATABASE_PERIOD / DATABASE_SEND_TO / DATABASE_CONNECTION)
     * @return retorna el texto a establecer
     */
    private String updateText(int spinner){
        // Stays empty when the stored value matches no case, which leaves the label blank.
        String str = "";

        if (spinner == DATABASE_PERIOD){
            switch (preferences.getInt("backup_period", PERIOD_DAILY)) {
                case PERIOD_NEVER:
                    str = func.getstr(R.string.never);
                    break;
                case PERIOD_DAILY:
                    str = func.getstr(R.string.daily);
                    break;
                case PERIOD_WEEKLY:
                    str = func.getstr(R.string.weekly);
                    break;
                case PERIOD_MONTHLY:
                    str = func.getstr(R.string.monthly);
                    break;
            }
        }

        if (spinner == DATABASE_SEND_TO){
            switch (preferences.getInt("backup_send_to", 0)){
                case 0:
                    str = func.getstr(R.string.database_device);
                    break;
                case 1:
                    str = func.getstr(R.string.database_server);
                    break;
                case 2:
                    str = func.getstr(R.string.database_drive);
                    break;
                case 3:
                    str = func.getstr(R.string.database_dropbox);
                    break;
            }
        }

        if (spinner == DATABASE_CONNECTION){
            switch (preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI)){
                case CONNECTION_ONLY_WIFI:
                    str = func.getstr(R.string.database_backup_connection_01);
                    break;
                case CONNECTION_WIFI_OR_CELLULAR:
                    str = func.getstr(R.string.database_backup_connection_02);
                    break;
            }
        }

        return str;
    }

    /**
     * Tras varios toques sobre la versión, ofrece activar el modo de prueba que carga datos de
     * prueba; solo se permite si no hay movimientos registrados.
     */
    private void activateTest(final Dialog detailsDialog){
        // counter starts at 1: taps one and two raise it to 2 and 3, and tap three takes the else
        // branch. It is never reset, so every later tap in this fragment goes straight to the
        // check.
        if (counter < 3){
            counter++;

        } else {
            // Test data is offered only when table_movements is empty; otherwise the attention
            // dialog appears and the details dialog stays open.
            if (!new Database(context).isEmpty("table_movements")){
                dialog.createDialog(R.string.message_attention_20, "", R.layout.dialog_attention);

            } else {
                detailsDialog.dismiss();

                final Dialog confirmDialog = dialog.buildDialog(R.layout.dialog_confirm, true);
                TextView textBody = dialog.setTextDialog(R.id.textBody);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                textBody.setText("Activate test mode?");

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        new TestData(context).execute();
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Resetear todas las tablas de la base de datos
     */
    public void dialogResetDatabase() {

        // Builder
        final Dialog resetDialog = dialog.buildDialog(R.layout.dialog_reset, true);
        dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // The reset task starts before the dialog closes; cancel closes the dialog without
        // touching any table.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ResetDatabase(context, func).execute();
                resetDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDialog.dismiss();
            }
        });
    }

    /**
     * Called by savePermission, to match the stored permission state, and by execute, for the
     * 3-second lock during remote operations.
     */
    private void updateButtons(boolean enabled) {
        buttonCreate.setEnabled(enabled);
        buttonSearch.setEnabled(enabled);
        buttonReset.setEnabled(enabled);
        buttonDetails.setEnabled(enabled);
    }
}
