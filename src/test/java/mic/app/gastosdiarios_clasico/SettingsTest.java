/*
 * Robolectric tests of the Settings options a free user reaches from the home screen. Each test
 * calls start, which prepares a fresh install, launches home and opens Settings. option clicks one
 * entry of the settings list and returns the latest dialog, and open also takes the activity that
 * entry started. The tests cover free and PRO themes, date, time and week formats, hiding
 * transfers, the help, contact and About PRO screens, translation suggestions, hidden help actions
 * and the Dropbox licence prompt. Some changes are read back after AppRun.launch or on reopening a
 * dialog, to show they were saved.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateTables;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings as a free user meets them, from the home screen's Settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Positions in the settings list that option clicks; they follow the order of that list.
     */
    private static final int OPTION_DATE_TIME = 3;
    private static final int OPTION_TRANSFERS = 4;
    private static final int OPTION_THEMES = 6;
    private static final int OPTION_DROPBOX = 10;
    private static final int OPTION_CONTACT = 13;
    private static final int OPTION_ABOUT_PRO = 14;
    private static final int OPTION_HELP = 17;

    /**
     * The application used for strings, the Database and the shadow that records started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freeThemesApplyAtOnceAndStayAfterARestart() throws Exception {
        Activity main = start();
        AppRun.tap(option(main, OPTION_THEMES).findViewById(R.id.buttonSolidWhite));
        // The solid white theme must turn the title black at once, without a restart.
        assertEquals(Color.BLACK, title(main).getCurrentTextColor());

        // A relaunch must read the saved theme back.
        main = AppRun.launch();
        assertEquals(Color.BLACK, title(main).getCurrentTextColor());
        AppRun.tap(main.findViewById(R.id.buttonSettings));
        AppRun.tap(option(main, OPTION_THEMES).findViewById(R.id.buttonSolidBlack));
        assertEquals(Color.WHITE, title(main).getCurrentTextColor());
    }

    @Test
    public void proThemesStayLockedForAFreeUser() throws Exception {
        Activity main = start();
        Dialog themes = option(main, OPTION_THEMES);
        AppRun.tap(themes.findViewById(R.id.buttonSolidBlue));
        AppRun.tap(themes.findViewById(R.id.buttonGradientWhite));
        // Tapping a PRO theme leaves the themes dialog showing and opens no other dialog.
        assertTrue(themes.isShowing());
        assertSame(themes, ShadowDialog.getLatestDialog());
        // The title stays white both now and after a relaunch, so nothing was applied or saved.
        assertEquals(Color.WHITE, title(main).getCurrentTextColor());
        assertEquals(Color.WHITE, title(AppRun.launch()).getCurrentTextColor());
    }

    @Test
    public void dateTimeWeekAndTransferChoicesAreFollowedByTheScreens() throws Exception {
        Activity main = start();
        Database database = new Database(app);
        Function func = new Function(app);
        // Writes a 25.00 expense in the transfer category, dated now, straight into the database,
        // so the home list has a transfer to show and later hide.
        database.writeMovement(0, database.getFirstSelectedAccount(), func.getstr(R.string.transfer), "25.00", "-",
                "", func.getDate(), func.getTime(), "", "", true, true);

        // The chosen formats are expected to give dates like year/Mon/day, times with the hours
        // suffix, and weeks starting on Monday.
        Dialog formats = option(main, OPTION_DATE_TIME);
        ((RadioGroup) formats.findViewById(R.id.radioDate)).check(R.id.radioDate3);
        ((RadioGroup) formats.findViewById(R.id.radioTime)).check(R.id.radioTime2);
        ((RadioGroup) formats.findViewById(R.id.radioWeek)).check(R.id.radioWeek2);
        AppRun.tap(formats.findViewById(R.id.buttonClose));
        AppRun.back(main);
        // With the default transfer setting the 25.00 transfer shows on home.
        assertTrue(AppRun.texts(main).contains("25.00"));

        AppRun.tap(main.findViewById(R.id.buttonAddExpenses));
        String date = AppRun.text(main, R.id.spinnerDate);
        assertTrue(date, date.matches("\\d{4}/[A-Z][a-z]{2}/\\d{2}"));
        String time = AppRun.text(main, R.id.spinnerTime);
        assertTrue(time, time.matches("\\d{2}:\\d{2} " + func.getstr(R.string.hrs)));
        AppRun.tap(main.findViewById(R.id.spinnerDate));
        // The first weekday header of the date dialog shows the week start choice.
        assertEquals("Mon", AppRun.text(ShadowDialog.getLatestDialog(), R.id.h1));
        ShadowDialog.getLatestDialog().dismiss();

        AppRun.back(main);
        AppRun.tap(main.findViewById(R.id.buttonSettings));
        Dialog transfers = option(main, OPTION_TRANSFERS);
        // Turning this switch off must hide the transfer from the home list.
        AppRun.tap(transfers.findViewById(R.id.imageSwitchTransfer03));
        AppRun.tap(transfers.findViewById(R.id.buttonClose));
        AppRun.back(main);
        assertFalse(AppRun.texts(main).contains("25.00"));

        AppRun.tap(main.findViewById(R.id.buttonSettings));
        formats = option(main, OPTION_DATE_TIME);
        // Reopening the dialog must show the saved date and time choices.
        assertEquals(R.id.radioDate3, ((RadioGroup) formats.findViewById(R.id.radioDate)).getCheckedRadioButtonId());
        assertEquals(R.id.radioTime2, ((RadioGroup) formats.findViewById(R.id.radioTime)).getCheckedRadioButtonId());
    }

    @Test
    public void helpContactAndAboutProOpenAndTheHelpTurnsFiltersOffOnTheThirdTap() throws Exception {
        Activity main = start();
        Activity help = open(main, OPTION_HELP);
        assertTrue(help instanceof ActivityHelp);
        assertTrue(AppRun.texts(help).contains(app.getString(R.string.title_help)));
        View records = help.findViewById(R.id.text_movement_list);
        AppRun.tap(records);
        AppRun.tap(records);
        // Two taps open no dialog; the third one does.
        assertNull(ShadowDialog.getLatestDialog());
        AppRun.tap(records);
        // Even a Cancel on that dialog leaves the filters off, as the movement list then reports.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel));

        AppRun.back(main);
        AppRun.tap(main.findViewById(R.id.buttonMovementList));
        assertEquals("The filters are disabled",
                AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine2));

        AppRun.back(main);
        AppRun.tap(main.findViewById(R.id.buttonSettings));
        Activity contact = open(main, OPTION_CONTACT);
        assertTrue(contact instanceof ActivityDevelopment);
        assertTrue(AppRun.texts(contact).contains(app.getString(R.string.title_contact)));
        Activity aboutPro = open(main, OPTION_ABOUT_PRO);
        assertTrue(aboutPro instanceof ActivityAboutPRO);
        assertTrue(AppRun.texts(aboutPro).contains(app.getString(R.string.title_about_pro)));
    }

    @Test
    public void translationSuggestionIsRefusedEmptyOrUnchangedAndSentOtherwise() throws Exception {
        Activity contact = open(start(), OPTION_CONTACT);
        AppRun.tap(contact.findViewById(R.id.buttonTranslations));
        Dialog translate = ShadowDialog.getLatestDialog();
        AppRun.tap(translate.findViewById(R.id.buttonSend));
        // Sending an empty text is refused with message 36.
        assertEquals(app.getString(R.string.message_attention_36), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        ((EditText) translate.findViewById(R.id.editString)).setText("Guardar");
        AppRun.tap(translate.findViewById(R.id.buttonSend));
        // The started activity wraps the mail intent in EXTRA_INTENT, and the mail text must end
        // with the typed text in single quotes.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("'Guardar'"));

        AppRun.tap(contact.findViewById(R.id.buttonTranslations));
        translate = ShadowDialog.getLatestDialog();
        AppRun.tap(translate.findViewById(R.id.buttonString));
        ListView strings = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        AppRun.clickItem(strings, 0);
        // Picking a text and sending it unchanged is refused with message 15. Reading the next
        // started activity earlier consumed the first mail, so null means nothing new was started.
        AppRun.tap(translate.findViewById(R.id.buttonSend));
        assertEquals(app.getString(R.string.message_attention_15), AppRun.text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletContactDialogSendsATranslationTypedBeforeAnyTextIsPicked() throws Exception {
        // With a large landscape screen, Contact opens as a dialog, not an activity. The
        // translation typed there before any text is picked still has to be sent.
        option(start(), OPTION_CONTACT);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonTranslations));
        Dialog translate = ShadowDialog.getLatestDialog();
        ((EditText) translate.findViewById(R.id.editString)).setText("Guardar");
        AppRun.tap(translate.findViewById(R.id.buttonSend));
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("'Guardar'"));
    }

    @Test
    public void hiddenHelpActionsMarkOldTransfersAndRecountWeeks() throws Exception {
        Activity main = start();
        Database database = new Database(app);
        Function func = new Function(app);
        // Written with the last argument false; the hidden help action must turn its transfer
        // column into 1.
        database.writeMovement(0, database.getFirstSelectedAccount(), "Transfer", "25.00", "-",
                "", func.getDate(), func.getTime(), "", "", true, false);
        Activity help = open(main, OPTION_HELP);

        // Three taps on the help text open a confirmation, and OK marks the old transfers and
        // shows toast 01.
        AppRun.tap(help.findViewById(R.id.text2), 3);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals(app.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertEquals("[1]", AppRun.rows("SELECT transfer FROM table_movements WHERE category='Transfer'").toString());

        // The same three taps on the report-by-date text start ActivityUpdateTables, which is
        // expected to finish and start nothing further.
        AppRun.tap(help.findViewById(R.id.text_report_by_date), 3);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        Activity update = AppRun.startNext();
        assertTrue(update instanceof ActivityUpdateTables);
        assertTrue(update.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dropboxAsksAFreeUserForTheLicence() throws Exception {
        Activity main = start();
        Dialog licence = option(main, OPTION_DROPBOX);
        assertEquals(app.getString(R.string.dlg_license_require),
                AppRun.text(licence, R.id.titleDialog));
        // The licence dialog alone starts no activity; only tapping its benefits text opens About
        // PRO.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppRun.tap(licence.findViewById(R.id.textBenefits));
        assertTrue(AppRun.startNext() instanceof ActivityAboutPRO);
    }

    /** The home screen of a fresh install, then its Settings button. */
    private static Activity start() throws Exception {
        // Each call resets the app and launches a new home screen, so a test can call start again
        // for a clean install.
        AppRun.prepare();
        Activity main = AppRun.launch();
        AppRun.tap(main.findViewById(R.id.buttonSettings));
        return main;
    }

    private static Dialog option(Activity main, int position) {
        AppRun.clickItem((ListView) main.findViewById(R.id.listSettings), position);
        return ShadowDialog.getLatestDialog();
    }

    private Activity open(Activity main, int position) {
        option(main, position);
        // Takes the activity that the option started; options that only show a dialog give nothing
        // here.
        return AppRun.startNext();
    }

    private static TextView title(Activity main) {
        return (TextView) main.findViewById(R.id.textTitle);
    }
}
