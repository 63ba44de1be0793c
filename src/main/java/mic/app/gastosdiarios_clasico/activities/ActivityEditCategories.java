/*
 * Lets the user manage income and expense categories in table_categories, either for one account
 * or across all accounts. onCreate wires the views and listeners, and the shared fields
 * accountName, index and pointer feed getCursor and getSign, so each refresh through updateAdapter
 * shows the current account and tab. Tapping a row stores its id in pointer and either opens the
 * action menu (edit, delete, remove icon, change icon) or, in select mode, toggles the row's
 * selected flag. Long press enters select mode, after which the bulk copy and delete dialogs act
 * on every selected row in the current list. Renaming a category is also applied to movements,
 * budgets, automatics and records through updateRecords.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditCategories extends Activity {

    /**
     * Tag for the log message written when a long press is refused.
     */
    private static final String TAG = "ICON_STORE";
    /**
     * Tab indexes; the current one is persisted under "fragment_categories_list" and mapped by
     * getSign to "+" for income and "-" for expense.
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    /**
     * Modes of showListAccounts(TextView, int): NORMAL adds the all-accounts entry and switches
     * the listed account, while SHORT drops the current account and only writes the pick into the
     * given button, as used for the copy target.
     */
    private static final int GET_ACCOUNT_NORMAL = 0;
    private static final int GET_ACCOUNT_SHORT = 1;
    /**
     * Positions in the menu list built by showMenuActions; its switch dispatches on them, so they
     * must stay in step with the order of that list.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int CATEGORY_ICON_REMOVE = 2;
    private static final int CATEGORY_CHANGE_ICON = 3;
    /**
     * While true, a row tap toggles that row's selected flag instead of opening the menu;
     * setSelectMode keeps the toolbar buttons matching it.
     */
    private boolean selectMode = false;
    private AdapterEditCategories adapter;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private IconFactory iconFactory;
    private SharedPreferences preferences;
    /**
     * index is the current tab, iconResource the drawable of the icon picked in the edit dialog,
     * and pointer the row id last tapped (0 while creating a category), read by the edit, delete,
     * icon and select methods.
     */
    private int index, iconResource, pointer;
    /**
     * accountName is the account listed on screen and may be the all-accounts label; accountEdit
     * is the account picked inside the edit dialog, kept apart so that picking there does not
     * change the list.
     */
    private String accountName, iconName, accountEdit;
    private TextView textSelectIncome, textSelectExpense;
    private ImageButton buttonAdd, buttonCopy, buttonDelete, buttonUndo;
    private Button spinnerAccount;
    /**
     * Category name as it was before editing, used by saveCategory to rename it in the other
     * tables.
     */
    private String oldCategory;
    /**
     * Preview image of the open edit dialog; showGalleryIcons(true) writes into it, so it is only
     * set once editCategory has run.
     */
    private ImageView imageCategory;
    private Theme appTheme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);
        func = new Function(this);
        dialog = new CustomDialog(this, this);
        database = new Database(this);
        iconFactory = new IconFactory(this);
        preferences = func.getSharedPreferences();
        accountName = database.getFirstSelectedAccount();
        // Restores the last tab chosen, falling back to expense the first time.
        index = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);

        appTheme = new Theme(this, findViewById(android.R.id.content));
        appTheme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        appTheme.setToolbarImage(R.id.imageTitle);
        appTheme.setToolbarTitle(R.id.textTitle);
        appTheme.setTextView(R.id.text1);
        buttonAdd = appTheme.setImageButton(R.id.buttonAdd);
        buttonCopy = appTheme.setImageButton(R.id.buttonCopy);
        buttonDelete = appTheme.setImageButton(R.id.buttonDelete);
        buttonUndo = appTheme.setImageButton(R.id.buttonUndo);
        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        LinearLayout layoutTabs = (LinearLayout) findViewById(R.id.layoutTabs);
        layoutTabs.setBackgroundResource(appTheme.getCellNormalResource());

        textSelectIncome = appTheme.setTextView(R.id.textSelectIncome);
        textSelectExpense = appTheme.setTextView(R.id.textSelectExpense);

        // A saved preference can hide the income/expense tabs, leaving the last tab in use.
        if (preferences.getBoolean("hide_tab_layout", false)) {
            layoutTabs.setVisibility(View.GONE);
        }

        ListView listCategories = appTheme.setListView(R.id.listCategories);
        // getCursor reads accountName and index, so the adapter can only be built after both are
        // loaded above.
        adapter = new AdapterEditCategories(this, getCursor(), database, iconFactory);
        listCategories.setAdapter(adapter);
        spinnerAccount.setText(accountName);

        // Starts outside select mode and clears any selected flags left in table_categories;
        // setSelectCategories then highlights the tab and loads the list.
        setSelectMode(false);
        unSelectAllCategories();
        setSelectCategories(index);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCategory(true);
            }
        });

        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCopy();
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelete();
            }
        });

        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectMode(false);
                unSelectAllCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListAccounts(spinnerAccount, GET_ACCOUNT_NORMAL);
            }
        });

        textSelectIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectCategories(CATEGORIES_FOR_INCOME);
            }
        });

        textSelectExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectCategories(CATEGORIES_FOR_EXPENSE);
            }
        });

        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The adapter's row id is kept as pointer, which the later methods use as the
                // row's _id in table_categories.
                pointer = (int) id;
                if (selectMode) {
                    selectCategory();
                } else {
                    showMenuActions(view);
                }
            }
        });

        // Long-press selection and the account selector are only offered when func.isPRO() is
        // true; otherwise the account bar is hidden and the list stays on the first selected
        // account.
        if (func.isPRO()) {

            listCategories.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                    pointer = (int) id;
                    // Selection is refused while all accounts are listed; only a log line is
                    // written and the press is still consumed.
                    if (accountName.equals(func.getstr(R.string.account_all))) {
                        Log.e(TAG, "Selection is not possible!");

                    } else {
                        setSelectMode(true);
                        selectCategory();
                    }
                    return true;
                }
            });

        } else {
            findViewById(R.id.layoutAccount).setVisibility(View.GONE);
        }


        appTheme.setButton(R.id.buttonIconStore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the icon store with a left-slide transition.
                startActivity(new Intent(ActivityEditCategories.this, ActivityIconStore.class));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Highlights the chosen tab with the theme's cell resource and clears the other's background,
     * persists the choice and reloads the list, since getSign depends on index. A value other than
     * 0 or 1 leaves both backgrounds unchanged, but it is still stored and getSign reads it as
     * expense.
     */
    private void setSelectCategories(int index) {
        this.index = index;
        if (this.index == CATEGORIES_FOR_INCOME) {
            textSelectIncome.setBackgroundResource(appTheme.getCellSundayResource());
            textSelectExpense.setBackgroundResource(0);
        }
        if (this.index == CATEGORIES_FOR_EXPENSE) {
            textSelectExpense.setBackgroundResource(appTheme.getCellSundayResource());
            textSelectIncome.setBackgroundResource(0);
        }
        preferences.edit().putInt("fragment_categories_list", this.index).apply();
        updateAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name to analytics on each resume.
        new SetAnalytics(this, this, getClass().getSimpleName());
    }

    /**
     * In select mode Add is hidden, Copy appears only when func.isScreenPRO() is true, and the
     * account selector is disabled so the listed account cannot change while rows are selected.
     */
    private void setSelectMode(boolean mode) {
        this.selectMode = mode;
        if (selectMode) {
            buttonAdd.setVisibility(View.GONE);
            if (func.isScreenPRO()) {
                buttonCopy.setVisibility(View.VISIBLE);
            }
            buttonDelete.setVisibility(View.VISIBLE);
            buttonUndo.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);

        } else {
            buttonAdd.setVisibility(View.VISIBLE);
            buttonCopy.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            buttonUndo.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }

    private void unSelectAllCategories() {
        // Sets selected to "0" through database.update with an empty condition, then reloads the
        // list.
        database.update("table_categories", "selected", "0", "");
        updateAdapter();
    }

    /**
     * Fills a list dialog from getListRowAccounts(accountName). NORMAL appends the all-accounts
     * entry, and a pick replaces accountName and reloads the list. SHORT removes the listed
     * account so a copy cannot target its own source, and a pick only changes the button text,
     * which dialogCopy reads back.
     */
    private void showListAccounts(final TextView spinner, final int mode) {
        final List<ModelAccounts> accounts = database.getListRowAccounts(accountName);
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);

        if (mode == GET_ACCOUNT_NORMAL) {
            accounts.add(new ModelAccounts(func.getstr(R.string.account_all), R.drawable.acc_cards, false));
        }
        if (mode == GET_ACCOUNT_SHORT) {
            int n = search(accounts);
            if (n > -1) {
                accounts.remove(n);
            }
        }
        ListView listView = dialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterListAccounts(this, func.isTablet(), accounts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                ModelAccounts item = accounts.get(i);
                if (mode == GET_ACCOUNT_NORMAL) {
                    accountName = item.getAccount();
                    spinner.setText(accountName);
                    updateAdapter();

                } else {
                    spinner.setText(item.getAccount());
                }
                listDialog.dismiss();
            }
        });
    }

    /**
     * Linear scan that returns the position of the first entry whose name equals accountName, or
     * -1 when none matches.
     */
    private int search(List<ModelAccounts> accounts) {
        if (!accounts.isEmpty()) {
            for (int n = 0; n < accounts.size(); n++) {
                ModelAccounts item = accounts.get(n);
                if (accountName.equals(item.getAccount())) {
                    return n;
                }
            }
        }
        return -1;
    }

    /**
     * anchor is the tapped row's view, passed on so that a delete can animate it. The menu dialog
     * is closed after any choice, including those that open another dialog.
     */
    private void showMenuActions(final View anchor) {
        final Dialog menuDialog = dialog.buildDialog(R.layout.dialog_listview, true);

        List<ModelImageText> options = func.getListActions(false);
        options.add(new ModelImageText(func.getstr(R.string.remove_icon), R.drawable.option_remove_icon));
        options.add(new ModelImageText(func.getstr(R.string.change_icon), R.drawable.option_change_icon));

        ListView listView = dialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterImageText(this, func.isTablet(), options, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                switch (i) {
                    case CATEGORY_EDIT:
                        editCategory(false);
                        break;

                    case CATEGORY_DELETE:
                        deleteCategory(anchor);
                        break;

                    case CATEGORY_ICON_REMOVE:
                        removeIcon();
                        break;

                    case CATEGORY_CHANGE_ICON:
                        showGalleryIcons(false);
                        break;
                }
                menuDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before clearing the icon of row pointer.
     */
    private void removeIcon() {
        final Dialog confirmDialog = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_06);
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                remove();
                confirmDialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Stores the "empty_image" marker as the icon, which editCategory later shows with the
     * category_empty drawable.
     */
    private void remove() {
        database.update("table_categories", "icon", "empty_image", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_01);
        updateAdapter();
    }

    /**
     * Builds the create/edit dialog. For a new category, pointer is reset to 0 so writeCategory
     * receives 0, the account starts as the listed one, and Save stays disabled until the text
     * watcher from func.getWatcher enables it. For an edit, name, icon and account are read for
     * row pointer within the current sign.
     */
    private void editCategory(final boolean newCategory) {
        final Dialog editDialog = dialog.buildDialog(R.layout.dialog_edit_category, true);

        TextView title = (TextView) editDialog.findViewById(R.id.titleDialog);
        imageCategory = (ImageView) editDialog.findViewById(R.id.imageCategory);
        final EditText editText = (EditText) editDialog.findViewById(R.id.editCategory);
        final TextView accountSpinner = dialog.setSpinnerDialog(R.id.spinnerAccount);

        if (!func.isPRO()) {
            accountSpinner.setVisibility(View.GONE);
        }

        Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        if (newCategory) {
            pointer = 0;
            iconName = "empty_image";
            iconResource = R.drawable.category_empty;
            editText.setText("");
            accountEdit = accountName;
            buttonSave.setEnabled(false);
            title.setText(R.string.category_new);

        } else {
            oldCategory = getCategory(pointer, "category");
            iconName = getCategory(pointer, "icon");
            // The empty marker is swapped for "symbol_10" while the preview shows category_empty,
            // so saving without picking an icon stores "symbol_10".
            if (iconName.equals("empty_image")) {
                iconName = "symbol_10";
                iconResource = R.drawable.category_empty;
            } else {
                iconResource = iconFactory.getCategoryResource(iconName);
            }
            editText.setText(oldCategory);
            accountEdit = getCategory(pointer, "account");
            title.setText(R.string.category_edit);
        }

        imageCategory.setImageResource(iconResource);
        accountSpinner.setText(accountEdit);
        editText.addTextChangedListener(func.getWatcher(editText, buttonSave));

        imageCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery in preview mode, which only updates iconName, iconResource and
                // the preview image.
                showGalleryIcons(true);
            }
        });

        accountSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the one-argument overload, which changes accountEdit and not the listed
                // account.
                showListAccounts(accountSpinner);
            }
        });

        buttonSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCategory(newCategory, editText, editDialog);
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order and the first failure shows its message: a leading space (" Food"), an
     * apostrophe ("Kid's"), then, only for a new category, an existing name in the same account
     * and sign. A new name goes through func.trimEnd and is written once per account for all
     * accounts, or as one row with the new name and icon also stored in preferences. An edit
     * updates all accounts by old name, or only row pointer, and then renames the references
     * through updateRecords.
     */
    private void saveCategory(boolean newCategory, EditText editText, Dialog editDialog) {
        boolean allAccounts = accountEdit.equals(func.getstr(R.string.account_all));
        String text = editText.getText().toString();
        // apostrophes are not allowed in category names
        String apostrophe = text.indexOf("'") > -1 ? "'" : "";
        String p = text.length() >= 1 ? text.substring(0, 1) : "";
        boolean error = false;

        if (p.equals(" ")) {
            error = true;
            dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);

        } else if (!apostrophe.equals("")) {
            error = true;
            dialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);

        } else if (newCategory && isExist(text, accountEdit)) {
            error = true;
            dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
        }

        if (!error) {
            if (newCategory) {
                String save = func.trimEnd(text);
                if (allAccounts) {
                    addCategoryAllAccounts(save, iconName);
                } else {
                    database.writeCategory(pointer, accountEdit, save, iconName, getSign(), false);

                    preferences.edit().putString("new_category", save).apply();
                    preferences.edit().putInt("icon_category", iconResource).apply();
                }
            } else {
                if (allAccounts) {
                    database.updateCategories(oldCategory, text, iconName);
                } else {
                    database.writeCategory(pointer, accountEdit, text, iconName, getSign(), false);
                }
                // Uses the untrimmed text, so the other tables receive exactly the name written
                // above.
                updateRecords(oldCategory, text, accountEdit);
            }
            func.toast(R.string.message_toast_01);
            updateAdapter();
            editDialog.dismiss();
        }
    }

    /**
     * Account picker for the edit dialog: lists getListRowAccounts(accountEdit) plus the
     * all-accounts entry, which is flagged when it is the current choice. A pick only sets
     * accountEdit and the dialog's spinner text.
     */
    private void showListAccounts(final TextView accountSpinner) {
        final List<ModelAccounts> accounts = database.getListRowAccounts(accountEdit);
        final String text_all = func.getstr(R.string.account_all);
        boolean isAllAccounts = accountEdit.equals(text_all);
        accounts.add(new ModelAccounts(text_all, R.drawable.acc_cards, isAllAccounts));

        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterListAccounts(this, func.isTablet(), accounts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                ModelAccounts item = accounts.get(i);
                accountEdit = item.getAccount();
                accountSpinner.setText(accountEdit);
                listDialog.dismiss();
            }
        });
    }

    /**
     * Shows the icons of purchased packs followed by the free pack in a five-column grid. With
     * imageEdit true only the edit dialog's preview changes; otherwise the icon is written to row
     * pointer at once and the list is reloaded.
     */
    private void showGalleryIcons(final boolean imageEdit) {
        final Dialog galleryDialog = dialog.buildDialog(R.layout.dialog_gallery, true);
        List<Section> sections = iconFactory.getSectionsFromPurchasedPacks();
        sections.add(new Section(func.getstr(R.string.pack_free), iconFactory.getListCategoryModel()));

        RecyclerView recyclerView = dialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);

        final AdapterGallerySectioned adapter = new AdapterGallerySectioned(this, sections, recyclerView);
        recyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                ModelIcon item = adapter.getItem(position);
                iconName = item.getName();
                iconResource = item.getResource();
                if (imageEdit) {
                    imageCategory.setImageResource(iconResource);
                } else {
                    database.update("table_categories", "icon", iconName, "_id='" + pointer + "'");
                    updateAdapter();
                }
                galleryDialog.dismiss();
            }
        });
    }

    /**
     * Renames a category in four tables. Unless account is the all-accounts label, the change is
     * limited to that account. Example: old "Food", new "Groceries", account "Cash" gives the
     * condition category='Food' AND account='Cash'.
     */
    private void updateRecords(String old, String newOne, String account) {
        String selection = "";
        if (!account.equals(func.getstr(R.string.account_all))) {
            selection = " AND account='" + account + "'";
        }

        database.update("table_movements", "category", newOne, "category='" + old + "'" + selection);
        database.update("table_budgets", "category", newOne, "category='" + old + "'" + selection);
        database.update("table_automatics", "category", newOne, "category='" + old + "'" + selection);
        database.update("table_records", "category", newOne, "category='" + old + "'" + selection);
    }

    /**
     * Returns one column of the row with this id within the current sign, or "" when no such row
     * exists; the cursor is closed before returning.
     */
    private String getCategory(int id, String column) {
        Cursor cursor = database.getCursorWhere("table_categories", column, "_id='" + id + "' AND sign='" + getSign() + "'", "");
        String category = "";
        if (cursor.moveToFirst()) {
            category = cursor.getString(0);
        }
        cursor.close();
        return category;
    }

    private void deleteCategory(final View anchor) {
        final Dialog confirmDialog = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_01);
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog closes first, and delete then animates the row view that was
                // passed in.
                confirmDialog.dismiss();
                delete(anchor);
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Stores the "delete_category" marker under "new_category", deletes row pointer and plays the
     * delete animation on the old row view. The reload waits func.getAnimationDelay so that the
     * animation finishes before the list rebinds.
     */
    private void delete(View view) {
        preferences.edit().putString("new_category", "delete_category").apply();
        database.delete("table_categories", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_02);

        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdapter();
            }
        }, func.getAnimationDelay());
    }

    /**
     * Reads row pointer and flips its selected flag through database.selectCategory or
     * unSelectCategory; if the row is missing nothing changes and the list is not reloaded.
     */
    private void selectCategory() {
        Cursor cursor = database.getCursorWhere("table_categories", "*", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            int n = database.getInteger(cursor, "_id");
            boolean select = database.getBoolean(cursor, "selected");
            if (select) {
                database.unSelectCategory(n);
            } else {
                database.selectCategory(n);
            }
            updateAdapter();
        }
        cursor.close();
    }

    /**
     * getSelectedItems returns "" after showing its own message when nothing is selected, so the
     * dialog only opens with at least one selected row.
     */
    private void dialogCopy() {
        String items = getSelectedItems();
        if (!items.isEmpty()) {
            final Dialog copyDialog = dialog.buildDialog(R.layout.dialog_paste, true);
            final Button targetButton = dialog.setSpinnerDialog(R.id.buttonTarget);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            dialog.setTextDialog(R.id.text1);

            textBody.setText(items);
            targetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showListAccounts(targetButton, GET_ACCOUNT_SHORT);
                }
            });

            buttonOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String target = targetButton.getText().toString();
                    // While the target button still shows the spinner_text placeholder, no account
                    // has been chosen, so OK only warns and the dialog stays open.
                    if (target.equals(func.getstr(R.string.spinner_text))) {
                        dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
                    } else {
                        copyItems(target);
                        copyDialog.dismiss();
                    }
                }
            });

            buttonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyDialog.dismiss();
                }
            });
        }
    }

    private void dialogDelete() {
        String items = getSelectedItems();
        if (!items.isEmpty()) {
            final Dialog confirmDialog = dialog.buildDialog(R.layout.dialog_confirm, true);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Lists the selected names under the question so that the user sees what will be
            // deleted.
            textBody.setText(func.getstr(R.string.message_question_11) + " \n \n" + items);
            buttonOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteItems();
                    confirmDialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    /**
     * Walks the current list's cursor (listed account and current sign) and joins selected names
     * with ", ", then drops the trailing separator: "Food", "Rent" becomes "Food, Rent, " and then
     * "Food, Rent". With none selected it shows a message and returns "".
     */
    private String getSelectedItems() {
        Cursor cursor = getCursor();
        int counter = 0;
        String items = "";

        if (cursor.moveToFirst()) {
            do {
                boolean selected = database.getBoolean(cursor, "selected");
                if (selected) {
                    counter++;
                    items += database.getString(cursor, "category") + ", ";
                }
            } while (cursor.moveToNext());
            cursor.moveToFirst();
        }
        cursor.close();

        if (counter == 0) {
            dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);

        } else if (counter > 0) {
            int size = items.length();
            return items.substring(0, size - 2);
        }
        return "";
    }

    /**
     * Copies each selected row of the current list into account, keeping its name, icon and sign,
     * and skips names that already exist there. The new rows get id 0. Afterwards the screen
     * switches to the target account, selections are cleared, select mode ends and the list
     * reloads; the toast appears only if at least one row was written.
     */
    private void copyItems(String account) {
        Cursor cursor = getCursor();
        int counter = 0;

        if (cursor.moveToFirst()) {
            do {
                String category = database.getString(cursor, "category");
                String icon = database.getString(cursor, "icon");
                String sign = database.getString(cursor, "sign");
                boolean selected = database.getBoolean(cursor, "selected");
                if (selected) {
                    if (!isExist(category, account)) {
                        counter++;
                        database.writeCategory(0, account, category, icon, sign, false);
                    }
                }
            } while (cursor.moveToNext());
        } else {
            // An empty list means there is nothing to copy, so a message is shown, but the cleanup
            // below still runs.
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        cursor.close();
        accountName = account;
        spinnerAccount.setText(accountName);
        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();

        if (counter > 0) {
            func.toast(R.string.message_toast_01);
        }
    }

    /**
     * Deletes each selected row of the current list by its _id, then leaves select mode and
     * reloads. The toast appears only when at least one row was removed, and an empty list shows a
     * message instead.
     */
    private void deleteItems() {
        Cursor cursor = getCursor();
        int counter = 0;

        if (cursor.moveToFirst()) {
            do {
                int n = database.getInteger(cursor, "_id");
                boolean selected = database.getBoolean(cursor, "selected");

                if (selected) {
                    counter++;
                    database.delete("table_categories", "_id='" + n + "'");
                }
            } while (cursor.moveToNext());
        } else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        cursor.close();
        setSelectMode(false);
        updateAdapter();

        if (counter > 0) {
            func.toast(R.string.message_toast_02);
        }
    }

    /**
     * True when a row with exactly this account and name exists under the current sign; matching
     * is an exact string comparison.
     */
    private boolean isExist(String category, String account) {
        String where = "account='" + account + "' AND category='" + category + "' AND sign='" + getSign() + "'";
        Cursor cursor = database.getCursorWhere("table_categories", "category", where, "");
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Writes one row per account returned by getListAccounts, each with id 0 and the current sign.
     */
    private void addCategoryAllAccounts(String category, String symbol) {
        List<String> accounts = database.getListAccounts();
        for (String account : accounts) {
            database.writeCategory(0, account, category, symbol, getSign(), false);
        }
    }

    /**
     * Tells the adapter whether all accounts are listed and hands it a fresh cursor from
     * getCursor.
     */
    private void updateAdapter() {
        boolean all = accountName.equals(func.getstr(R.string.account_all));
        adapter.setAllAccounts(all);
        adapter.changeCursor(getCursor());
    }

    /**
     * With the all-accounts label only the sign is filtered; otherwise both account and sign are.
     * Rows are ordered by category and then by account.
     */
    private Cursor getCursor() {
        String sign = getSign();
        if (accountName.equals(func.getstr(R.string.account_all))) {
            return database.getCursorWhere("table_categories", "*", "sign='" + sign + "'", "category, account");
        } else {
            String selection = "account='" + accountName + "' AND sign='" + sign + "'";
            return database.getCursorWhere("table_categories", "*", selection, "category, account");
        }
    }

    private String getSign() {
        // Index 0 gives "+" (income); any other value gives "-".
        return index == CATEGORIES_FOR_INCOME ? "+" : "-";
    }

    /**
     * Goes back with the right-slide transition, the reverse of the one used to open the icon
     * store.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key through the same path as the on-screen back control; false is
            // returned for every key.
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
