/*
 * Robolectric tests for the database settings screen: device backups, automatic backups at the
 * next start, reset, the details dialog with its test-data trigger, and the licence gate on cloud
 * choices. Each test starts the app with startApp and reaches the screen with openDatabaseScreen,
 * which also answers the storage permission request as granted or refused. Results are checked
 * through row counts from Database, through backup files under the app's folder on external
 * storage, and through toast and dialog texts compared with string resources. The static helpers
 * take no state from the class, so other tests in the package can call them.
 */
package mic.app.gastosdiarios_clasico;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.files.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings › Database: backups on the device, automatic backups, reset, details and test data. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {

    @Test
    public void createBackupOnDevice() {
        Activity home = startApp();
        // Two movements are added first, so the backup file must hold exactly two.
        AppRun.addExpense(home, "12.50");
        AppRun.addExpense(home, "3");
        Activity screen = openDatabaseScreen(home, true);
        // Granting the permission makes the screen show this toast.
        assertEquals(str(R.string.message_toast_12), ShadowToast.getTextOfLatestToast());

        // choose returns the dialog that the pick opened, and row 0 of the create button's choices
        // is the device.
        Dialog result = AppRun.choose(screen.findViewById(R.id.buttonCreate), 0);
        File backup = new File(appFolder(), "database.sqlite");
        assertEquals(str(R.string.message_information_04), AppRun.text(result, R.id.textLine1));
        assertEquals(backup.getAbsolutePath(), AppRun.text(result, R.id.textLine2));
        // The backup is opened read-only with SQLite and its movements are counted directly.
        assertEquals(2, movementsIn(backup));
    }

    @Test
    public void refusedStoragePermissionLeavesBackupButtonsOff() {
        Activity screen = openDatabaseScreen(startApp(), false);
        // A refused permission brings up this explanation dialog and leaves both backup buttons
        // disabled.
        assertEquals(str(R.string.message_permission_storage), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertFalse(screen.findViewById(R.id.buttonCreate).isEnabled());
        assertFalse(screen.findViewById(R.id.buttonSearch).isEnabled());
    }

    @Test
    public void automaticBackupOnTheDeviceAtTheNextStart() {
        Activity home = startApp();
        Activity screen = openDatabaseScreen(home, true);
        AppRun.choose(screen.findViewById(R.id.spinnerBackup), 2);
        AppRun.choose(screen.findViewById(R.id.spinnerSendTo), 0);
        // Spinner entry 2 shows as weekly, and send-to entry 0 is the device.
        assertEquals(str(R.string.weekly), AppRun.text(screen, R.id.spinnerBackup));
        // No movements yet: nothing to back up.
        assertEquals(str(R.string.database_no_backup), AppRun.text(screen, R.id.textLastBackup));
        // Leaving and then launching again is the next start, when the backup falls due; the
        // expense added in between gives it data to save.
        leave(screen, home);
        AppRun.addExpense(home, "20");

        home = AppRun.launch();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The automatic backup's file name carries today's date as yyyy-MM-dd, the same pattern
        // used here.
        assertTrue(new File(appFolder(), "database-" + today + ".sqlite").exists());
        String line = AppRun.text(openDatabaseScreen(home, true), R.id.textLastBackup);
        // The line itself is the failure message, so a mismatch shows what the screen wrote.
        assertTrue(line, line.startsWith(str(R.string.database_backup_last)) && line.endsWith("(" + str(R.string.database_device) + ")"));
    }

    @Test
    public void resetDatabaseKeepsTheCurrency() {
        Activity home = startApp();
        int accounts = count("table_accounts");
        // Counts are taken before the currency changes, to compare with the counts after the
        // reset.
        int categories = count("table_categories");
        chooseCurrency(home, "EUR");
        AppRun.addExpense(home, "12.50");
        AppRun.addExpense(home, "3");
        Activity screen = openDatabaseScreen(home, true);

        AppRun.click(screen.findViewById(R.id.buttonReset));
        // Reset asks for confirmation, and it happens only after OK.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals(str(R.string.message_toast_04), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("table_movements"));
        assertEquals(accounts, count("table_accounts"));
        assertEquals(categories, count("table_categories"));
        // Movements go to 0, accounts and categories keep their counts, and EUR stays the
        // currency.
        assertEquals("EUR", new Database(RuntimeEnvironment.getApplication()).getISOCode());
    }

    @Test
    public void detailsAndTestData() {
        Activity screen = openDatabaseScreen(startApp(), true);
        Dialog details = openDetails(screen);
        // On a fresh start row 1 shows 0 movements, row 2 the category count, and col 1 must read
        // 20.
        assertEquals("0", AppRun.text(details, R.id.database_row_1));
        assertEquals(String.valueOf(count("table_categories")), AppRun.text(details, R.id.database_row_2));
        assertEquals("20", AppRun.text(details, R.id.database_col_1));

        tapVersion(details, 2);
        // Two taps on the version open nothing, so the latest dialog is still the details.
        assertEquals(details, ShadowDialog.getLatestDialog());
        // The third tap in total opens a confirmation, and its OK loads more than 100 test
        // movements.
        tapVersion(details, 1);
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals(str(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        int movements = count("table_movements");
        assertTrue(movements > 100);
        // A new details dialog is opened, so its row 1 reflects the new movement count.
        assertEquals(String.valueOf(movements), AppRun.text(openDetails(screen), R.id.database_row_1));
    }

    @Test
    public void testDataOnlyIntoAnEmptyDatabase() {
        Activity home = startApp();
        AppRun.addExpense(home, "5");
        // Three taps with one movement already stored give the attention message, and the count
        // stays 1.
        tapVersion(openDetails(openDatabaseScreen(home, true)), 3);
        assertEquals(str(R.string.message_attention_20), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertEquals(1, count("table_movements"));
    }

    @Test
    public void cloudBackupsNeedTheProLicence() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = openDatabaseScreen(startApp(), true);
        for (int row = 1; row <= 4; row++) {
            // Rows 1 to 4 of the create choices each open the licence dialog instead of a cloud
            // backup.
            closeLicenceDialog(AppRun.choose(screen.findViewById(R.id.buttonCreate), row));
        }
        for (int row = 1; row <= 3; row++) {
            // The same holds for rows 1 to 3 of search and of send-to.
            closeLicenceDialog(AppRun.choose(screen.findViewById(R.id.buttonSearch), row));
            closeLicenceDialog(AppRun.choose(screen.findViewById(R.id.spinnerSendTo), row));
        }
        assertEquals(str(R.string.database_device), AppRun.text(screen, R.id.spinnerSendTo));
        // Send-to still reads the device, and no activity was started for any cloud choice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void closeLicenceDialog(Dialog dialog) {
        // textBenefits marks the dialog as the licence dialog.
        assertNotNull(dialog.findViewById(R.id.textBenefits));
        dialog.findViewById(R.id.buttonClose).performClick();
        // The screen turns its buttons back on 3 s after a cloud choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Dialog openDetails(Activity screen) {
        AppRun.click(screen.findViewById(R.id.buttonDetails));
        // The details dialog is the one the button opens, read as the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void tapVersion(Dialog details, int taps) {
        for (int i = 0; i < taps; i++) {
            // Each tap goes to the version text of this same dialog, even after another dialog has
            // opened.
            AppRun.click(details.findViewById(R.id.textVersion));
        }
    }

    // Settings › Currency format: picks the currency's row, "select", and applies it to the
    // accounts. The looper is only run for what is due: the screen's delayed smooth scroll of
    // its list never ends under Robolectric, so the screen is closed before time moves on.
    private static void chooseCurrency(Activity home, String isoCode) {
        AppRun.click(home.findViewById(R.id.buttonSettings));
        AppRun.clickItem((ListView) home.findViewById(R.id.listSettings), 2);
        // The started intent is taken and the screen is built by hand through an
        // ActivityController, so its lifecycle can be ended at will.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityCurrencyFormat> controller =
                Robolectric.buildActivity(ActivityCurrencyFormat.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.listCurrencies);
        int row = AppRun.position(list, "iso_code", isoCode);
        // getView with a null convertView builds a new row view to pass with the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Item 2 of the action dialog is select, and its OK applies the currency to the accounts.
        actions.performItemClick(actions.getAdapter().getView(2, null, actions), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed before any further looper time passes, so its scroll never runs.
        controller.pause().stop().destroy();
        // Returns to the home activity so the test can go on from it.
        AppRun.back(home);
    }

    // ---- shared with BackupTest ----

    static Activity startApp() {
        try {
            // prepare's IOException is rethrown unchecked, so callers need not declare it.
            AppRun.prepare();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return AppRun.launch();
    }

    /** Home › Settings › Database; answers the storage permission request if the screen asks. */
    static Activity openDatabaseScreen(Activity home, boolean grant) {
        // Row 8 of the settings list opens the database screen.
        Activity screen = openSetting(home, 8);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // When no request was made, for example because the permission is already granted, the
        // screen is returned as it is.
        if (request != null) {
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Removes the system permission screen's intent from the started queue, so later
            // checks of getNextStartedActivity see only the app's own starts.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's dialog
            if (grant) {
                // The permission is granted before the result arrives, so any check the screen
                // makes then finds it granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The result is delivered by hand, as a user's answer would be, with one grant value
            // for the single permission.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            // settle lets the screen finish reacting, for example by showing a toast or a dialog,
            // before the test reads it.
            AppRun.settle();
        }
        return screen;
    }

    private static Activity openSetting(Activity home, int row) {
        AppRun.click(home.findViewById(R.id.buttonSettings));
        AppRun.clickItem((ListView) home.findViewById(R.id.listSettings), row);
        return AppRun.startNext();
    }

    /** Closes a screen opened from Settings and goes back to the home screen. */
    static void leave(Activity screen, Activity home) {
        // The screen is finished before going back, so the home activity is the one in front.
        screen.finish();
        AppRun.back(home);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static File appFolder() {
        // The app's folder: the external storage root plus the app_folder string.
        return new File(Environment.getExternalStorageDirectory(), str(R.string.app_folder));
    }

    static int count(String table) {
        // "rows" is passed to getCount unchanged as its second argument.
        return new Database(RuntimeEnvironment.getApplication()).getCount(table, "rows");
    }

    static int movementsIn(File file) {
        // The backup is opened read-only, so counting its movements cannot change the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM table_movements", null);
            cursor.moveToFirst();
            int n = cursor.getInt(0);
            // The cursor is closed before returning, and finally closes the database even if the
            // query throws.
            cursor.close();
            return n;
        } finally {
            db.close();
        }
    }
}
