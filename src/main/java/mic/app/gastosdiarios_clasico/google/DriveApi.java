/*
 * Signs the user into Google Drive, then either uploads a local backup file to an app folder in
 * the Drive root or lists the backups there and restores one. Control runs as a chain of
 * asynchronous Drive tasks. onResume starts sign-in, onActivityResult builds the resource client,
 * and searchAppFolder finds or creates the folder. executeAction then branches on the drive_action
 * extra into an upload (new file or overwrite) or a listing. Choosing an item in the listing
 * downloads that file to local storage and, after confirmation, restores it. Fields such as
 * listFolders, fileName and the status views are set by earlier steps and read by later ones, so
 * the steps depend on running in that order.
 */
package mic.app.gastosdiarios_clasico.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.RestoreBackupString;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Runs as a borderless activity showing a connection progress layout; each instance carries out
 * one drive_action and finishes itself when the session ends or the user closes it.
 */
public class DriveApi extends Activity {

    private static final String TAG = "GOOGLE_DRIVE_API";
    /**
     * Values of the drive_action intent extra read in onCreate and switched on in executeAction;
     * any other value makes executeAction finish the activity.
     */
    public static final int UPLOAD_FILE = 0;
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    /**
     * Passed to BackupManager.saveBackupDate and AdapterFileBackup; it has the value 2, like
     * GET_FILE_LIST, but is never compared with the action codes.
     */
    private static final int BACKUP_DRIVE = 2;

    private Function func;
    private BackupManager backupManager;
    private CustomDialog dialog;
    private Dialog dlgDownload;

    /**
     * startDownload reassigns these view fields to the download dialog's views, so status updates
     * made after that point change that dialog rather than the activity layout.
     */
    private Button buttonClose;
    private TextView textMessage;
    private TextView textFileName;
    private ProgressBar progressAction;

    private int driveAction;
    private String folderAppName;
    private String fileName;
    private String fileSource;

    /**
     * True means the app folder was created in this session, so uploads skip the search for an
     * existing file and a listing reports an empty folder; searchAppFolder sets it false when it
     * finds the folder.
     */
    private boolean isAppFolderNew = true;
    /**
     * Lets onResume start sign-in only once; the activity resumes again when the sign-in screen
     * returns, which would otherwise launch sign-in a second time.
     */
    private boolean isFirstOpen = true;
    private static final int REQUEST_CODE_SIGN_IN = 1001;

    private DriveResourceClient mDriveResourceClient;
    private DriveFolder driveFolderRoot;
    /**
     * Holds every non-trashed folder in the Drive root whose title matches the app folder name;
     * uploads use only the first entry, while a listing queries all of them.
     */
    private List<DriveFolder> listFolders = new ArrayList<>();

    /**
     * Backup entries gathered from all app folders for the picker; createListFromAppFolder
     * replaces the list at the start of each listing.
     */
    List<ModelFileBackup> backups = new ArrayList<>();
    private Context context;
    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_connection);

        activity = this;
        context = this;
        backupManager = new BackupManager(this,this);
        func = new Function(this);
        dialog = new CustomDialog(this,this);

        Intent intent = getIntent();
        // These are the name the file gets on Drive, the local path of the file to upload, and the
        // action; a missing action defaults to 9, which executeAction treats as unrecognized.
        fileName = intent.getStringExtra("file_drive");
        fileSource = intent.getStringExtra("file_path");
        driveAction = intent.getIntExtra("drive_action",9);
        folderAppName = func.getstr(R.string.app_folder);

        ImageView imageLogo = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);

        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.database_drive);

        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_progress_07);

        buttonClose = findViewById(R.id.buttonClose);
        // Hidden while work is in progress; updateMessage with close set, the file-name variant
        // and the failure listener make it visible once a step ends.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logMessage("Session is over...");
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if(isFirstOpen) {
            signInGoogleDrive();
            isFirstOpen = false;
        }
    }

    //SIGN IN
    private void signInGoogleDrive(){
        logMessage("Start sign in...");
        // Asks only for the Drive file scope, which covers files and folders this app creates or
        // opens.
        GoogleSignInOptions optionsSignIn = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build();

        GoogleSignInClient googleClient = GoogleSignIn.getClient(this, optionsSignIn);
        Intent intent = googleClient.getSignInIntent();
        startActivityForResult(intent,REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                logMessage("Signed in successfully.");
                // The account is read from the sign-in client's stored last account, not from the
                // result intent.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if(account != null) {
                    mDriveResourceClient = Drive.getDriveResourceClient(this, account);
                    updateMessage(R.string.message_drive_01,false);
                    searchAppFolder();
                }
            }
            else{
                // Any result other than OK, including the user backing out of sign-in, shows the
                // failure message and the close button.
                updateMessage(R.string.message_gmail_09,true);
            }
        }
    }

    private void searchAppFolder(){
        // The root folder is fetched first because the children query needs it, and it is kept in
        // driveFolderRoot so createAppFolder can create the folder under it.
        Task<DriveFolder> taskSearch = mDriveResourceClient.getRootFolder();
        taskSearch.continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(@NonNull Task<DriveFolder> task) {
                driveFolderRoot = task.getResult();
                Query query = queryByName(folderAppName);
                return mDriveResourceClient.queryChildren(driveFolderRoot, query);
            }
        }).addOnFailureListener(failureListener("searchAppFolder"))
                .addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {
                        boolean isExist = false;
                        // Drive allows several folders with the same title, so every non-trashed
                        // folder that matches is added; a match that is trashed counts as absent
                        // and leads to a new folder.
                        if (metadataBuffer.getCount() > 0) {
                            for (Metadata elementMetadata : metadataBuffer) {
                                if (elementMetadata.isFolder() && !elementMetadata.isTrashed()) {
                                    isExist = true;
                                    logMessage("Folder: <" + elementMetadata.getTitle() + ">, " + elementMetadata.getDriveId());
                                    listFolders.add(elementMetadata.getDriveId().asDriveFolder());
                                }
                            }
                        }
                        if(isExist){
                            isAppFolderNew = false;
                            executeAction();
                        }
                        else createAppFolder();
                    }
                });
    }

    private void createAppFolder(){
        logMessage("Folder doesn't exist, App will create the folder");
        // The new folder goes in the root under the app folder title; once it exists it is added
        // to listFolders and the chosen action runs with isAppFolderNew true.
        mDriveResourceClient.createFolder(driveFolderRoot, createFolderMetadata(folderAppName))
                .addOnFailureListener(failureListener("createAppFolder"))
                .addOnSuccessListener(new OnSuccessListener<DriveFolder>() {
                    @Override
                    public void onSuccess(DriveFolder driveFolder) {
                        logMessage("Folder was created successfully!");
                        isAppFolderNew = true;
                        listFolders.add(driveFolder);
                        executeAction();
                    }
                });
    }

    private void executeAction(){
        // For example, drive_action 3 with an existing folder searches it for the file by name and
        // overwrites it if found; with a new folder it creates the file directly, since the folder
        // cannot hold it yet.
        switch (driveAction){
            case UPLOAD_FILE: case UPLOAD_AUTOMATIC_BACKUP:
                if(isAppFolderNew)
                    newFileInFolder();
                else searchFileOnFolder();
                break;
            case GET_FILE_LIST:
                // A folder created in this session holds no backups, so a listing only shows that
                // message and offers close.
                if(isAppFolderNew)
                    updateMessage(R.string.message_drive_10,true);
                else createListFromAppFolder();
                break;
            default:
                logMessage("Unrecognized action: " + driveAction);
                logMessage("Session is over...");
                finish();
        }
    }

    private void searchFileOnFolder(){
        logMessage("Folder exist, App will search the file " + fileName);
        if(listFolders.size() > 0) {
            // Only the first app folder is searched, the same one newFileInFolder writes to.
            Query query = queryByName(fileName);
            Task<MetadataBuffer> queryTask = mDriveResourceClient.queryChildren(listFolders.get(0), query);
            queryTask.continueWithTask(new Continuation<MetadataBuffer, Task<MetadataBuffer>>() {
                @Override
                public Task<MetadataBuffer> then(@NonNull Task<MetadataBuffer> task) {
                    DriveFile fileTemp = null;
                    boolean isExist = false;
                    // The first non-trashed file with the matching title is overwritten; any other
                    // files with that title are left as they are.
                    Iterator<Metadata> iterator = task.getResult().iterator();
                    while(iterator.hasNext()) {
                        Metadata metadata = iterator.next();
                        if(!metadata.isTrashed()) {
                            isExist = true;
                            fileTemp = metadata.getDriveId().asDriveFile();
                            break;
                        }
                    }
                    if(isExist) overwriteFileInFolder(fileTemp);
                    else newFileInFolder();

                    // Returning the query task passes its result on; the upload runs in its own
                    // task chain, so its outcome does not reach this chain's failure listener.
                    return task;
                }
            }).addOnFailureListener(failureListener("searchFileOnFolder"));
        }
    }

    private void newFileInFolder(){
        logMessage("File doesn't exist, App will create the file");

        if(listFolders.size() > 0) {
            Task<DriveContents> createContentTask = mDriveResourceClient.createContents();
            createContentTask.continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                @Override
                public Task<DriveFile> then(@NonNull Task<DriveContents> task) {
                    DriveContents driveContents = task.getResult();

                    OutputStream outputStream = driveContents.getOutputStream();
                    // The local file is copied into the contents before the file is created; if
                    // the copy fails, the error message is shown and the task fails, so no file
                    // is created.
                    buildOutputStream(outputStream);

                    MetadataChangeSet metadataChangeSet = createFileMetadata(fileName);
                    // The file is created in the first app folder with the text/plain type, which
                    // is what queryAllFiles filters on when listing.
                    return mDriveResourceClient.createFile(listFolders.get(0), metadataChangeSet, driveContents);
                }
            })
                    .addOnFailureListener(failureListener("newFileInFolder"))
                    .addOnSuccessListener(new OnSuccessListener<DriveFile>() {
                        @Override
                        public void onSuccess(DriveFile driveFile) {
                            updateMessage(R.string.message_file_uploaded,fileName);
                            // Automatic backups record the backup date and close the activity with
                            // no user input; manual uploads leave the result on screen with the
                            // close button.
                            if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
                                backupManager.saveBackupDate(BACKUP_DRIVE);
                                logMessage("Session is over...");
                                finish();
                            }
                        }
                    });
        }
    }

    private void overwriteFileInFolder(DriveFile driveFile){
        logMessage("File " + fileName + " exist, App will update the file");
        // Write-only mode gives contents that replace the file's data; commitContents then saves
        // them together with the title and type from createFileMetadata.
        Task<DriveContents> openFileTask = mDriveResourceClient.openFile(driveFile, DriveFile.MODE_WRITE_ONLY);

        openFileTask.continueWithTask(new Continuation<DriveContents,Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<DriveContents> task) {
                DriveContents driveContents = task.getResult();

                OutputStream outputStream = driveContents.getOutputStream();
                buildOutputStream(outputStream);

                MetadataChangeSet changeSet = createFileMetadata(fileName);
                return mDriveResourceClient.commitContents(driveContents, changeSet);
            }
        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateMessage(R.string.message_file_uploaded,fileName);
                        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
                            backupManager.saveBackupDate(BACKUP_DRIVE);
                            logMessage("Session is over...");
                            finish();
                        }
                    }
                })
                .addOnFailureListener(failureListener("overwriteFileInFolder"));
    }

    private void startDownload(final String name, DriveFile driveFile){
        // fileName is replaced by the chosen backup's name because readContents and restore read
        // the name from this field.
        fileName = name;
        dlgDownload = new Dialog(context);
        dlgDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgDownload.setContentView(R.layout.dialog_connection);
        dlgDownload.setCancelable(true);
        dlgDownload.show();

        ImageView imageLogo = dlgDownload.findViewById(R.id.imageLogo);
        TextView textTitle = dlgDownload.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.database_drive);

        // These assignments point the shared status fields at the dialog's views, so later
        // updateMessage and failure listener calls update this dialog instead of the activity
        // layout.
        progressAction = dlgDownload.findViewById(R.id.progressAction);
        textMessage = dlgDownload.findViewById(R.id.textMessage);
        textFileName = dlgDownload.findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_dropbox_02);

        buttonClose = dlgDownload.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgDownload.dismiss();
            }
        });

        logMessage("App will download the file " + name);
        Task<DriveContents> openFileTask = mDriveResourceClient.openFile(driveFile, DriveFile.MODE_READ_ONLY);

        openFileTask.continueWithTask(new Continuation<DriveContents, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<DriveContents> task) {
                DriveContents driveContents = task.getResult();
                readContents(driveContents);
                // Contents opened read-only are discarded after reading, since there is nothing to
                // commit.
                return mDriveResourceClient.discardContents(driveContents);
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                logMessage("The file: " + name + " was downloaded successfully!");
            }
        }).addOnFailureListener(failureListener("startDownload"));
    }

    //Get file list
    private void createListFromAppFolder(){
        logMessage("Folder exist, App will search backups");
        backups = new ArrayList<>();
        // A one-element array lets the anonymous listeners decrement a shared count; with two app
        // folders it starts at 2, and the picker opens when the second query completes.
        final int[] pending = {listFolders.size()};
        for(DriveFolder folder : listFolders) {
            Task<MetadataBuffer> queryTask = mDriveResourceClient.queryChildren(folder, queryAllFiles());
            queryTask.addOnFailureListener(failureListener("createListFromAppFolder"))
                    .addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
                        @Override
                        public void onSuccess(MetadataBuffer metadataBuffer) {
                            for (Metadata metadata : metadataBuffer) {
                                // The date and type label come from the original filename;
                                // getFileDate and getFileType apply the length and extension
                                // rules.
                                String name = metadata.getOriginalFilename();
                                String date = getFileDate(name);
                                String format = getFileType(name);
                                String ext = metadata.getFileExtension();
                                DriveFile file = metadata.getDriveId().asDriveFile();
                                // Only files with the extensions db, sqlite or string that are not
                                // trashed enter the list; a file whose extension is null is
                                // skipped.
                                if (ext != null && (ext.equals("db") || ext.equals("sqlite") || ext.equals("string"))) {
                                    if (!metadata.isTrashed()) {
                                        backups.add(new ModelFileBackup(name, date, "", format, file));
                                    }
                                }

                            }
                            // Sorting and pruning run after each folder's results arrive, on the
                            // list gathered so far.
                            sortList(backups);
                            cleanBackupFolder(backups);
                            logMessage("Backup list has items: " + backups.size());
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<MetadataBuffer>() {
                        @Override
                        public void onComplete(@NonNull Task<MetadataBuffer> task) {
                            // Show the list once every folder query has completed; a failed
                            // query leaves the list short.
                            pending[0]--;
                            if (pending[0] == 0) dialogBackups();
                        }
                    });
        }
    }

    /**
     * Writes the downloaded bytes to the local file BackupManager gives for fileName, then asks
     * whether to restore it; a read or write error shows the download error message instead.
     */
    private void readContents(DriveContents driveContents){
        OutputStream outputStream;
        try {
            File file = backupManager.getFileContainer(fileName);
            InputStream inputStream = driveContents.getInputStream();
            outputStream = new FileOutputStream(file);
            boolean isBuild = buildOutputStream(inputStream,outputStream);
            if(isBuild) {
                updateMessage(R.string.message_file_downloaded, fileName);
                dialogRestoreBackup(file);
            }
            else {
                updateMessage(R.string.message_drive_09,true);
            }
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09,true);
            Log.e(TAG,e.getMessage());
        }
    }

    //Utils
    private void dialogBackups(){
        final Dialog dialog0 = dialog.buildDialog(R.layout.dialog_list_backups,true);
        TextView title = dialog.setTitleDialog(R.id.titleDialog);
        ListView listView = dialog.setListViewDialog(R.id.listBackups);
        Button buttonDelete = dialog.setButtonDialog(R.id.buttonDeleteAll);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonClose);

        // The delete-all button is disabled when the list is empty and made invisible in every
        // case, so only picking an item or closing has any effect.
        if(backups.isEmpty()) buttonDelete.setEnabled(false);
        title.setText(R.string.database_drive);
        buttonDelete.setVisibility(View.INVISIBLE);

        listView.setAdapter(new AdapterFileBackup(context,backups,BACKUP_DRIVE));

        //Listeners
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same backups list that the adapter was built from.
                ModelFileBackup backup = backups.get(i);
                startDownload(backup.getFileName(), backup.getDriveFile());
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logMessage("Session is over...");
                dialog0.dismiss();
                finish();
            }
        });
    }

    private void dialogRestoreBackup(final File file){
        final Dialog dialog0 = dialog.buildDialog(R.layout.dialog_confirm,true);
        TextView message = dialog.setTextDialog(R.id.textBody);
        Button buttonOK = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        message.setText(R.string.message_question_04);

        //Listeners
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons close the download dialog as well as the confirmation; only OK goes
                // on to restore from the downloaded file.
                dlgDownload.dismiss();
                dialog0.dismiss();
                restore(file);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgDownload.dismiss();
                dialog0.dismiss();
            }
        });
    }

    private void restore(File file){
        // A name containing "string" is passed by name to RestoreBackupString; any other file is
        // copied over the app's database file named "database", and a dialog reports whether the
        // copy succeeded.
        if (fileName.contains("string")) {
            new RestoreBackupString(context, activity, true, true).execute(fileName);
        }
        else {
            File oldDB = new File(context.getDatabasePath("database").toString());
            boolean isCopied = backupManager.copyFile(file,oldDB);
            if(isCopied) dialog.createDialog(R.string.message_information_02, fileName, R.layout.dialog_information);
            else dialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }

    /**
     * Copies the local file at fileSource into the Drive output stream in 256-byte chunks; errors
     * are rethrown as IllegalStateException so the calling Drive task fails.
     */
    private void buildOutputStream(OutputStream outputStream){
        try {
            InputStream inputStream = new FileInputStream(new File(fileSource));
            byte[] buf = new byte[256];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            updateMessage(R.string.message_drive_09,true);
            Log.i(TAG,"Error: " + e.getMessage());
            throw new IllegalStateException(e);
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09,true);
            Log.i(TAG,"Error: " + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies until read returns -1 and closes only the input stream, leaving the output stream to
     * the caller; on any IOException it shows the error message and returns false.
     */
    private boolean buildOutputStream(InputStream inputStream,OutputStream outputStream){
        try {
            byte[] buf = new byte[256];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09, true);
            Log.i(TAG, "Error: " + e.getMessage());
            return false;
        }
        return true;
    }

    private String getFileDate(String name){
        String date = "";
        if(name != null) {
            // A 22-character .db name is a 9-character prefix, a 10-character date and ".db" (9 +
            // 10 + 3 = 22), so substring(9, 19) takes the date; the .sqlite form has 9 + 10 + 7 =
            // 26 characters. Any other name gets an empty date.
            if (name.length() == 22 && getExtension(name).equals("db")) {
                date = name.substring(9, 19);
            }
            else if (name.length() == 26 && getExtension(name).equals("sqlite")) {
                date = name.substring(9, 19);
            }
        }
        return date;
    }

    private String getExtension(String fileName) {
        // Returns the text after the last dot; with no dot, lastIndexOf gives -1, so the start
        // index is 0 and the whole name comes back.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    private String getFileType(String name){
        // The exact names database.db, database.sqlite and database.string get the user label, and
        // names with the automatic lengths from getFileDate get the automatic label. Any other
        // name keeps itself as the format, and a null name stays null.
        String format = name;
        Function function = new Function(this);
        if(name != null) {
            if (name.equals("database.db")) {
                format = function.getstr(R.string.user) + " db";
            }
            else if (name.equals("database.sqlite")) {
                format = function.getstr(R.string.user) + " sqlite";
            }
            else if (name.equals("database.string")) {
                format = function.getstr(R.string.user) + " string";
            }
            else if (name.length() == 22 && getExtension(name).equals("db")) {
                format = function.getstr(R.string.automatic);
            }
            else if (name.length() == 26 && getExtension(name).equals("sqlite")) {
                format = function.getstr(R.string.automatic);
            }
        }
        return format;
    }

    private void sortList(List<ModelFileBackup> list){
        Collections.sort(list, new Comparator<ModelFileBackup>()
        {
            @Override public int compare(ModelFileBackup f1, ModelFileBackup f2) {
                // Dates are compared as strings ignoring case; after the reverse the highest date
                // string comes first, and entries with an empty date, which sort lowest, come
                // last.
                return f1.getFileDate().compareToIgnoreCase(f2.getFileDate());
            }
        });
        Collections.reverse(list);
    }

    private void cleanBackupFolder(List<ModelFileBackup> list){
        ModelFileBackup backup;
        // After the newest-first sort, indices 0 to 7 are kept whatever their type; from index 8
        // on, entries labeled automatic are deleted from Drive, and entries of every type count
        // toward those first eight places.
        for(int i=0; i < list.size(); i++){
            backup = list.get(i);
            if(i > 7 && backup.getFileFormat().equals(func.getstr(R.string.automatic)))
                deleteFile(backup.getFileName(),backup.getDriveFile());
        }
    }

    private void deleteFile(final String name, DriveFile driveFile){
        // Only success is logged; no failure listener is attached to the delete task.
        Task<Void> deleteTask = mDriveResourceClient.delete(driveFile);
        deleteTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                logMessage("The file: " + name + " was successfully deleted!");
            }
        });
    }

    private Query queryByName(String name){
        // Matches on the exact title and can also match trashed items, so the callers check
        // isTrashed themselves.
        return new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE,name))
                .build();
    }

    private Query queryAllFiles(){
        return new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
                .build();
    }

    private MetadataChangeSet createFolderMetadata(String folderName){
        return new MetadataChangeSet.Builder()
                .setMimeType(DriveFolder.MIME_TYPE)
                .setTitle(folderName).build();
    }

    private MetadataChangeSet createFileMetadata(String fileName){
        return new MetadataChangeSet.Builder()
                .setMimeType("text/plain")
                .setTitle(fileName).build();
    }

    private void logMessage(String message){
        Log.i(TAG,message);
    }

    /**
     * With close true the step is finished, so the close button shows and the progress bar hides;
     * with false the progress bar shows and the button hides.
     */
    private void updateMessage(int message, boolean close){
        textMessage.setText(message);
        if(close) {
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }
        else {
            buttonClose.setVisibility(View.GONE);
            progressAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always leaves a finished state, showing the file name under the message along with the close
     * button.
     */
    private void updateMessage(int message, String fileName){
        textMessage.setText(message);
        textFileName.setText(fileName);
        textFileName.setVisibility(View.VISIBLE);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * Each failure shows the caller's method name and the exception message in the status text,
     * then hides the progress bar and shows the close button.
     */
    private OnFailureListener failureListener(final String method){
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                logMessage(method + "(): " + e.getMessage());
                textMessage.setText( method + "(): " + e.getMessage());
                buttonClose.setVisibility(View.VISIBLE);
                progressAction.setVisibility(View.GONE);
            }
        };
    }
}
