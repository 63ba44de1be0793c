/*
 * Robolectric tests for the currency format screen, the icon store and the livetopic row on the
 * home screen, all run as a free user. Each test starts the app itself through launch, so any
 * billing ownership or Firebase values set beforehand are already in place at start-up. tearDown
 * lifts the Choreographer pause, clears the livetopic tree and resets the billing service so the
 * next test does not inherit them. Currency checks read the database with SQL and through
 * Database. Store checks read the app's shared preferences through Function.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings → Currency format, the icon store (Home → store icon) and the livetopic row, as a free user.
 */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: on the default 470dp one the currency list is a single row high.
@Config(qualifiers = "w320dp-h1400dp")
public class CurrencyStoreTest {

    /**
     * Indices into a currency row's action menu, in the order AppRun.menu counts them.
     */
    private static final int EDIT = 0, DELETE = 1, SELECT = 2;
    /**
     * Set by launch; each later launch replaces it with the new home activity.
     */
    private Activity home;

    @After
    public void tearDown() {
        // The pause set by openCurrencyFormat is global to the Choreographer, so it is lifted here
        // even when a test fails partway.
        ShadowChoreographer.setPaused(false);
        // Writing null at "livetopic" removes that whole subtree, both the config written by the
        // test and the counters and users written by the app.
        FirebaseDatabase.getInstance().getReference("livetopic").setValue(null);
        // Clears ownership recorded through markOwned.
        InAppBillingService.reset();
    }

    @Test
    public void currencyFormatShowsTheSampleAndAddsEditsSelectsAndDeletesCurrencies() throws Exception {
        Activity screen = openCurrencyFormat();
        AppRun.click(screen.findViewById(R.id.imageSwitchSymbol));
        AppRun.click(screen.findViewById(R.id.textRight));
        AppRun.choose(screen.findViewById(R.id.spinnerDecimals), 2);
        // Symbol on, placed on the right, and decimals entry 2 give three decimal places on the
        // sample amount: "6,785.000 $".
        assertEquals("6,785.000 $", AppRun.text(screen, R.id.textSample));
        AppRun.click(screen.findViewById(R.id.imageSwitchIsoCode));
        AppRun.click(screen.findViewById(R.id.imageSwitchSymbol));
        AppRun.click(screen.findViewById(R.id.textFormat2));
        // ISO code on and symbol off show "USD" instead of "$", and the second format swaps the
        // grouping and decimal marks, giving 6.785,000.
        assertEquals("6.785,000 USD", AppRun.text(screen, R.id.textSample));

        AppRun.click(screen.findViewById(R.id.buttonAddCurrency));
        saveCurrency("XAU", "oz");
        menu(screen, "XAU", EDIT);
        // EDIT opens the same dialog filled with XAU, so saving with "g" overwrites "oz" and does
        // not add a second row.
        saveCurrency("XAU", "g");
        // selected stays 0, because adding or editing a currency does not select it.
        assertEquals("[XAU|g|0]", AppRun.rows("SELECT iso_code, symbol, selected FROM table_currencies WHERE iso_code='XAU'").toString());

        menu(screen, "XAU", SELECT);
        // Selecting asks for confirmation; after OK both the app's currency and every account's
        // iso_code become XAU.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals("XAU", database().getISOCode());
        // DISTINCT returns a single row only when all accounts share one code.
        assertEquals("[XAU]", AppRun.rows("SELECT DISTINCT iso_code FROM table_accounts").toString());

        menu(screen, "ZAR", DELETE);
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        // ZAR is a listed currency that is not selected, so its delete goes through.
        assertEquals("[]", AppRun.rows("SELECT * FROM table_currencies WHERE iso_code='ZAR'").toString());
    }

    @Test
    public void aCurrencyNeedsCodeAndSymbolAndTheSelectedOneStaysSelected() throws Exception {
        Activity screen = openCurrencyFormat();
        AppRun.click(screen.findViewById(R.id.buttonAddCurrency));
        // An empty symbol saves nothing and leaves the dialog open, so it is dismissed by hand
        // before the menu is used again.
        saveCurrency("XAG", "");
        assertEquals("[]", AppRun.rows("SELECT * FROM table_currencies WHERE iso_code='XAG'").toString());
        ShadowDialog.getLatestDialog().dismiss();

        menu(screen, "USD", DELETE);
        // Deleting the selected currency is refused, and its row stays without any confirmation
        // being clicked.
        assertEquals("[USD]", AppRun.rows("SELECT iso_code FROM table_currencies WHERE iso_code='USD'").toString());

        // Editing the app's currency keeps it the app's currency.
        menu(screen, "USD", EDIT);
        // The menu's EDIT leaves the edit dialog as the latest one, which is the dialog
        // saveCurrency fills in.
        saveCurrency("USD", "US$");
        assertEquals("USD", database().getISOCode());
        assertEquals("US$", database().getSymbol());
    }

    @Test
    public void theIconStoreListsThePacksAndAPurchaseUnlocksNothing() throws Exception {
        launch();
        List<ModelIconStore> packs = new IconFactory(home).getListIconPack();
        // The factory lists 13 packs; the default of true in getBoolean makes a missing key fail
        // the check as surely as a stored true would.
        assertEquals(13, packs.size());
        for (ModelIconStore pack : packs) {
            assertEquals(pack.getSku(), false, preferences().getBoolean(pack.getSku(), true));
        }

        Activity store = openStore();
        List<String> texts = AppRun.texts(store);
        assertTrue(texts.contains("Services"));
        // One "Buy" label per pack shows that no pack starts owned.
        assertEquals(13, Collections.frequency(texts, "Buy"));
        // findViewById returns the first buttonBuy in the store's view tree.
        TextView buy = (TextView) store.findViewById(R.id.buttonBuy);
        AppRun.click(buy);
        assertFalse(preferences().getBoolean("pack_icon_services", false));
        assertEquals("Buy", buy.getText().toString());
        Dialog last = ShadowDialog.getLatestDialog();
        // After the tap the latest dialog is either absent or has no heart image.
        assertTrue(last == null || last.findViewById(R.id.imageHeart) == null);
    }

    @Test
    public void aPackTheStoreKnowsAsOwnedIsShownOwnedAfterTheStart() throws Exception {
        // The billing service is told the services pack is owned before launch, so the start-up
        // ownership check finds it and stores true.
        InAppBillingService.markOwned(RuntimeEnvironment.getApplication().getPackageName(), "pack_icon_services");
        launch();
        assertEquals(true, preferences().getBoolean("pack_icon_services", false));
        TextView button = (TextView) openStore().findViewById(R.id.buttonBuy);
        // An owned pack shows any label other than "Buy".
        assertFalse(button.getText().toString().equals("Buy"));
    }

    @Test
    public void theLivetopicRowCountsTheViewTheClickAndTheUser() throws Exception {
        FirebaseDatabase.getInstance().getReference("livetopic/config/MX").setValue(true);
        // The config turns livetopic on for the MX country code and gives its link.
        FirebaseDatabase.getInstance().getReference("livetopic/config/MX_LINK").setValue("https://livetopic.example/mx");
        launch();
        // The first start learns the country after it has asked for the livetopic config; the next start shows the row.
        launch();
        // The row is checked on the second home activity, the one launch just stored.
        View row = home.findViewById(R.id.layoutLivetopic);
        assertEquals(View.VISIBLE, row.getVisibility());

        AppRun.click(home.findViewById(R.id.buttonLivetopic));
        Activity livetopic = AppRun.startNext();
        AppRun.click(livetopic.findViewById(R.id.buttonGo));
        // The next started activity is the view intent fired by the go button, and its data is the
        // configured link.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://livetopic.example/mx", view.getDataString());

        // views and counter each hold one child whose value is 1; their keys are not checked.
        assertEquals("[1]", ((Map<?, ?>) remote("livetopic/views")).values().toString());
        assertEquals("[1]", ((Map<?, ?>) remote("livetopic/counter")).values().toString());
        Map<?, ?> users = (Map<?, ?>) remote("livetopic/users");
        assertEquals(1, users.size());
        // The one user entry records the country code that matched the config.
        assertEquals("MX", ((Map<?, ?>) users.values().iterator().next()).get("countryCode"));
    }

    /** What the Firebase stand-in holds at the path, read as the app reads it. */
    private static Object remote(String path) {
        // A one-element array lets the anonymous listener pass the value out, since a local it
        // captures must be effectively final.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // settle runs pending work so the listener has fired before the value is read; if it has
        // not fired, or onCancelled ran instead, null is returned.
        AppRun.settle();
        return value[0];
    }

    private void launch() throws Exception {
        // prepare runs before each launch, and a second call starts a new home activity, as the
        // livetopic test relies on.
        AppRun.prepare();
        home = AppRun.launch();
    }

    private Activity openCurrencyFormat() throws Exception {
        launch();
        // The screen scrolls its list to the selected currency. Each frame of that scroll would move
        // Robolectric's clock on and ask for the next frame at once, so settle() would never end:
        // frames wait for the clock here instead.
        ShadowChoreographer.setPaused(true);
        AppRun.click(home.findViewById(R.id.buttonSettings));
        // Row 2 of the settings list opens the currency format screen.
        AppRun.clickItem((ListView) home.findViewById(R.id.listSettings), 2);
        Activity screen = AppRun.startNext();
        ListView list = (ListView) screen.findViewById(R.id.listCurrencies);
        // The list scrolls on its own to the selected currency; a user taps once it is there.
        int selected = AppRun.position(list, "iso_code", "USD");
        // At most 80 settle rounds wait until the USD row is on screen; the cap ends the loop if
        // the scroll never reaches it.
        for (int i = 0; i < 80 && list.getLastVisiblePosition() < selected; i++) AppRun.settle();
        // One more round runs the work queued by the step that brought the row into view.
        AppRun.settle();
        return screen;
    }

    private Activity openStore() {
        AppRun.click(home.findViewById(R.id.imageStore));
        return AppRun.startNext();
    }

    private static void saveCurrency(String isoCode, String symbol) {
        // Fills whichever dialog is latest, so the add or edit dialog must already be open.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editISOCode)).setText(isoCode);
        ((EditText) edit.findViewById(R.id.editSymbol)).setText(symbol);
        AppRun.click(edit.findViewById(R.id.buttonSave));
    }

    /** Taps the currency's row, then the action in its menu. */
    private static void menu(Activity screen, String isoCode, int action) {
        ListView list = (ListView) screen.findViewById(R.id.listCurrencies);
        // position finds the row whose "iso_code" column equals the code.
        AppRun.menu(list, AppRun.position(list, "iso_code", isoCode), action);
    }

    private static Database database() {
        // A new Database on the application context is made per call, so each read sees what the
        // screens have written.
        return new Database(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences preferences() {
        // The same preferences the app uses for pack ownership, reached through Function.
        return new Function(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }
}
