/*
 * Robolectric tests that drive the Database settings screen through AppRun to list, restore and
 * delete the backups in the app folder. A further test calls the string-backup restore task
 * directly. Each test starts the app and adds expenses so that the current data differs from the
 * backup. It writes a text backup by hand, then checks the result dialog's text and the movements
 * table. The helpers read backup names from the list dialog's rows, restore a row by tapping it
 * and confirming, and write files after creating their parent folders.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mic.app.gastosdiarios_clasico.files.RestoreBackupString;

import static mic.app.gastosdiarios_clasico.DatabaseScreenTest.appFolder;
import static mic.app.gastosdiarios_clasico.DatabaseScreenTest.count;
import static mic.app.gastosdiarios_clasico.DatabaseScreenTest.leave;
import static mic.app.gastosdiarios_clasico.DatabaseScreenTest.openDatabaseScreen;
import static mic.app.gastosdiarios_clasico.DatabaseScreenTest.startApp;
import static mic.app.gastosdiarios_clasico.DatabaseScreenTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings › Database › Search backups › Device: the list, restoring one, deleting all. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    // A backup in the text form older versions wrote (FileShare.createFileString).
    private static final String STRING_BACKUP = "[table_accounts=_id;account;sign]\r\n7;Old cash;+\r\n[end]\r\n\r\n"
            + "[table_movements=_id;account;category;amount;sign;date;detail]\r\n"
            + "1;Old cash;Food;40.0;-;01/05/2019;from string\r\n2;Old cash;Food;5.0;-;02/05/2019;\r\n[end]\r\n";

    @Test
    public void searchRestoreAndDeleteBackupsOnTheDevice() throws IOException {
        Activity home = startApp();
        AppRun.addExpense(home, "12.50");
        AppRun.addExpense(home, "3");
        Activity screen = openDatabaseScreen(home, true); // writes today's automatic backup
        // Chooses the first create option and confirms it; the file this writes is the one listed
        // as database.sqlite, holding the two expenses added so far.
        AppRun.choose(screen.findViewById(R.id.buttonCreate), 0).findViewById(R.id.buttonOk).performClick();
        write(new File(appFolder(), "database.string"), STRING_BACKUP);
        leave(screen, home);
        // A third expense is added after the backups, so a restore shows as the movement count
        // dropping from 3 to 2.
        AppRun.addExpense(home, "7");

        screen = openDatabaseScreen(home, true);
        Dialog list = search(screen);
        // Built from today's date, matching the automatic backup written when the screen was first
        // opened.
        String automatic = "database-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".sqlite";
        List<String> names = names(list);
        // Sorting keeps the check independent of the order in which the dialog lists the files.
        assertEquals(Arrays.asList(automatic, "database.sqlite", "database.string"), sorted(names));
        Dialog result = restore(list, names.indexOf("database.sqlite"));
        assertEquals(str(R.string.message_information_02), AppRun.text(result, R.id.textLine1));
        // Two movements: the backup's contents, not the three added before it.
        assertEquals(2, count("table_movements"));
        result.findViewById(R.id.buttonOk).performClick();

        // Delete all asks for a confirmation, which is accepted on the next line.
        list.findViewById(R.id.buttonDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(str(R.string.message_toast_15), ShadowToast.getTextOfLatestToast());
        // Every file is gone from the app folder, including the hand-written string backup and the
        // automatic one.
        assertEquals(0, appFolder().list().length);
        // A new search reads the folder again; with no files, the delete button is disabled.
        list = search(screen);
        assertTrue(names(list).isEmpty());
        assertFalse(list.findViewById(R.id.buttonDeleteAll).isEnabled());
    }

    @Test
    public void stringBackupRestoredFromTheDeviceList() throws IOException {
        Activity home = startApp();
        AppRun.addExpense(home, "12.50");
        Activity screen = openDatabaseScreen(home, true);
        // Written after the screen opened, so only the search has to find it.
        write(new File(appFolder(), "database.string"), STRING_BACKUP);
        Dialog list = search(screen);

        Dialog result = restore(list, names(list).indexOf("database.string"));
        assertEquals(str(R.string.message_information_02), AppRun.text(result, R.id.textLine1));
        // The result's second line names the restored file.
        assertEquals("database.string", AppRun.text(result, R.id.textLine2));
        // The single expense of this test is replaced by the backup's two movements.
        assertMovementFromStringBackup();
        result.findViewById(R.id.buttonOk).performClick();
        // Confirming the success dialog also closes the database screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Drive (DriveApi.java:546) and Dropbox (DownloadBackup.java:241) download a string backup
     * into the temp folder and hand its name to the restore task this way. Both sit behind the
     * PRO licence, so the call is made here as they make it.
     */
    @Test
    public void stringBackupRestoredAsTheCloudDownloadsHandItOn() throws IOException {
        Activity home = startApp();
        AppRun.addExpense(home, "12.50");
        // a backup that cannot be read leaves the data as it was
        new RestoreBackupString(home, home, true, true).execute("database.string");
        // Runs the task and lets its result dialog be posted.
        AppRun.settle();
        assertEquals(str(R.string.message_attention_04), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        // The single expense added above is still there.
        assertEquals(1, count("table_movements"));

        // The task reads the name from the temp folder under the app folder, as this second call
        // shows.
        write(new File(appFolder(), "temp/database.string"), STRING_BACKUP);
        new RestoreBackupString(home, home, true, true).execute("database.string");
        AppRun.settle();
        assertEquals(str(R.string.message_information_02), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertMovementFromStringBackup();
    }

    private static void assertMovementFromStringBackup() {
        // The second movement's trailing empty field must come back as an empty detail; a null
        // would print as "null" through AppRun.rows.
        assertEquals(Arrays.asList("Old cash|from string", "Old cash|"), AppRun.rows("SELECT account, detail FROM table_movements ORDER BY _id"));
    }

    private static Dialog search(Activity screen) {
        // Row 0 of the search choice is the device, matching the path in the class comment.
        return AppRun.choose(screen.findViewById(R.id.buttonSearch), 0);
    }

    /** Taps the list's row and confirms; returns the result dialog. */
    private static Dialog restore(Dialog list, int row) {
        AppRun.clickItem((ListView) list.findViewById(R.id.listBackups), row);
        // Accepts the confirmation the row tap opens, then settles so the restore finishes.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> names(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.listBackups);
        List<String> names = new ArrayList<>();
        // Counts from the adapter and builds each row fresh, so rows not on screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textBackup);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing folders such as temp, which the cloud-restore test needs.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
