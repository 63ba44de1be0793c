/*
 * Builds an export of money movements or report rows as an XLS workbook or a CSV text file, and
 * can also dump database tables as text. It can then copy the file to the app folder on external
 * storage or hand it to Gmail, Dropbox or Google Drive. Each public entry point fills the shared
 * fields (from, title, fileName, listHeaders, listExport, listCSV), then calls setFileExcel to
 * derive the paths and dialogShare to show the share dialog. The file is written only when Send is
 * pressed: isFileWasCreated writes it into a temp folder, then sendFile routes it by shareWay.
 * Format, destination and share way are kept in SharedPreferences, so the next export starts with
 * the last choices.
 */
package mic.app.gastosdiarios_clasico.files;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV2;
import mic.app.gastosdiarios_clasico.google.DriveApi;
import mic.app.gastosdiarios_clasico.google.GmailApi;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

public class FileShare {

    private final static String TAG = "FILE_SHARE";

    /**
     * Values for from. Each one picks the columns of the data rows and the cells of the totals row
     * in createFileXLS. REPORT_BY_DATE_DAY differs from REPORT_BY_DATE only by an extra detail
     * column.
     */
    private final static int MOVEMENT_LIST = 0;
    private final static int REPROT_BY_CATEGORY = 1;
    private final static int REPORT_BY_DATE = 2;
    private final static int REPORT_BY_DATE_DAY = 3;
    private final static int AGENDA = 4;
    private final static int PROJECTIONS = 5;
    private final static int TRENDS_BY_CATEGORY = 6;

    /**
     * UPLOAD_FILE is the request code of the permission request and the action passed to
     * DropboxV2. The SHARE_* values are kept in shareWay and match the row positions of the
     * destination picker in getListWaysToShare.
     */
    private final static int UPLOAD_FILE = 0;
    private final static int SHARE_DEVICE = 0;
    private final static int SHARE_MAIL = 1;
    private final static int SHARE_DROPBOX = 2;
    private final static int SHARE_GOOGLE_DRIVE = 3;

    private Function func;
    private CustomDialog dialog;
    private FileManager fileManager;

    private Context context;
    private Activity activity;
    private Database database;

    private SetAnalytics analytics;

    /**
     * sdDir and sdFile are the final place in the app folder, used by the device copy. tmpDir and
     * tmpFile are the temp subfolder where each generated file is written and which the mail,
     * Dropbox and Drive paths receive.
     */
    private File sdDir;
    private File sdFile;

    private File tmpDir;
    private File tmpFile;

    private File root;
    private SharedPreferences preferences;

    /**
     * listHeaders also sets how many columns the title rows are merged across. listExport holds
     * typed rows for XLS and listCSV holds preformatted strings for CSV, so both must describe the
     * same rows, because the chosen format decides which one is written.
     */
    private List<String> listHeaders;
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();

    private String fileName;
    /**
     * Holds "XLS" or "CSV" in export mode and "SQLITE" or "STRING" otherwise; dialogShare and
     * isFileWasCreated compare it with equals, so the case must match exactly.
     */
    private String format;
    private String title;
    /**
     * Empty means no caller subtitle. writeCurrentDate then stores today's date here, and that
     * value stays in the field for later workbooks written by the same instance.
     */
    private String subtitle = "";
    /**
     * sendTo is only the label shown in the dialog; shareWay is what sendFile switches on.
     */
    private String sendTo;
    private int shareWay;

    private TextView textFileName;
    private TextView spinnerFormat;
    private ImageView imageFormat;
    private TextView spinnerSendTo;
    private ImageView imageShare;

    /**
     * Selects between the spreadsheet formats and the database formats, and which preference key
     * saveChanges stores the format under.
     */
    private boolean isFileToExport;
    private int from;


    /**
     * The default destination label is the first entry of the ways_to_share array, and the
     * permission check runs on every construction.
     */
    public FileShare(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        database = new Database(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        sendTo = preferences.getString("share_send_to", getShareDefault());
        shareWay = preferences.getInt("share_way", SHARE_DEVICE);
        fileManager = new FileManager(context);
        root = Environment.getExternalStorageDirectory();


        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());

        reviewWritePermission();
    }

    //Para SDK 23 Marshmallow
    private void reviewWritePermission() {
        // From API 23 the write permission is requested at runtime. The request does not block the
        // constructor, so a file may be attempted before the user answers; isFileWasCreated checks
        // root.canWrite before writing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        UPLOAD_FILE);
            }
        }
    }

    /**
     * Exports the rows of a movement cursor. Like every entry point here, it sets the fields
     * first, then calls setFileExcel (which needs fileName already set), then opens the dialog.
     * The name is the localized list word, "_", the stamp from getDateTimeName and the lowercased
     * format, for example "xls".
     */
    public void setFileExcelFromMovementList(Cursor cursor) {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = func.getstr(R.string.title_movement_list);
        fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = getHeaders();
        // getListCSV calls moveToFirst itself, so wherever getListExport leaves the cursor does
        // not change the CSV rows.
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);

        analytics.setTracker("file_from_list", "export_file_category");

        setFileExcel();
        dialogShare();
    }

    /**
     * The caller supplies both row lists already built. reportType 0 gives five columns: blank,
     * category, income, expense, description. Any other value gives four columns: blank, period,
     * income, expense.
     */
    public void setFileExcelFromReportByDate(String title, int reportType, List<String[]> listCSV, List<ModelExport> listExport) {
        List<String> headers = new ArrayList<>(Arrays.asList(
                "",
                getHeader(R.string.add_period),
                getHeader(R.string.add_income),
                getHeader(R.string.add_expense)));
        if (reportType == 0) {
            // Index 1 holds the period header; for the per-day layout it is replaced by category,
            // and description is appended as column 4.
            headers.set(1, getHeader(R.string.add_category));
            headers.add(getHeader(R.string.add_description));
            from = REPORT_BY_DATE_DAY;
        } else {
            from = REPORT_BY_DATE;
        }
        format = preferences.getString("share_format", "XLS");
        this.title = title;
        fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = headers;
        this.listExport = listExport;
        this.listCSV = listCSV;

        analytics.setTracker("file_from_reports_by_date", "export_file_category");

        setFileExcel();
        dialogShare();
    }

    /**
     * Three columns: a blank header over the row number, category and amount. The totals row sums
     * getAmount.
     */
    public void setFileExcelFromReportByCategory(String title, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = REPROT_BY_CATEGORY;
        this.title = title;
        fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = new ArrayList<>(Arrays.asList(
                "",
                getHeader(R.string.add_category),
                getHeader(R.string.add_amount))
        );
        this.listExport = listExport;
        this.listCSV = listCSV;

        analytics.setTracker("file_from_reports_by_category", "export_file_category");

        setFileExcel();
        dialogShare();
    }

    /**
     * The agenda layout has no blank number column: the day goes in column 0, followed by income,
     * expense and balance. The subtitle replaces the default date line.
     */
    public void setFileExcelFromAgenda(String subtitle, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = AGENDA;
        title = func.getstr(R.string.title_agenda);
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.month) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = new ArrayList<>(Arrays.asList(
                getHeader(R.string.day),
                getHeader(R.string.add_income),
                getHeader(R.string.add_expense),
                getHeader(R.string.add_balance))
        );
        this.listExport = listExport;
        this.listCSV = listCSV;

        analytics.setTracker("file_from_agenda", "export_file_category");

        setFileExcel();
        dialogShare();
    }

    /**
     * Uses the same eight-column layout and cursor walk as setFileExcelFromMovementList, with an
     * agenda detail title and a caller-supplied subtitle.
     */
    public void setFileExcelAgendaDetail1(String subtitle, Cursor cursor) {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = func.getstr(R.string.title_agenda) + " (" + func.getstr(R.string.detail) + ")";
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);

        analytics.setTracker("file_from_agenda_detail_1", "export_file_category");

        setFileExcel();
        dialogShare();
    }

    /**
     * Same layout as the movement list, but the rows come prebuilt from the caller and date2
     * becomes the subtitle line.
     */
    public void setFileExcelAgendaDetail2(String date2, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = func.getstr(R.string.title_agenda) + " (" + func.getstr(R.string.detail) + ")";
        subtitle = date2;
        fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = getHeaders();
        this.listExport = listExport;
        this.listCSV = listCSV;

        analytics.setTracker("file_from_agenda_detail_2", "export_file_category");

        setFileExcel();
        dialogShare();
    }

    /**
     * Derives the four paths from root, the app folder and fileName. updateFileFormat calls it
     * again after changing the extension so the paths follow the new name. The Excel mime type is
     * stored even when the format is CSV.
     */
    private void setFileExcel() {
        // getFolderApp starts with "/", so the child path reads like "/<folder>/<name>" under the
        // external storage root.
        sdFile = new File(root, getFolderApp() + "/" + fileName);
        sdDir = new File(root, getFolderApp());
        tmpFile = new File(root, getFolderApp() + "/temp/" + fileName);
        tmpDir = new File(root, getFolderApp() + "/temp");
        isFileToExport = true;
        setMimeType("application/vnd.ms-excel");
    }

    /**
     * Eight headers, matching the eight fields of each getListCSV row and the eight cells of the
     * MOVEMENT_LIST branch in createFileXLS. The blank first header sits over the record number.
     */
    private List<String> getHeaders() {
        List<String> headers = new ArrayList<>();
        headers.add("");
        headers.add(getHeader(R.string.add_date));
        headers.add(getHeader(R.string.add_time));
        headers.add(getHeader(R.string.add_account));
        headers.add(getHeader(R.string.add_category));
        headers.add(getHeader(R.string.add_income));
        headers.add(getHeader(R.string.add_expense));
        headers.add(getHeader(R.string.add_description));
        return headers;
    }

    /**
     * Builds one string array per cursor row. Slot 0 is a record number starting at 1, and the
     * Currency-formatted amount goes in slot 5 or slot 6. Example: the second row with sign "-"
     * and amount 12.5 becomes ["2", date, time, account, category, "", formatted 12.5, detail]. An
     * empty cursor gives an empty list; a stale or closed cursor shows an attention dialog and
     * returns the rows read so far.
     */
    private List<String[]> getListCSV(Cursor cursor) {
        Currency currency = new Currency(context);
        List<String[]> list = new ArrayList<>();
        try {
            int recNum = 1;
            if (cursor.moveToFirst()) {
                do {
                    String sign = database.getString(cursor, "sign");
                    String amount = currency.format(database.getDouble(cursor, "amount"));
                    String[] a = new String[]{
                            String.valueOf(recNum),
                            database.getString(cursor, "date"),
                            database.getString(cursor, "time"),
                            database.getString(cursor, "account"),
                            database.getString(cursor, "category"),
                            "", "", database.getString(cursor, "detail")
                    };
                    // Only "+" counts as income; any other sign puts the amount in the expense
                    // column, and the unused column stays an empty string.
                    if (sign.equals("+")) {
                        a[5] = amount;
                    } else {
                        a[6] = amount;
                    }
                    list.add(a);

                    recNum += 1;
                } while (cursor.moveToNext());
            }
        } catch (StaleDataException | IllegalStateException e) {
            dialog.createDialog(R.string.message_attention_47, e.getMessage(), R.layout.dialog_attention);
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return list;
    }


    /**
     * Same walk as getListCSV but keeps raw doubles. The unused side is set to 0.00 so
     * getTotalIncome and getTotalExpense can sum every row without checking the sign.
     */
    private List<ModelExport> getListExport(Cursor cursor) {
        List<ModelExport> list = new ArrayList<>();
        try {
            int currentPosition = cursor.getPosition();
            if (cursor.moveToFirst()) {
                int recNum = 1;
                do {
                    String date = database.getString(cursor, "date");
                    String time = database.getString(cursor, "time");
                    String account = database.getString(cursor, "account");
                    String category = database.getString(cursor, "category");
                    String sign = database.getString(cursor, "sign");
                    double amount = database.getDouble(cursor, "amount");
                    String detail = database.getString(cursor, "detail");
                    double income = 0.00;
                    double expense = 0.00;
                    if (sign.equals("+")) {
                        income = amount;
                    } else {
                        expense = amount;
                    }

                    list.add(new ModelExport(recNum, date, time, account, category, detail, income, expense));

                    recNum += 1;
                } while (cursor.moveToNext());
            }
            cursor.move(currentPosition);
        } catch (StaleDataException | IllegalStateException e) {
            dialog.createDialog(R.string.message_attention_47, e.getMessage(), R.layout.dialog_attention);
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return list;
    }

    /**
     * Picks the file icon from format; a format outside the four known values leaves icon 0. The
     * views are kept in fields so updateFileFormat and the destination picker can refresh them
     * while the dialog is open.
     */
    private void dialogShare() {
        int icon = 0;
        if (format.equals("XLS"))
            icon = R.drawable.file_xls;
        if (format.equals("CSV"))
            icon = R.drawable.file_csv;
        if (format.equals("SQLITE"))
            icon = R.drawable.file_database;
        if (format.equals("STRING"))
            icon = R.drawable.file_string;

        final Dialog dialogShare = dialog.buildDialog(R.layout.dialog_share, true);

        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);
        dialog.setTextDialog(R.id.text3);

        textFileName = (TextView) dialogShare.findViewById(R.id.textFileName);
        spinnerSendTo = dialog.setSpinnerDialog(R.id.spinnerSendTo);
        spinnerFormat = dialog.setSpinnerDialog(R.id.spinnerFormat);

        imageFormat = (ImageView) dialogShare.findViewById(R.id.imageFile);
        imageShare = (ImageView) dialogShare.findViewById(R.id.imageShare);

        Button buttonShare = dialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        spinnerSendTo.setText(sendTo);
        spinnerFormat.setText(format);
        textFileName.setText(fileName);
        imageFormat.setImageResource(icon);
        imageShare.setImageResource(getShareResource());

        spinnerSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListWaysToShare();
            }
        });
        imageFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListFormats();
            }
        });
        spinnerFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListFormats();
            }
        });
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListWaysToShare();
            }
        });

        // The file is created when Send is pressed, not when the dialog opens, so a format change
        // made in the dialog is applied. sendFile runs only if creation succeeded, and the dialog
        // closes either way.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFileWasCreated())
                    sendFile();
                dialogShare.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShare.dismiss();
            }
        });
    }

    /**
     * Offers XLS and CSV in export mode and SQLITE and STRING otherwise; the tapped row's text and
     * icon go to updateFileFormat.
     */
    private void getListFormats() {
        final Dialog pickListDialog = dialog.buildDialog(R.layout.dialog_listview, true);

        final List<ModelImageText> items = new ArrayList<>();
        if (isFileToExport) {
            items.add(new ModelImageText("XLS", R.drawable.file_xls));
            items.add(new ModelImageText("CSV", R.drawable.file_csv));
        } else {
            items.add(new ModelImageText("SQLITE", R.drawable.file_database));
            items.add(new ModelImageText("STRING", R.drawable.file_string));
        }

        ListView listView = (ListView) pickListDialog.findViewById(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelImageText item = items.get(position);
                updateFileFormat(item.getText(), item.getResource());
                pickListDialog.dismiss();
            }
        });
    }

    private void updateFileFormat(String fmt, int icon) {
        format = fmt;

        // Example: "list_<stamp>.xls" switched to CSV is cut just after the last '.' and becomes
        // "list_<stamp>.csv".
        if (isFileToExport) {
            // The name was made with the format the dialog opened with: its extension follows.
            fileName = fileName.substring(0, fileName.lastIndexOf('.') + 1) + format.toLowerCase();
            // Rebuilds sdFile and tmpFile from the new name; without it, they would keep pointing
            // at the old extension.
            setFileExcel();
        } else {
            // In database mode the name is fixed to "database." plus the format, and only the two
            // file paths are rebuilt; the directories stay as they were.
            fileName = "database." + format.toLowerCase();
            sdFile = new File(root, getFolderApp() + "/" + fileName);
            tmpFile = new File(root, getFolderApp() + "/temp/" + fileName);
        }

        textFileName.setText(fileName);
        spinnerFormat.setText(format);
        imageFormat.setImageResource(icon);

        // Persists the choice so the next export's entry points read it from share_format.
        saveChanges();
    }

    /**
     * Offers entries 0, 2, 3 and 4 of the ways_to_share array; entry 1 is left out. The tapped
     * position is stored directly as shareWay, so this list order must stay aligned with the
     * SHARE_* constants.
     */
    private void getListWaysToShare() {
        final Dialog pickListDialog = dialog.buildDialog(R.layout.dialog_listview, true);

        List<String> arraySendTo = func.getListFromResource(R.array.ways_to_share);
        final List<ModelImageText> items = new ArrayList<>();
        items.add(new ModelImageText(arraySendTo.get(0), R.drawable.cellphone_medium));
        items.add(new ModelImageText(arraySendTo.get(2), R.drawable.gmail_medium));
        items.add(new ModelImageText(arraySendTo.get(3), R.drawable.dropbox_medium));
        items.add(new ModelImageText(arraySendTo.get(4), R.drawable.drive_medium));

        ListView listView = (ListView) pickListDialog.findViewById(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareWay = position;
                ModelImageText item = items.get(position);
                imageShare.setImageResource(item.getResource());
                sendTo = item.getText();
                spinnerSendTo.setText(sendTo);

                saveChanges();
                pickListDialog.dismiss();
            }
        });
    }

    /**
     * The format is saved under share_format in export mode, where the entry points read it, and
     * under backup_format otherwise.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("share_file_name", fileName);
        editor.putString("share_send_to", sendTo);
        editor.putInt("share_way", shareWay);
        editor.putString(isFileToExport ? "share_format" : "backup_format", format);
        editor.apply();
    }

    /**
     * A shareWay outside the four SHARE_* values returns 0, which leaves the dialog image empty.
     */
    private int getShareResource() {
        int resource = 0;

        if (shareWay == SHARE_DEVICE) resource = R.drawable.cellphone;
        if (shareWay == SHARE_MAIL) resource = R.drawable.gmail;
        if (shareWay == SHARE_DROPBOX) resource = R.drawable.dropbox;
        if (shareWay == SHARE_GOOGLE_DRIVE) resource = R.drawable.drive;

        return resource;
    }

    /**
     * Non-PRO users only see the license dialog, although isFileWasCreated has already written the
     * temp file. PRO users get the temp file copied or handed to the chosen destination.
     */
    private void sendFile() {
        if (!func.isPRO()) dialog.dialogLicenseRequired();
        else {
            switch (shareWay) {
                case SHARE_DEVICE:
                    analytics.setTracker("cellphone", "export_file_to");
                    // The device option copies the temp file into the app folder and reports the
                    // destination path in either outcome.
                    saveTempFile();
                    break;
                case SHARE_MAIL:
                    analytics.setTracker("gmail", "export_file_to");
                    attachToGmail(tmpFile);
                    break;
                case SHARE_DROPBOX:
                    analytics.setTracker("dropbox", "export_file_to");
                    uploadToDropbox(tmpFile);
                    break;
                case SHARE_GOOGLE_DRIVE:
                    analytics.setTracker("google_drive", "export_file_to");
                    uploadToDrive(tmpFile);
                    break;
            }
        }
    }

    private void saveTempFile() {
        if (fileManager.copyFile(tmpFile, sdFile))
            dialog.createDialog(R.string.message_information_04, sdFile.toString(), R.layout.dialog_information);
        else
            dialog.createDialog(R.string.message_attention_21, sdFile.toString(), R.layout.dialog_attention);
    }

    /**
     * Returns false, after showing a dialog, if storage is not writable or a folder cannot be
     * made. Otherwise it returns whatever the format's writer returns. SQLITE, and any format that
     * matches no branch, returns true without writing anything here.
     */
    private boolean isFileWasCreated() {

        if (isFileToExport) {
            if (!root.canWrite()) {
                String app = func.getstr(R.string.message_information_18);
                dialog.createDialog(R.string.message_attention_07, app, R.layout.dialog_attention);
                return false;
            }

            if (!(sdDir.exists())) {
                // mkdir creates a single level, so the app folder has to exist before the temp
                // folder inside it; that is why the two checks run in this order.
                if (!sdDir.mkdir()) {
                    dialog.createDialog(R.string.message_attention_05, sdDir.getAbsolutePath(), R.layout.dialog_attention);
                    return false;
                }
            }

            if (!(tmpDir.exists())) {
                if (!tmpDir.mkdir()) {
                    dialog.createDialog(R.string.message_attention_05, tmpDir.getAbsolutePath(), R.layout.dialog_attention);
                    return false;
                }
            }

            if (format.equals("XLS")) return createFileXLS();
            if (format.equals("CSV")) return createFileCSV();
        } else {
            if (format.equals("STRING"))
                return createFileString();
        }

        return true;
    }

    //SQLite database in String format
    private boolean createFileString() {
        // Writes each listed table as a block: a "[table=col1;col2]" line, then one ';'-joined
        // line per row, then "[end]" and a blank line. Lines end in CRLF and the file is UTF-8.
        // Example: a table t with columns a and b and one row (1, x) gives "[t=a;b]", "1;x",
        // "[end]", "".
        Log.i(TAG, "createFileString()");
        try {
            tmpFile.createNewFile();
            FileOutputStream fostream = new FileOutputStream(tmpFile);
            OutputStreamWriter output = new OutputStreamWriter(fostream, "UTF8");

            List<String> tables = new ArrayList<>();
            tables.add("table_accounts");
            tables.add("table_automatics");
            tables.add("table_budgets");
            tables.add("table_cardviews");
            tables.add("table_categories");
            tables.add("table_currencies");
            tables.add("table_movements");
            tables.add("table_preferences");
            tables.add("table_records");

            for (int i = 0; i < tables.size(); i++) {
                String tableName = tables.get(i);
                Log.i(TAG, "[" + tableName + "]");
                // Four tables get a fixed ORDER BY so their rows come out in a stable order; the
                // others use the order SQLite returns.
                String query = "SELECT * FROM " + tableName;
                if (tableName.equals("table_accounts")) query += " ORDER BY account";
                if (tableName.equals("table_categories")) query += " ORDER BY category";
                if (tableName.equals("table_currencies")) query += " ORDER BY iso_code";
                if (tableName.equals("table_movements")) query += " ORDER BY date_idx";

                Cursor cursor = database.getCursor(query);
                output.append("[" + tableName + "=" + getColumnNames(cursor) + "]").append("\r\n");
                if (cursor.moveToFirst()) {
                    do {
                        output.append(getLine(cursor));
                        output.append("\r\n");
                    } while (cursor.moveToNext());
                }
                output.append("[end]");
                output.append("\r\n").append("\r\n");
                // Each table's cursor is closed before the next query is opened.
                cursor.close();
            }

            output.flush();
            output.close();
            fostream.close();

            return true;

        } catch (IOException e) {
            dialog.createDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
            return false;
        }
    }

    //Obtiene los nombres de las columnas de una tabla
    private String getColumnNames(Cursor cursor) {
        // Joins the column names with ';' by adding one after each name and then dropping the last
        // character; "a;b;" becomes "a;b".
        String columnNames = "";
        for (int i = 0; i < cursor.getColumnCount(); i++)
            columnNames += cursor.getColumnName(i) + ";";
        return columnNames.substring(0, columnNames.length() - 1);
    }

    //Obtiene los datos por línea de la tabla
    private String getLine(Cursor cursor) {
        // Float columns are read through getDouble and String.valueOf, so 12.5 is written as
        // "12.5". Because ';' separates fields, a ';' inside a value becomes a space, and "'"
        // becomes '*'. Example: "a;b'c" becomes "a b*c". A null value is joined as the text
        // "null".
        String dataLine = "";
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String value = cursor.getString(i);
            if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                value = String.valueOf(cursor.getDouble(i));

            if (value != null && !value.isEmpty()) {
                if (value.contains(";")) value = value.replaceAll(";", " ");
                if (value.contains("'")) value = value.replaceAll("'", "*");
            }
            dataLine += value + ";";
        }
        return dataLine.substring(0, dataLine.length() - 1);
    }

    //CSV FORMAT FILE excel
    private boolean createFileCSV() {
        try {
            tmpFile.createNewFile();
            FileOutputStream fostream = new FileOutputStream(tmpFile);
            OutputStreamWriter output = new OutputStreamWriter(fostream, "UTF8");

            //Titulo, linea 1
            output.append(title).append("\r\n").append("\r\n");

            //Encabezados, linea 3
            for (String field : listHeaders) {
                output.append("\"" + field + "\"").append(',');
            }
            output.append("\r\n");

            //Lineas de datos
            for (int i = 0; i < listCSV.size(); i++) {
                String[] p = listCSV.get(i);
                for (String v : p)
                    output.append("\"" + v + "\"").append(',');
                output.append("\r\n");
            }

            output.flush();
            output.close();
            fostream.close();

            return true;

        } catch (IOException e) {
            dialog.createDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
            return false;
        }
    }

    //XLS FORMAT FILE excel
    private boolean createFileXLS() {
        // Layout: rows 0 to 2 hold the title, the subtitle or date, and the selected accounts,
        // each merged across the header columns. Row 3 stays empty, the headers go in row 4, and
        // data starts at row 5. Example: three rows fill rows 5 to 7, row ends at 8, one more
        // increment gives 9, so the totals land in row 9 with row 8 left blank. An empty
        // listExport writes no data and no totals.
        try {
            WorkbookSettings settings = new WorkbookSettings();
            // The workbook locale is built from the network country code that TelephonyManager
            // reports.
            settings.setLocale(new Locale(getIsoCode()));
            WritableWorkbook workbook = Workbook.createWorkbook(tmpFile, settings);
            WritableSheet sheet = workbook.createSheet(title, 0);

            SheetSettings sheetSettings = sheet.getSettings();
            sheetSettings.setShowGridLines(false);
            sheetSettings.setDefaultColumnWidth(15);

            WritableCellFormat regularText = getCellFormat("text");
            WritableCellFormat numberFormat = getCellFormat("money");
            WritableCellFormat dayFormat = getCellFormat("date");
            WritableCellFormat timeFormat = getCellFormat("time");
            // getCellFormat returns a new object on each call, so centring numberID does not also
            // centre the regularText cells.
            WritableCellFormat numberID = getCellFormat("text");
            WritableCellFormat totalFormat = getCellFormat("total");

            numberID.setAlignment(Alignment.CENTRE);

            writeTitle(sheet);
            writeCurrentDate(sheet);
            writeSelectedAccount(sheet);
            writeHeaders(sheet);


            if (!(listExport.isEmpty())) {
                int row = 5;
                ModelExport p;
                for (int i = 0; i < listExport.size(); i++) {
                    p = listExport.get(i);
                    // The cells written here for each from value must line up with the headers its
                    // entry point built; for example, MOVEMENT_LIST fills columns 0 to 7 under its
                    // eight headers.
                    switch (from) {
                        case MOVEMENT_LIST:
                            sheet.addCell(new jxl.write.Number(0, row, p.getPeriod(), numberID));
                            sheet.addCell(new DateTime(1, row, p.getDate(), dayFormat));
                            sheet.addCell(new DateTime(2, row, p.getTime(), timeFormat));
                            sheet.addCell(new Label(3, row, p.getAccount(), regularText));
                            sheet.addCell(new Label(4, row, p.getCategory(), regularText));
                            sheet.addCell(new jxl.write.Number(5, row, p.getIncome(), numberFormat));
                            sheet.addCell(new jxl.write.Number(6, row, p.getExpense(), numberFormat));
                            sheet.addCell(new Label(7, row, p.getDetail(), regularText));
                            break;
                        case REPROT_BY_CATEGORY:
                            sheet.addCell(new jxl.write.Number(0, row, p.getPeriod(), numberID));
                            sheet.addCell(new Label(1, row, p.getConcept(), regularText));
                            sheet.addCell(new jxl.write.Number(2, row, p.getAmount(), numberFormat));
                            break;
                        case REPORT_BY_DATE:
                            sheet.addCell(new jxl.write.Number(0, row, p.getPeriod(), numberID));
                            sheet.addCell(new Label(1, row, p.getConcept(), regularText));
                            sheet.addCell(new jxl.write.Number(2, row, p.getIncome(), numberFormat));
                            sheet.addCell(new jxl.write.Number(3, row, p.getExpense(), numberFormat));
                            break;
                        case REPORT_BY_DATE_DAY:
                            sheet.addCell(new jxl.write.Number(0, row, p.getPeriod(), numberID));
                            sheet.addCell(new Label(1, row, p.getConcept(), regularText));
                            sheet.addCell(new jxl.write.Number(2, row, p.getIncome(), numberFormat));
                            sheet.addCell(new jxl.write.Number(3, row, p.getExpense(), numberFormat));
                            sheet.addCell(new Label(4, row, p.getDetail(), regularText));
                            break;
                        case AGENDA:
                            sheet.addCell(new jxl.write.Number(0, row, p.getPeriod(), numberID));
                            sheet.addCell(new jxl.write.Number(1, row, p.getIncome(), numberFormat));
                            sheet.addCell(new jxl.write.Number(2, row, p.getExpense(), numberFormat));
                            sheet.addCell(new jxl.write.Number(3, row, p.getBalance(), numberFormat));
                            break;
                        case PROJECTIONS:
                            sheet.addCell(new jxl.write.Number(0, row, p.getPeriod(), numberID));
                            sheet.addCell(new DateTime(1, row, p.getDate(), dayFormat));
                            sheet.addCell(new jxl.write.Number(2, row, p.getIncome(), numberFormat));
                            sheet.addCell(new jxl.write.Number(3, row, p.getExpense(), numberFormat));
                            break;
                        case TRENDS_BY_CATEGORY:
                            sheet.addCell(new Label(0, row, p.getConcept(), regularText));
                            sheet.addCell(new Label(1, row, p.getCategory(), regularText));
                            sheet.addCell(new jxl.write.Number(2, row, p.getAmount(), numberFormat));
                            break;
                    }
                    row++;
                }
                // Leaves one empty row between the last data row and the totals.
                row++;

                // Totals go under the same columns as the summed values. The per-day date report
                // uses columns 2 and 3, like REPORT_BY_DATE, because its extra detail column comes
                // after them.
                switch (from) {
                    case MOVEMENT_LIST:
                        sheet.addCell(new jxl.write.Number(5, row, getTotalIncome(), totalFormat));
                        sheet.addCell(new jxl.write.Number(6, row, getTotalExpense(), totalFormat));
                        break;
                    case REPROT_BY_CATEGORY:
                        sheet.addCell(new jxl.write.Number(2, row, getTotalAmount(), totalFormat));
                        break;
                    case TRENDS_BY_CATEGORY:
                        sheet.addCell(new jxl.write.Number(2, row, getTotalAmount(), totalFormat));
                        break;
                    case REPORT_BY_DATE:
                        sheet.addCell(new jxl.write.Number(2, row, getTotalIncome(), totalFormat));
                        sheet.addCell(new jxl.write.Number(3, row, getTotalExpense(), totalFormat));
                        break;
                    case REPORT_BY_DATE_DAY:
                        sheet.addCell(new jxl.write.Number(2, row, getTotalIncome(), totalFormat));
                        sheet.addCell(new jxl.write.Number(3, row, getTotalExpense(), totalFormat));
                        break;
                    case AGENDA:
                        sheet.addCell(new jxl.write.Number(1, row, getTotalIncome(), totalFormat));
                        sheet.addCell(new jxl.write.Number(2, row, getTotalExpense(), totalFormat));
                        break;
                    case PROJECTIONS:
                        sheet.addCell(new jxl.write.Number(2, row, getTotalIncome(), totalFormat));
                        sheet.addCell(new jxl.write.Number(3, row, getTotalExpense(), totalFormat));
                        break;
                }
            }

            // Cells are only buffered until write; close then finishes the file on disk.
            workbook.write();
            workbook.close();
            return true;

        } catch (IOException e) {
            dialog.createDialog(R.string.message_attention_21, fileName + "\n" + " error: " + e.getMessage(), R.layout.dialog_attention);
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            dialog.createDialog(R.string.message_attention_29, "ArrayIndexOutOfBoundsException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
            return false;
        } catch (WriteException e) {
            dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
            return false;
        } catch (OutOfMemoryError e) {
            dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
            return false;
        }
    }


    /**
     * Plain sum over listExport; an empty list gives 0.0. The same holds for the expense and
     * amount totals below.
     */
    private double getTotalIncome() {
        double income = 0.00;
        for (int i = 0; i < listExport.size(); i++) {
            income += listExport.get(i).getIncome();
        }
        return income;
    }

    private double getTotalExpense() {
        double expense = 0.00;
        for (int i = 0; i < listExport.size(); i++) {
            expense += listExport.get(i).getExpense();
        }
        return expense;
    }

    private double getTotalAmount() {
        double amount = 0.00;
        for (int i = 0; i < listExport.size(); i++) {
            amount += listExport.get(i).getAmount();
        }
        return amount;
    }


    /**
     * "text" and unknown type names get the base format: Tahoma 10 with a thin gray border.
     * "date", "time", "number" and "money" swap in a pattern first, then get the same border and
     * font. If a WriteException occurs, it is logged and the partly styled format is returned.
     */
    private WritableCellFormat getCellFormat(String type) {
        WritableFont cellFont = new WritableFont(WritableFont.TAHOMA, 10);
        WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
        try {
            if (type.equals("date"))
                cellFormat = new WritableCellFormat(DateFormats.FORMAT2);
            if (type.equals("time"))
                cellFormat = new WritableCellFormat(DateFormats.FORMAT7);
            if (type.equals("number"))
                cellFormat = new WritableCellFormat(NumberFormats.FLOAT);
            if (type.equals("money"))
                cellFormat = new WritableCellFormat(new NumberFormat("0.00"));

            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
            cellFormat.setFont(cellFont);

            // This runs after the shared styling and replaces that format entirely, giving a bold
            // font, a double black border and a pale blue background on the "0.00" pattern.
            if (type.equals("total")) {
                cellFont = new WritableFont(WritableFont.TAHOMA, 10, WritableFont.BOLD);
                cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
                cellFormat.setBorder(Border.ALL, BorderLineStyle.DOUBLE, Colour.BLACK);
                cellFormat.setBackground(Colour.PALE_BLUE);
                cellFormat.setFont(cellFont);
            }
        } catch (WriteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return cellFormat;
    }

    /**
     * Returns the network country code reported by the telephony service; createFileXLS builds the
     * workbook locale from it.
     */
    private String getIsoCode() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkCountryIso();
    }

    private void writeTitle(WritableSheet sheet) {
        WritableFont titleFont = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
        WritableCellFormat titleCellFormat = new WritableCellFormat(titleFont);
        try {
            titleCellFormat.setAlignment(Alignment.CENTRE);
            // Merges from column 0 to the last header column; with eight headers that is columns 0
            // through 7.
            sheet.mergeCells(0, 0, listHeaders.size() - 1, 0);
            sheet.addCell(new Label(0, 0, title, titleCellFormat));
        } catch (WriteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private void writeCurrentDate(WritableSheet sheet) {
        WritableFont subTitleFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat subTitleCellFormat = new WritableCellFormat(subTitleFont);
        try {
            // Fills the field itself, so the default date is only computed while subtitle is
            // empty.
            if (subtitle.equals("")) subtitle = func.getCompleteDate(func.getDate());

            subTitleCellFormat.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, 1, listHeaders.size() - 1, 1);
            sheet.addCell(new Label(0, 1, subtitle, subTitleCellFormat));
        } catch (WriteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private void writeSelectedAccount(WritableSheet sheet) {
        WritableFont subTitleFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat subTitleCellFormat = new WritableCellFormat(subTitleFont);
        try {

            subTitleCellFormat.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, 2, listHeaders.size() - 1, 2);
            // The text comes from func.getSelectedAccounts, which reads from this class's
            // database.
            sheet.addCell(new Label(0, 2, func.getSelectedAccounts(database), subTitleCellFormat));
        } catch (WriteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private void writeHeaders(WritableSheet sheet) {
        WritableFont headerFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
        WritableCellFormat headerCellFormat = new WritableCellFormat(headerFont);
        try {
            headerCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            headerCellFormat.setAlignment(Alignment.CENTRE);
            headerCellFormat.setBackground(Colour.PALE_BLUE);
            for (int i = 0; i < listHeaders.size(); i++) {
                // The headers all go in row 4, one column per entry of listHeaders.
                sheet.addCell(new Label(i, 4, listHeaders.get(i), headerCellFormat));
            }
        } catch (WriteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * The subject, an empty body and the attachment path are handed over through shared
     * preferences. apply updates the in-memory preferences at once, so GmailApi can read them when
     * it starts.
     */
    private void attachToGmail(File file) {

        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putString("mail_subject", func.getstr(R.string.app_folder) + " -> " + file.getName());
        editor.putString("mail_body", "");
        editor.putString("mail_attachment", file.getAbsolutePath());
        editor.apply();
        context.startActivity(new Intent(activity, GmailApi.class));
    }

    private void uploadToDropbox(File file) {
        // Passes the UPLOAD_FILE action, the temp file and its bare name to DropboxV2.
        new DropboxV2(context, activity, UPLOAD_FILE, file, file.getName());
    }

    private void uploadToDrive(File file) {
        // Drive receives the file name, its absolute path and the upload action as intent extras.
        Intent intent = new Intent(activity, DriveApi.class);
        intent.putExtra("file_drive", file.getName());
        intent.putExtra("file_path", file.getAbsolutePath());
        intent.putExtra("drive_action", DriveApi.UPLOAD_FILE);
        context.startActivity(intent);
    }


    private String getShareDefault() {
        return func.getListFromResource(R.array.ways_to_share).get(0);
    }

    /**
     * Concatenates the year with month, day, hour, minute and second, each passed through
     * func.doubleDigit. Calendar.MONTH counts from 0, so 1 is added; month index 2 is written for
     * the third month.
     */
    private String getDateTimeName() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR)) +
                func.doubleDigit(calendar.get(Calendar.MONTH) + 1) +
                func.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) +
                func.doubleDigit(calendar.get(Calendar.HOUR)) +
                func.doubleDigit(calendar.get(Calendar.MINUTE)) +
                func.doubleDigit(calendar.get(Calendar.SECOND));
    }

    private void setMimeType(String mimeType) {
        // Stored under file_mime_type rather than returned; setFileExcel always stores the Excel
        // type.
        preferences.edit().putString("file_mime_type", mimeType).apply();
    }

    private String getHeader(int strRes) {
        return func.getHeader(strRes);
    }

    private String getFolderApp() {
        // The leading "/" lets callers append "/" plus a name and pass the result as a child path
        // of root.
        return "/" + func.getstr(R.string.app_folder);
    }

}
