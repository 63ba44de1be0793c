/*
 * Copies the app's database file to and from a folder on external storage, lists and deletes those
 * copies, and runs periodic automatic backups. createAutomaticBackup reads the chosen period from
 * shared preferences and compares the stored marker for the last backup with today's day, week or
 * month. On a mismatch it calls sendBackupTo, which writes a dated copy on the device or, for PRO
 * users on a suitable connection, hands the backup to the server, Drive or Dropbox screen.
 * saveBackupDate rewrites all markers and the last-backup text that getBackupDate shows, so those
 * preference keys are state shared by both paths.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV2;
import mic.app.gastosdiarios_clasico.google.DriveApi;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.server.ServerApi;
import mic.app.gastosdiarios_clasico.utils.Function;

public class BackupManager {

    /**
     * Destination codes read from the preference key backup_send_to and passed to saveBackupDate;
     * BACKUP_GMAIL has no branch in sendBackupTo, and saveBackupDate gives it the device label.
     */
    public static final int BACKUP_DEVICE   = 0;
    public static final int BACKUP_SERVER   = 1;
    public static final int BACKUP_DRIVE    = 2;
    public static final int BACKUP_DROPBOX  = 3;
    public static final int BACKUP_GMAIL    = 4;

    private static final String TAG = "BACKUP_MANAGER";
    /**
     * Values read from backup_period; any other value makes createAutomaticBackup do nothing.
     */
    private static final int PERIOD_NEVER           = 0;
    private static final int PERIOD_DAILY           = 1;
    private static final int PERIOD_WEEKLY          = 2;
    private static final int PERIOD_MONTHLY         = 3;

    /**
     * Values read from backup_connection; with any other value no cloud upload is attempted.
     */
    private static final int CONNECTION_ONLY_WIFI   = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    private Activity activity;
    private Context context;
    /**
     * Every path is relative to the external storage root, except fileDatabase, which is the live
     * database file named database in the app's database directory and is what restores overwrite.
     */
    private File root, fileDatabase, folderApp, folderTemp;
    private Function func;
    private SharedPreferences preferences;

    /**
     * Resolves every path once; no folder is created here, and only createBackupTemp creates one,
     * the temp folder.
     */
    public BackupManager(Context context, Activity activity) {

        this.activity = activity;
        this.context = context;
        func = new Function(context);
        preferences = func.getSharedPreferences();

        root = Environment.getExternalStorageDirectory();
        fileDatabase = new File(context.getDatabasePath("database").toString());
        folderApp = new File(root, getFolderApp());
        folderTemp = new File(root, getFolderApp() + "/temp");

    }

    /**
     * Copies the live database into the app folder under the given name, overwriting a file of
     * that name, and returns three items: the status word success or error, a localized message,
     * and the destination path.
     */
    public String[] createBackupOnDevice(String fileBackup) {

        File copyTo = new File(root, getFolderApp() + "/" + fileBackup);

        boolean copyFile = copyFile(fileDatabase, copyTo);

        if (copyFile) {
            return new String[]{"success", func.getstr(R.string.message_information_04), copyTo.toString()};
        }
        return new String[]{"error", func.getstr(R.string.message_attention_21), copyTo.toString()};
    }

    public File getFileDatabase() {
        return fileDatabase;
    }

    /**
     * Creates an empty file in the temp folder if none exists and returns it; an IOException, such
     * as when the temp folder is missing, is shown as a toast and logged, and the File is returned
     * anyway.
     */
    public File getFileContainer(String fileName) {
        File file = new File(root, getFolderApp() + "/temp/" + fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return file;
    }

    /**
     * Returns a copy of the database in the temp folder, or null when the folder cannot be made or
     * the copy fails.
     */
    public File createBackupTemp(String fileName) {
        if (existFolderTemp()) {
            File copyTo = new File(root, getFolderApp() + "/temp/" + fileName);
            if (copyFile(fileDatabase, copyTo)) {
                return copyTo;
            }
        }
        return null;
    }

    /**
     * mkdir creates only the last path level, so this returns false when the app folder itself is
     * missing.
     */
    private boolean existFolderTemp() {
        if (!folderTemp.exists()) {
            if (!folderTemp.mkdir()) {
                Log.i(TAG, func.getstr(R.string.message_attention_05));
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the whole source through file channels, transferring source.size() bytes from
     * position 0; opening the FileOutputStream truncates an existing destination first. Returns
     * false without trying when the storage root is not writable, and on any exception, which is
     * only logged.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
    public boolean copyFile(File fileSource, File fileDestination) {
        FileChannel source;
        FileChannel destination;
        try {
            if (root.canWrite()) {
                if (!fileDestination.exists()) {
                    fileDestination.createNewFile();
                }
                source = new FileInputStream(fileSource).getChannel();
                destination = new FileOutputStream(fileDestination).getChannel();
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * A leading slash plus the localized folder name; every path in this class is built by
     * appending to it.
     */
    public String getFolderApp() {
        return "/" + func.getstr(R.string.app_folder);
    }

    /**
     * Lists backup files in the app folder, newest first, each with a label: database.sqlite is a
     * user copy, any other file whose text after the last dot is sqlite is automatic, and
     * database.string is included only when sqlite is true. Subfolders and other files are
     * skipped, and a missing or empty folder gives an empty list.
     */
    public List<ModelFileBackup> createListBackups(boolean sqlite) {

        File folder = new File(root, getFolderApp());
        File[] array = sortFilesByDate(folder.listFiles());
        List<ModelFileBackup> modelFile = new ArrayList<>();

        if (array != null && folder.exists() && array.length > 0) {
            for (File file : array) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    String filePath = file.getAbsolutePath();
                    // With no dot, lastIndexOf gives -1 and the whole absolute path comes back,
                    // which starts with a slash and so never equals sqlite.
                    String type = filePath.substring(filePath.lastIndexOf(".") + 1);

                    if (fileName.equals("database.sqlite")) {
                        modelFile.add(new ModelFileBackup(file, func.getstr(R.string.user) + " sqlite"));
                    } else if (type.equals("sqlite")) {
                        modelFile.add(new ModelFileBackup(file, func.getstr(R.string.automatic)));
                    } else if (fileName.equals("database.string") && sqlite) {
                        modelFile.add(new ModelFileBackup(file, func.getstr(R.string.user) + " string"));
                    }
                }
            }
        }
        return modelFile;
    }

    /**
     * Deletes each entry of the app folder; File.delete removes a directory only when it is empty,
     * so a temp or images folder that still holds files stays.
     */
    public void deleteAllBackups() {
        if (folderApp.exists()) {
            File[] array = folderApp.listFiles();
            if (array != null && folderApp.exists()) {
                if (array.length > 0) {
                    for (File file : array) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Sorts in place by last-modified time, newest first, because f2 is compared to f1; null or
     * empty arrays come back unchanged.
     */
    private File[] sortFilesByDate(File[] array) {
        if (array != null && array.length > 0) {
            Arrays.sort(array, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
        }
        return array;
    }

    /**
     * Overwrites the live database with the named file from the app folder; the name only has to
     * contain .sqlite or .db somewhere, otherwise nothing is copied and false is returned.
     */
    public boolean restoreBackup(String selectedFile) {

        if (selectedFile.contains(".sqlite") || selectedFile.contains(".db")) {
            File backup = new File(root, getFolderApp() + "/" + selectedFile);
            return copyFile(backup, fileDatabase);
        }
        return false;
    }

    /**
     * Compares the stored marker with today's value for the chosen period, with daily as the
     * default when none is set. For example, with weekly chosen, a stored week 12 and a current
     * week 13 differ, so sendBackupTo runs; once a backup saves its date the marker becomes 13 and
     * the rest of that week is skipped.
     */
    public void createAutomaticBackup() {

        int periodSelected = preferences.getInt("backup_period", PERIOD_DAILY);
        String currentDate = func.getDate();
        Log.i(TAG, "createAutomaticBackups(): " + periodSelected);

        switch (periodSelected) {
            case PERIOD_NEVER:
                Log.i(TAG, "PERIOD_NEVER:");
                break;
            case PERIOD_DAILY:
                // Whole date strings are compared; the empty default differs from any non-empty
                // date, so a first run backs up.
                String dateDaily = preferences.getString("automatic_backup_daily", "");
                if (!dateDaily.equals(currentDate)) {
                    Log.i(TAG, "PERIOD_DAILY: " + dateDaily + " != " + currentDate);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
                }
                break;
            case PERIOD_WEEKLY:
                // The week and month markers default to 0 through getPreference.
                int lastWeekBackup = getPreference("automatic_backup_weekly");
                int currentWeek = func.getWeekNumber(currentDate);
                if (lastWeekBackup != currentWeek) {
                    Log.i(TAG, "PERIOD_WEEKLY: " + lastWeekBackup + " != " + currentWeek);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_WEEKLY: this week is not necessary...");
                }
                break;
            case PERIOD_MONTHLY:
                int lastMonthBackup = getPreference("automatic_backup_monthly");
                int currentMonth = func.getMonthNumber(currentDate);
                if (lastMonthBackup != currentMonth) {
                    Log.i(TAG, "PERIOD_MONTHLY: " + lastMonthBackup + " != " + currentMonth);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_MONTHLY: this month is not necessary...");
                }
                break;
        }
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds a non-int value; the
     * key is then overwritten with 0 and 0 is returned, so the period counts as due unless the
     * current number is also 0.
     */
    private int getPreference(String key) {
        int value = 0;
        try {
            value = preferences.getInt(key, 0);
        } catch (Exception e) {
            preferences.edit().putInt(key, 0).apply();
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return value;
    }

    /**
     * Routes a due backup by backup_send_to. Cloud targets act only for PRO users and only when
     * the chosen connection is up: only-Wi-Fi needs a connected Wi-Fi network, Wi-Fi-or-cellular
     * needs any connected active network. When nothing matches, no backup is made and no marker
     * changes, so the next call tries again.
     */
    private void sendBackupTo() {

        int backupSelected = preferences.getInt("backup_send_to", BACKUP_DEVICE);
        int connectionSelected = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
        Log.i(TAG, "sendBackupTo(): " + backupSelected);

        switch (backupSelected) {
            case BACKUP_DEVICE:
                Log.i(TAG, "Backup on device...");
                generateBackup();
                break;
            case BACKUP_SERVER:
                if (func.isPRO()) {
                    Log.i(TAG, "Backup on server...");
                    if (connectionSelected == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        sendBackupToServer();
                    } else if (connectionSelected == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
                        Log.i(TAG, "network is available...");
                        sendBackupToServer();
                    }
                }
                break;
            case BACKUP_DRIVE:
                if (func.isPRO()) {
                    Log.i(TAG, "Backup on drive...");
                    if (connectionSelected == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        // Drive and Dropbox first write the dated device copy; generateBackup
                        // returns null for an empty movements table or a failed copy, and the
                        // upload helpers then do nothing.
                        uploadToDrive(generateBackup());
                    } else if (connectionSelected == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
                        Log.i(TAG, "network is available...");
                        uploadToDrive(generateBackup());
                    }
                }
                break;
            case BACKUP_DROPBOX:
                if (func.isPRO()) {
                    Log.i(TAG, "Backup on dropbox...");
                    if (connectionSelected == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        uploadToDropbox(generateBackup());
                    } else if (connectionSelected == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
                        Log.i(TAG, "network is available...");
                        uploadToDropbox(generateBackup());
                    }
                }
                break;

        }
    }

    /**
     * Starts the server screen with the automatic-upload action and records the date as a server
     * backup right after starting it.
     */
    private void sendBackupToServer() {

        Intent intentServer = new Intent(activity, ServerApi.class);
        intentServer.putExtra("server_action", ServerApi.UPLOAD_AUTOMATIC_BACKUP);
        context.startActivity(intentServer);
        saveBackupDate(BACKUP_SERVER);
    }

    /**
     * The DropboxV2 object is built only for its construction and not kept; a null file skips the
     * upload.
     */
    private void uploadToDropbox(File file) {
        if (file != null) {
            new DropboxV2(context, activity, DropboxV2.UPLOAD_AUTOMATIC_BACKUP, file, file.getName());
        }
    }

    /**
     * Passes the file name, absolute path and upload action to the Drive screen as extras.
     */
    private void uploadToDrive(File file) {
        if (file != null) {
            Intent intentDrive = new Intent(activity, DriveApi.class);
            intentDrive.putExtra("file_drive", file.getName());
            intentDrive.putExtra("file_path", file.getAbsolutePath());
            intentDrive.putExtra("drive_action", DriveApi.UPLOAD_AUTOMATIC_BACKUP);
            context.startActivity(intentDrive);
        }
    }

    /**
     * True when the active network, of any type, reports connected; a null result means no active
     * network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Checks the Wi-Fi network only, so a connected cellular network alone does not count.
     */
    private boolean isWiFiAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Writes a copy named for today and returns it, or returns null when table_movements is empty
     * or the copy fails.
     */
    private File generateBackup() {

        Log.i(TAG, "generateBackup()");

        Database database = new Database(context);
        String whichName = "database";
        String currentDate = func.getDate();

        // Expects a ten-character date with the day in characters 0-1, the month in 3-4 and the
        // year in 6-9, giving database-yyyy-MM-dd.sqlite, which createListBackups labels
        // automatic; any other length keeps the name database with no extension.
        if (currentDate.length() == 10) {
            String day = currentDate.substring(0, 2);
            String month = currentDate.substring(3, 5);
            String year = currentDate.substring(6, 10);
            String ext = ".sqlite";
            whichName = "database-" + year + "-" + month + "-" + day + ext;
        }

        File backupFile = null;

        if (!database.isEmpty("table_movements")) {
            backupFile = new File(root, getFolderApp() + "/" + whichName);

            // When today's file already exists it is returned as it is, with no new copy and no
            // date saved, so an upload still gets a file.
            if (!backupFile.exists()) {
                if (copyFile(fileDatabase, backupFile)) {
                    saveBackupDate(BACKUP_DEVICE);
                } else {
                    backupFile = null;
                }
            }

        }

        return backupFile;
    }

    /**
     * Stores when and where the last backup happened and sets all three automatic markers to
     * today, so createAutomaticBackup skips the rest of the current day, week or month whichever
     * period is chosen. The device code and any unlisted code keep the device label.
     */
    public void saveBackupDate(int place) {

        Log.i(TAG, "saveBackupDate()");

        String whichPlace = func.getstr(R.string.database_device);
        switch (place) {
            case BACKUP_SERVER:
                whichPlace = func.getstr(R.string.database_server);
                break;
            case BACKUP_DRIVE:
                whichPlace = func.getstr(R.string.database_drive);
                break;
            case BACKUP_DROPBOX:
                whichPlace = func.getstr(R.string.database_dropbox);
                break;
        }

        String currentDate = func.getDate();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("last_backup_date", currentDate);
        edit.putString("last_backup_time", func.getTime());
        edit.putString("last_backup_place", whichPlace);
        edit.putString("automatic_backup_daily", currentDate);
        edit.putInt("automatic_backup_weekly", func.getWeekNumber(currentDate));
        edit.putInt("automatic_backup_monthly", func.getMonthNumber(currentDate));
        edit.apply();
    }

    /**
     * Builds the three-line last-backup text; when no date was ever saved, the whole text is
     * replaced by the no-backup message.
     */
    public String getBackupDate() {

        String date = preferences.getString("last_backup_date", "");
        String time = preferences.getString("last_backup_time", "");
        String place = preferences.getString("last_backup_place", "");

        String backup = func.getstr(R.string.database_backup_last) + "\n";
        backup += func.getDateToDisplay(date) + ", " + time + "\n";
        backup += " (" + place + ")";

        if (date.isEmpty()) {
            backup = func.getstr(R.string.database_no_backup);
        }

        return backup;
    }

}
