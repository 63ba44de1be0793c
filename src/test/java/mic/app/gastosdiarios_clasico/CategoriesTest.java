/*
 * Robolectric tests that drive the category settings screen through its real views and dialogs and
 * then check the stored rows with SQL through AppRun.rows. setUp starts the app for each test, and
 * openCategories reaches the screen from the home activity. The helpers addCategory, menu and
 * pickIcon act on whatever dialog ShadowDialog reports as the latest, so each call must come right
 * after the tap that opens its dialog. The last test checks IconFactory's account icon list
 * against its own name lookup and opens no screen.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings → Categories (ActivityEditCategories) as a free user, and the account icon gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Indices into a category row's action menu, in the order AppRun.menu counts them; they must
     * match the menu the screen builds.
     */
    private static final int EDIT = 0, DELETE = 1, CHANGE_ICON = 3;
    /**
     * The home activity from setUp; openCategories navigates from it each time it is called.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        home = AppRun.launch();
    }

    @Test
    public void addRenameChangeIconAndDeleteForExpenseAndIncome() {
        Activity screen = openCategories();

        addCategory(screen, "Garden", R.drawable.cat_pet_03);
        // AppRun.rows joins each row's columns with "|" inside list brackets: the new expense
        // category lands in Cash with sign "-", and its icon is stored without the cat_ prefix.
        assertEquals("[Cash|Garden|pet_03|-]", AppRun.rows("SELECT account, category, icon, sign FROM table_categories WHERE category='Garden'").toString());

        menu(screen, "Garden", EDIT);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Yard");
        // The rename is saved before the menu is opened again, and from then on the row is found
        // by its new name.
        AppRun.click(edit.findViewById(R.id.buttonSave));
        menu(screen, "Yard", CHANGE_ICON);
        pickIcon(R.drawable.cat_pet_05);
        // The IN list covers both names, so a leftover "Garden" row would show up as a second
        // entry and fail the match.
        assertEquals("[Yard|pet_05]", AppRun.rows("SELECT category, icon FROM table_categories WHERE category IN ('Garden', 'Yard')").toString());

        menu(screen, "Yard", DELETE);
        // Deleting asks for confirmation, and the row goes only after OK in that dialog.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals("[]", AppRun.rows("SELECT * FROM table_categories WHERE category='Yard'").toString());

        // After the income tab is chosen, a new category is stored with sign "+" instead of "-".
        AppRun.click(screen.findViewById(R.id.textSelectIncome));
        addCategory(screen, "Bonus", R.drawable.cat_money_02);
        assertEquals("[Cash|money_02|+]", AppRun.rows("SELECT account, icon, sign FROM table_categories WHERE category='Bonus'").toString());
        assertTrue(AppRun.texts(screen).contains("Bonus"));

        // A free user has no account choice, and a long press starts no multi-select (PRO).
        assertEquals(View.GONE, screen.findViewById(R.id.layoutAccount).getVisibility());
        // A null listener means a long press on a row does nothing.
        assertNull(((ListView) screen.findViewById(R.id.listCategories)).getOnItemLongClickListener());
    }

    @Test
    public void aNameIsRefusedOnlyWhenItExistsWithTheSameSignOrHasAnApostrophe() {
        Activity screen = openCategories();
        String count = "SELECT COUNT(*) FROM table_categories WHERE account='Cash' AND category='Food'";
        // The starting data holds exactly one "Food" in Cash, and this query is reused for each
        // check below.
        assertEquals("[1]", AppRun.rows(count).toString());

        addCategory(screen, "Food", R.drawable.cat_food_01);
        // A duplicate expense name is refused, so the count stays 1; the refusal leaves a message
        // dialog that must be closed before the next add.
        assertEquals("[1]", AppRun.rows(count).toString());
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        addCategory(screen, "Kid's", R.drawable.cat_food_01);
        // A name with an apostrophe is refused as well; LIKE 'Kid%' matches it whatever follows
        // the prefix.
        assertEquals("[0]", AppRun.rows("SELECT COUNT(*) FROM table_categories WHERE category LIKE 'Kid%'").toString());
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));

        AppRun.click(screen.findViewById(R.id.textSelectIncome));
        addCategory(screen, "Food", R.drawable.cat_food_01);
        // Under income the same name is accepted, because only a duplicate with the same sign is
        // refused.
        assertEquals("[1]", AppRun.rows(count + " AND sign='+'").toString());
    }

    @Test
    public void settingsAlwaysOpensTheExpenseCategories() {
        Activity screen = openCategories();
        AppRun.click(screen.findViewById(R.id.textSelectIncome));
        // The income tab is left selected when the screen closes, so reopening it tests that this
        // choice is not remembered.
        screen.finish();

        screen = openCategories();
        List<String> texts = AppRun.texts(screen);
        // "Food" is an expense category and "Salary" an income one, so seeing only the first
        // proves the expense list is shown.
        assertTrue(texts.contains("Food"));
        assertFalse(texts.contains("Salary"));
    }

    /** The account gallery (Accounts, PRO) stores the picked icon's name; each name must bring back its own picture. */
    @Test
    public void everyAccountIconNameResolvesToItsOwnPicture() {
        IconFactory icons = new IconFactory(home);
        for (ModelIcon icon : icons.getListAccountModel()) {
            // The assertion message is the icon's name, so a failure names the icon whose lookup
            // returned another resource.
            assertEquals(icon.getName(), icon.getResource(), icons.getAccountResource(icon.getName()));
        }
    }

    private Activity openCategories() {
        // The settings list exists in the view tree only after the settings button has been
        // clicked, so the button is clicked only when the list is missing.
        if (home.findViewById(R.id.listSettings) == null) AppRun.click(home.findViewById(R.id.buttonSettings));
        // Row 1 of the settings list opens the categories screen, and startNext returns the
        // activity that click started.
        AppRun.clickItem((ListView) home.findViewById(R.id.listSettings), 1);
        return AppRun.startNext();
    }

    /**
     * The add dialog is kept in edit before the gallery opens, because after that the latest
     * dialog is the gallery and no longer the add dialog.
     */
    private static void addCategory(Activity screen, String name, int icon) {
        AppRun.click(screen.findViewById(R.id.buttonAdd));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCategory)).setText(name);
        AppRun.click(edit.findViewById(R.id.imageCategory));
        pickIcon(icon);
        AppRun.click(edit.findViewById(R.id.buttonSave));
    }

    /** Taps the category's row, then the action in its menu. */
    private static void menu(Activity screen, String category, int action) {
        ListView list = (ListView) screen.findViewById(R.id.listCategories);
        // position finds the row whose "category" column equals the given name.
        AppRun.menu(list, AppRun.position(list, "category", category), action);
    }

    /** Taps the icon showing this drawable in the open gallery dialog. */
    private static void pickIcon(int drawable) {
        // The gallery must be the latest dialog, so this runs right after the tap that opens it.
        RecyclerView gallery = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        List<View> views = new ArrayList<>();
        // Flattens the recycler's tree, the recycler itself included, so every bound item's images
        // can be searched.
        collect(gallery, views);
        for (View view : views) {
            // Robolectric's drawable shadow records the resource id the drawable was loaded from,
            // and that id is compared with the wanted one.
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
                while (!isItem(gallery, view)) view = (View) view.getParent();
                // The image is climbed up to the item root that holds a ViewHolder, and that root
                // is the view tapped.
                AppRun.click(view);
                return;
            }
        }
        // Reached when no bound item shows the drawable, which includes icons scrolled out of view
        // that the RecyclerView never laid out.
        throw new AssertionError("The icon is not in the gallery");
    }

    private static boolean isItem(RecyclerView recycler, View view) {
        try {
            // getChildViewHolder throws IllegalArgumentException for a view that is not a direct
            // child of the recycler, which is how item roots are told apart.
            recycler.getChildViewHolder(view);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Pre-order walk: each view is added before its children, so a parent always comes before its
     * descendants.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

}
