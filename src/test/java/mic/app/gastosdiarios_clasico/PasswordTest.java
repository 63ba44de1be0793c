/*
 * Tests the password lock with Robolectric. lockWith sets a password through the Settings dialog
 * on a fresh install and launches again, which opens ActivityPassword instead of ActivityMain. The
 * tests then type passwords, recover one by mail through the GmailApi activity, or check the
 * dialog's refusals. The application shadow's queue of started activities shows where each tap
 * leads.
 */
package mic.app.gastosdiarios_clasico;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityPassword;
import mic.app.gastosdiarios_clasico.google.GmailApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The password lock: set in Settings, asked by the launcher, recovered by mail. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Account name that the account chooser's result hands back; the mail must come from it.
     */
    private static final String DEVICE_ACCOUNT = "user@example.com";

    /**
     * Source of the expected strings, and of shadowOf(app), whose started-activity queue the tests
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordSetInSettingsIsAskedByTheLauncher() throws Exception {
        Activity lock = lockWith("4321", "rescue@example.org");
        assertTrue(lock instanceof ActivityPassword);

        // A wrong password shows the toast and starts nothing.
        enter(lock, "1234");
        assertEquals(app.getString(R.string.message_toast_07), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        enter(lock, "4321");
        // The right one starts ActivityMain and finishes the lock screen.
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void recoverMailsThePasswordToTheRecoveryAddress() throws Exception {
        Activity lock = lockWith("4321", "rescue@example.org");
        // The recover link, then OK, starts GmailApi.
        AppRun.tap(lock.findViewById(R.id.textRecover));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        Activity gmail = AppRun.start(shadowOf(app).getNextStartedActivity());
        assertTrue(gmail instanceof GmailApi);

        // The user allows the accounts permission, then picks the device's account.
        ShadowActivity.PermissionsRequest asked = shadowOf(gmail).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
        // Granted on the application before the callback, so any later permission check agrees
        // with the result passed in.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        gmail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.settle();
        // After the grant the activity asks for an account, and the result returns DEVICE_ACCOUNT.
        Intent chooser = shadowOf(gmail).getNextStartedActivityForResult().intent;
        shadowOf(gmail).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, DEVICE_ACCOUNT));
        AppRun.settle();

        // The mail is written as one file under files/outbox, with sender, recovery address and
        // the password labelled by dialog_password.
        File[] outbox = new File(app.getFilesDir(), "outbox").listFiles();
        assertEquals(1, outbox.length);
        String mail = new String(Files.readAllBytes(outbox[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("From: " + DEVICE_ACCOUNT));
        assertTrue(mail, mail.contains("To: rescue@example.org"));
        assertTrue(mail, mail.contains(app.getString(R.string.dialog_password) + ": 4321"));
        String shown = AppRun.text(gmail, R.id.textMessage);
        // The screen reports the sent mail, with the account on a second line.
        assertEquals(app.getString(R.string.message_gmail_02) + "\n" + DEVICE_ACCOUNT, shown);
    }

    @Test
    public void dialogRefusesEmptySpacedOrUnequalPasswordsAndUncheckingRemovesTheLock() throws Exception {
        AppRun.prepare();
        Activity main = AppRun.launch();
        // Empty, with a space, and unequal: the first two share message 08 and the mismatch gets
        // 09.
        String[][] mistakes = {{"", ""}, {"12 34", "12 34"}, {"4321", "4312"}};
        int[] messages = {R.string.message_attention_08, R.string.message_attention_08, R.string.message_attention_09};
        for (int i = 0; i < mistakes.length; i++) {
            Dialog dialog = passwordDialog(main);
            AppRun.tap(dialog.findViewById(R.id.checkActivar));
            fill(dialog, mistakes[i][0], mistakes[i][1], "rescue@example.org");
            assertEquals(app.getString(messages[i]), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
            // A refused password leaves the dialog open behind the message.
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            AppRun.back(main);
        }
        // None of the refused tries stored a lock.
        assertTrue(AppRun.launch() instanceof ActivityMain);

        main = AppRun.launch();
        Dialog dialog = passwordDialog(main);
        AppRun.tap(dialog.findViewById(R.id.checkActivar));
        fill(dialog, "4321", "4321", "rescue@example.org");
        AppRun.back(main);
        dialog = passwordDialog(main);
        // The reopened dialog shows the stored password.
        assertEquals("4321", AppRun.text(dialog, R.id.editPassword1));
        // This tap unchecks the option; saving then closes the dialog, and the next launch opens
        // ActivityMain.
        AppRun.tap(dialog.findViewById(R.id.checkActivar));
        AppRun.tap(dialog.findViewById(R.id.buttonSave));
        assertFalse(dialog.isShowing());
        assertTrue(AppRun.launch() instanceof ActivityMain);
    }

    @Test
    public void padlockDoesNotOpenTheAppAfterOneTwoThreeWereTried() throws Exception {
        // Locked with an empty recovery address.
        Activity lock = lockWith("4321", "");
        View padlock = lock.findViewById(R.id.imagePadlock);
        enter(lock, "1");
        enter(lock, "2");
        enter(lock, "3");
        // After the wrong entries 1, 2 and 3, the padlock taps start no activity, and a new launch
        // still opens the lock.
        AppRun.tap(padlock, 4);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AppRun.launch() instanceof ActivityPassword);
    }

    /** Sets the password through Settings, then starts the app again: returns the screen it opens on. */
    private Activity lockWith(String password, String email) throws Exception {
        AppRun.prepare();
        Activity main = AppRun.launch();
        Dialog dialog = passwordDialog(main);
        AppRun.tap(dialog.findViewById(R.id.checkActivar));
        fill(dialog, password, password, email);
        // message_information_03 confirms the save before the relaunch.
        assertEquals(app.getString(R.string.message_information_03), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        return AppRun.launch();
    }

    private static Dialog passwordDialog(Activity main) {
        AppRun.tap(main.findViewById(R.id.buttonSettings));
        // Position 9 of the settings list opens the password dialog.
        AppRun.clickItem((ListView) main.findViewById(R.id.listSettings), 9);
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, String password1, String password2, String email) {
        ((EditText) dialog.findViewById(R.id.editPassword1)).setText(password1);
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText(password2);
        ((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
        AppRun.tap(dialog.findViewById(R.id.buttonSave));
    }

    private static void enter(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.editPassword)).setText(password);
        AppRun.tap(lock.findViewById(R.id.buttonOk));
    }
}
