/*
 * Shows the budgets for a selected month and year, works out how much was spent against each, and
 * lets the user create, edit, delete and inspect budgets through dialogs. Each refresh runs in
 * asyncUpdate: readingDatabase builds a period filter for each budget with getWhere and sums the
 * matching "-" movements across accounts, converting currency in getSumMultiCurrency. It stores
 * each spent amount back in table_budgets and keeps grand totals. The UI thread then reloads the
 * budget cursor and shows the totals and a progress bar. The selected month and year are shared
 * fields: the filter reads them, the arrow buttons and the month picker change them, and
 * saveChanges keeps them in shared preferences.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterBudgets;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentBudgets extends Fragment {

    private static final String TAG = "FRAGMENT_BUDGETS";

    //Budget's period
    private static final int BUDGET_BY_DAY = 0;
    /**
     * These period codes are stored in a budget's period column. They are the cases of getWhere's
     * switch and also indices into listPeriods, so one stored value picks both the SQL filter and
     * the label shown.
     */
    private static final int BUDGET_BY_WEEK = 1;
    private static final int BUDGET_BY_BIWEEK = 2;
    private static final int BUDGET_BY_MONTH = 3;
    private static final int BUDGET_BY_YEAR = 4;

    //Options Menu
    private static final int BUDGET_EDIT = 0;
    /**
     * These are positions in the action dialog list, compared against the clicked item; the
     * details entry is appended after the entries from func.getListActions(false).
     */
    private static final int BUDGET_DELETE = 1;
    private static final int BUDGET_DETAILS = 2;

    //Go
    private static final int BUDGET_GO_LEFT = 0;
    /**
     * Direction codes passed to go(): left steps the month back and right steps it forward.
     */
    private static final int BUDGET_GO_RIGHT = 1;

    //TextSize
    private static final int TEXT_SMALL = 0;

    private Activity activity;
    private Context context;
    private Currency currency;
    private Function func;
    private AdapterBudgets adapter;
    private CustomDialog dialog;
    private Database database;
    private Theme appTheme;
    private TextView textMonth, spinnerAccount, spinnerCategory, spinnerPeriod;
    private TextView textTotal, textBudget;
    private LinearLayout layoutProgress;
    private ProgressBar progressBudget;
    private ListView listBudgets;
    private SharedPreferences preferences;
    /**
     * Budget cursor shared by the list adapter and the dialogs. A list click moves it to the
     * clicked row before editBudget(false) or dialogDetail read columns from it, and updateAdapter
     * replaces it on every refresh.
     */
    private Cursor cursor;

    private EditText editBudget;
    private String accountBudget, nameMonth;
    private ArrayList<String> listPeriods;
    /**
     * pointer holds the budget _id taken from the clicked row, or 0 for a new budget, and save and
     * delete use it. period is a position in listPeriods. month runs from 1 to 12.
     */
    private int pointer, period, year, month;
    private double totalAmount, totalBudget;
    /**
     * Read and written by both the background thread and the UI thread; it is set while
     * readingDatabase runs and cleared in onPostExecute.
     */
    private volatile boolean isWorking = false;
    /**
     * Set when a movement in the detail dialog is clicked, so closing that dialog starts a
     * recomputation.
     */
    private boolean isEdited;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    /**
     * Uses reflection to set Fragment's private field "D" to null on this instance after
     * detaching. If the field is missing or not accessible, the exception is rethrown unchecked,
     * so detaching then fails.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            @SuppressWarnings("JavaReflectionMemberAccess")
            Field childFragmentMan = Fragment.class.getDeclaredField("D");
            childFragmentMan.setAccessible(true);
            childFragmentMan.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each time the fragment becomes visible it reports the screen name and starts a refresh, so
     * spent amounts include movements added elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
        new asyncUpdate().execute();
    }

    /**
     * The helpers are created here, before any refresh can run, so the asyncUpdate started in
     * onResume finds the database, adapter and views ready. Month and year come from the values
     * saveChanges stored, falling back to the current date's month and year.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_budgets, container, false);

        currency = new Currency(context);
        func = new Function(context);
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();

        accountBudget = database.getFirstSelectedAccount();

        month = preferences.getInt("budget_number_month", func.getMonthNumber(func.getDate()));
        year = preferences.getInt("budget_number_year", func.getYearNumber(func.getDate()));

        //Theming
        appTheme = new Theme(context, rootView);
        appTheme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        //Progress
        layoutProgress = rootView.findViewById(R.id.layoutProgress);
        appTheme.setTextView(R.id.textProgress);

        //Header
        Button textNewBudget = appTheme.setButton(R.id.buttonNewBudget);
        ImageButton buttonLeft = appTheme.setHeaderImageButton(R.id.buttonLeft);
        ImageButton buttonRight = appTheme.setHeaderImageButton(R.id.buttonRight);
        textMonth = appTheme.setCellSunday(R.id.textMonth);

        // updatePeriods runs before the budget cursor is opened, so the list already shows the
        // rewritten period values.
        updateNameMonth();
        updatePeriods();

        //Periods
        listPeriods = func.getListFromResource(R.array.reports_03);
        // The entry at index 1 of the resource array is dropped. After that, a position in
        // listPeriods is exactly what period stores and what showListPeriods returns as the chosen
        // code.
        listPeriods.remove(1);

        //Adapter
        cursor = getBudgetsCursor();
        adapter = new AdapterBudgets(context, cursor, database, func);

        //ListView
        listBudgets = rootView.findViewById(R.id.listBudgets);
        listBudgets.setAdapter(adapter);
        listBudgets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moving the shared cursor first lets the edit and detail dialogs read this row;
                // id is passed on as the budget's row id.
                cursor.moveToPosition(position);
                showMenuActions(view, id);
            }
        });

        // onClickListener
        textNewBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBudget(true);
            }
        });
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(BUDGET_GO_LEFT);
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(BUDGET_GO_RIGHT);
            }
        });
        textMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListMonths();
            }
        });

        //Total
        appTheme.setTextView(R.id.text01);
        appTheme.setTextView(R.id.text02);
        textTotal = appTheme.setTextView(R.id.textTotal);
        textBudget = appTheme.setTextView(R.id.textBudget);
        progressBudget = rootView.findViewById(R.id.progressBudget);

        return rootView;
    }

    /**
     * Checked when background work ends, because the task may finish after the fragment was
     * removed or its view destroyed; in that case the views are not touched.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() &&
                getActivity() != null &&
                !isDetached() &&
                isAdded() &&
                getView() != null;
    }

    /**
     * Runs off the UI thread. It recomputes the spent amount of every budget for the selected
     * month, writes it back to the row, and adds it to local sums that replace the totals at the
     * end.
     */
    private void readingDatabase() {
        double sumAmount = 0;
        double sumBudget = 0;
        // Each budget row is processed in _id order, and getWhere reads the month and year fields
        // again for every row.
        Cursor cursor = database.getCursorOrder("table_budgets", "*", "_id");
        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                String account = database.getString(cursor, "account");
                String category = database.getString(cursor, "category");
                int budgetPeriod = database.getInteger(cursor, "period");
                double budget = database.getDouble(cursor, "budget");
                double total = getSum(account, category, budgetPeriod);
                Log.i(TAG, "account: " + account + ", " +
                        "category: " + category + ", " +
                        "period: " + budgetPeriod + ", " +
                        "total: " + total);
                database.setTotalSpent(id, total);
                sumAmount += total;
                sumBudget += budget;
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The sums are stored only after the loop, so updateTotal never shows a partly built
        // total; an empty table leaves both at 0.
        totalAmount = sumAmount;
        totalBudget = sumBudget;
    }

    /**
     * Called in onPreExecute with the current totals and again with the new ones once the refresh
     * finishes.
     */
    private void updateTotal() {
        textTotal.setText(currency.format(totalAmount));
        textBudget.setText(currency.format(totalBudget));
        appTheme.setProgressBudget(textTotal, progressBudget, totalAmount, totalBudget);
    }

    /**
     * One-time migration keyed by a row in table_preferences. While that key is absent, every
     * budget with period 1 or more is rewritten with its period reduced by one (4 becomes 3) and
     * period 0 stays as it is. Account, category, amount and budget are passed back unchanged, and
     * writing the key makes later calls skip the rewrite.
     */
    private void updatePeriods() {
        String SQL = "SELECT * FROM table_preferences WHERE key = 'budget_reduce_period'";
        Cursor cursor = database.getCursor(SQL);
        if (!cursor.moveToFirst()) {
            Cursor rec = database.getCursorOrder("table_budgets", "*", "_id");
            if (rec.moveToFirst()) {
                do {
                    int id = database.getInteger(rec, "_id");
                    String account = database.getString(rec, "account");
                    String category = database.getString(rec, "category");
                    int budgetPeriod = database.getInteger(rec, "period");
                    double total = database.getDouble(rec, "amount");
                    double budget = database.getDouble(rec, "budget");

                    if (budgetPeriod >= 1) {
                        database.writeBudget(
                                id,
                                account,
                                category,
                                budgetPeriod - 1,
                                total,
                                budget,
                                "",
                                "",
                                true
                        );
                    }
                } while (rec.moveToNext());
            }
            database.writePreference(0, "budget_reduce_period", "true");
        }
    }

    /**
     * Steps the month and wraps the year: left from month 1 gives month 12 of the previous year,
     * right from month 12 gives month 1 of the next year, and any other month moves by one. The
     * label is updated, a refresh starts and the new month and year are saved.
     */
    private void go(int option) {
        if (option == BUDGET_GO_LEFT) {
            if (month > 1) {
                month--;
            } else {
                month = 12;
                year--;
            }
            updateNameMonth();
            new asyncUpdate().execute();
            saveChanges();
        }
        if (option == BUDGET_GO_RIGHT) {
            if (month < 12) {
                month++;
            } else {
                month = 1;
                year++;
            }
            updateNameMonth();
            new asyncUpdate().execute();
            saveChanges();
        }
    }

    /**
     * The label is the month name at index month-1 of the months array plus ", " and the year, so
     * month 3 uses element 2. If month is outside 1..12, the previous nameMonth is shown
     * unchanged.
     */
    private void updateNameMonth() {
        if (month >= 1 && month <= 12) {
            nameMonth = func.getElementFromResource(month - 1, R.array.months) + ", " + year;
        }
        textMonth.setText(nameMonth);
    }

    /**
     * Lists the month names with the current label as the selection. Picking position item sets
     * month to item+1 in the same year, so position 0 becomes month 1.
     */
    private void getListMonths() {
        String selection = textMonth.getText().toString();
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = getMonths();
        ListView listView = func.createListToChoose(dialogList, selection, list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
                // nameMonth keeps only the month name here, while the label also shows the year.
                month = item + 1;
                nameMonth = list.get(item);
                textMonth.setText(nameMonth + ", " + year);
                new asyncUpdate().execute();
                dialogList.dismiss();
            }
        });
    }

    private List<String> getMonths() {
        String[] strName = getResources().getStringArray(R.array.months);
        List<String> list = new ArrayList<>();
        Collections.addAll(list, strName);
        return list;
    }

    /**
     * id becomes pointer, so a later edit or delete chosen from this dialog targets the clicked
     * budget.
     */
    private void showMenuActions(final View view, long id) {
        pointer = (int) id;
        final Dialog dialogActions = dialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> actions = func.getListActions(false);
        actions.add(new ModelImageText(R.drawable.option_details, R.string.budget_detail));

        ListView listView = dialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), actions, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int item, long id) {
                switch (item) {
                    case BUDGET_EDIT:
                        editBudget(false);
                        break;
                    case BUDGET_DELETE:
                        deleteBudget(view);
                        break;
                    case BUDGET_DETAILS:
                        dialogDetail();
                        break;
                }
                dialogActions.dismiss();
            }
        });
    }

    /**
     * For a new budget, the dialog starts with pointer 0, the monthly period, the last chosen
     * account, a placeholder category and a disabled save button. Editing fills the fields from
     * the shared cursor's current row, which also changes accountBudget for later dialogs. Save
     * goes through saveBudget, which validates and writes.
     */
    private void editBudget(boolean newRecord) {
        final Dialog dialogEdit = dialog.buildDialog(R.layout.dialog_edit_budget, true);
        final TextView title = dialog.setTitleDialog(R.id.titleDialog);

        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);
        dialog.setTextDialog(R.id.text3);
        dialog.setTextDialog(R.id.text4);

        editBudget = dialogEdit.findViewById(R.id.editAmount);
        spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);

        LinearLayout layoutDate = dialogEdit.findViewById(R.id.layoutDate);
        layoutDate.setVisibility(View.GONE);

        Button buttonOk = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        TextWatcher watcher = func.getWatcher(editBudget, buttonOk);
        editBudget.addTextChangedListener(watcher);

        if (newRecord) {
            pointer = 0;
            period = BUDGET_BY_MONTH; // New budgets default to the monthly period.
            title.setText(R.string.budget_new);
            editBudget.setText("");
            spinnerAccount.setText(accountBudget);
            spinnerCategory.setText(R.string.spinner_text);
            spinnerPeriod.setText(listPeriods.get(period));
            buttonOk.setEnabled(false);
        } else {
            accountBudget = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            period = database.getInteger(cursor, "period");
            String budget = database.getString(cursor, "budget");
            title.setText(R.string.budget_edit);
            editBudget.setText(budget);
            spinnerAccount.setText(accountBudget);
            spinnerCategory.setText(category);
            spinnerPeriod.setText(listPeriods.get(period));
        }

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts();
            }
        });
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCategories();
            }
        });
        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPeriods();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBudget(dialogEdit);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEdit.dismiss();
            }
        });
    }

    /**
     * Both checks run before deciding, so an empty or zero amount such as "0" and an unchosen
     * category each show their own attention dialog. A valid budget is written with spent set to
     * 0, and the refresh started here recomputes that value. The edit dialog closes only on
     * success.
     */
    private void saveBudget(Dialog dialogEdit) {
        String totalString = editBudget.getText().toString();
        String account = spinnerAccount.getText().toString();
        String category = spinnerCategory.getText().toString();
        double budget = func.strToDouble(editBudget.getText().toString());
        boolean isOk = true;

        if (totalString.equals("") || func.strToDouble(totalString) == 0) {
            isOk = false;
            dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        }
        if (category.equals(func.getstr(R.string.spinner_text))) {
            isOk = false;
            dialog.createDialog(R.string.message_attention_33, "", R.layout.dialog_attention);
        }
        if (isOk) {
            database.writeBudget(
                    pointer,
                    account,
                    category,
                    period,
                    0,
                    budget,
                    "",
                    "",
                    false
            );
            func.toast(R.string.message_toast_01);
            new asyncUpdate().execute();
            dialogEdit.dismiss();
        }
    }

    /**
     * Lists the categories for accountBudget with type "-" and appends an "all categories" entry,
     * which getWhere treats as no category filter. Selecting a row copies its name into the
     * category field.
     */
    private void showListCategories() {
        String category = spinnerCategory.getText().toString();
        String type = "-";
        String account = accountBudget;
        final List<ModelCategories> categories = database.getListRowCategories(category, type, account, false);

        boolean select = category.equals(func.getstr(R.string.category_all)) ||
                category.equals(func.getstr(R.string.category_all));
        categories.add(new ModelCategories(func.getstr(R.string.category_all), type, account, R.drawable.cat_all, select));

        if (!categories.isEmpty()) {
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListCategories(context, func.isTablet(), categories));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCategories item = categories.get(position);
                    spinnerCategory.setText(item.getCategory());
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        } else {
            dialog.dialogCreateCategories(accountBudget);
        }
    }

    /**
     * Choosing an account works only when func.isPRO() is true; otherwise a license dialog is
     * shown. The list gets an "all accounts" entry, which getWhere treats as no account filter.
     * Choosing any account resets the category to the placeholder, so saveBudget refuses to save
     * until a category is picked again.
     */
    private void showListAccounts() {
        if (func.isPRO()) {
            String account = spinnerAccount.getText().toString();
            List<ModelAccounts> accounts = database.getListRowAccounts(account);

            String accountAll = func.getstr(R.string.account_all);
            boolean select = account.equals(accountAll);
            accounts.add(new ModelAccounts(
                    accountAll, R.drawable.acc_cards, select));

            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListAccounts(context, func.isTablet(), accounts));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts item = accounts.get(position);
                    accountBudget = item.getAccount();
                    spinnerAccount.setText(accountBudget);
                    spinnerCategory.setText(R.string.spinner_text);
                    dialogList.dismiss();
                }
            });
        } else {
            dialog.dialogLicenseRequired();
        }
    }

    /**
     * The chosen list position is stored directly as period, so positions must match the codes
     * getWhere switches on.
     */
    private void showListPeriods() {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = func.createListToChoose(dialogList, listPeriods.get(period), listPeriods);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                period = position;
                spinnerPeriod.setText(listPeriods.get(position));
                dialogList.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before deleting; view is the clicked row and is passed on for the
     * delete animation.
     */
    private void deleteBudget(final View view) {
        final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm, true);

        TextView body = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        body.setText(R.string.message_question_01);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(view, dialogConfirm);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });
    }

    /**
     * Deletes the row whose _id is pointer, then animates the row view. The refresh is posted
     * after func.getAnimationDelay(), so the list is not reloaded while the animation plays.
     */
    private void delete(View v, Dialog dialog) {
        database.delete("table_budgets", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_02);
        dialog.dismiss();

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
        v.startAnimation(animation);

        //noinspection ResultOfMethodCallIgnored
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delay
                new asyncUpdate().execute();
            }
        }, func.getAnimationDelay());
    }

    /**
     * Shows the movements counted for the current cursor row, using the same getWhere filter as
     * the spent sum plus sign='-', ordered by date_idx. The total text starts from the row's
     * stored amount. Editing a movement through EditRecords updates that text and sets isEdited,
     * so closing the dialog starts a refresh that rewrites the budget totals.
     */
    private void dialogDetail() {
        isEdited = false;
        Currency currency = new Currency(context);
        double total = database.getDouble(cursor, "amount");
        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        int budgetPeriod = database.getInteger(cursor, "period");
        String where = getWhere(account, category, budgetPeriod) + " AND sign='-'";
        String order = "date_idx";
        // This local cursor hides the shared budget cursor; it stays open for the adapter and the
        // export and is closed by the Close button.
        Cursor cursor = database.getCursorWhere("table_movements", "*", where, order);

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listDetail);
        final TextView totalText = this.dialog.setTotalText(R.id.textTotal);
        totalText.setText(currency.format(total));
        Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
        TextView textCurrencyUsed = this.dialog.setTextDialog(R.id.textCurrencyUsed);

        // When currency.isCurrencyHidden() is true, an extra line names the ISO code the amounts
        // are in.
        if (currency.isCurrencyHidden()) {
            String text = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(text);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }

        final AdapterList adapterDetail = new AdapterList(context, cursor, database, func, currency, TEXT_SMALL, true);
        listView.setAdapter(adapterDetail);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isEdited = true;
                EditRecords editRecord = new EditRecords(activity, context, view, adapterDetail, id);
                editRecord.setTextTotal(totalText, "-");
                editRecord.showMenuActions();
            }
        });

        final Cursor recordExport = cursor;
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileShare share = new FileShare(context, activity);
                share.setFileExcelFromMovementList(recordExport);
            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    new asyncUpdate().execute();
                }
                recordExport.close();
                dialog.dismiss();
            }
        });
        // When no movements match, an attention dialog opens and export is disabled, but the
        // detail dialog stays open.
        if (cursor.getCount() == 0) {
            this.dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
            buttonExport.setEnabled(false);
        }
    }

    /**
     * Spent amount for one budget: the "-" movements matching its period, account and category,
     * summed over all accounts in the base currency.
     */
    private double getSum(String account, String category, int budgetPeriod) {

        String sign = "-";
        String where;
        where = getWhere(account, category, budgetPeriod);
        double sum = getSumMultiCurrency(sign, where);

        return sum;
    }

    /**
     * Daily, weekly and biweekly filters take today's day of month and combine it with the
     * selected month and year, so moving to another month checks the same day number there.
     * Monthly and yearly filters use the year and month columns directly; period 3 in month 5
     * gives year='...' AND month='5'. An "all" account or category adds no clause, and the
     * transfer rule from getSqlTransfer is appended last.
     */
    private String getWhere(String account, String category, int budgetPeriod) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String today = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
        String where = "";

        switch (budgetPeriod) {
            case BUDGET_BY_DAY:
                where = "date='" + today + "'";
                break;

            case BUDGET_BY_WEEK:
                int week = func.getWeekNumber(today);
                where = "year='" + year + "' AND week='" + week + "'";
                break;

            case BUDGET_BY_BIWEEK:
                int biweek = func.getBiweekNumber(today);
                where = "year='" + year + "' AND fortnight='" + biweek + "'";
                break;

            case BUDGET_BY_MONTH:
                where = "year='" + year + "' AND month='" + month + "'";
                break;

            case BUDGET_BY_YEAR:
                where = "year='" + year + "'";
                break;
        }

        // Quotes are doubled so names stay inside the SQL literals
        if (!account.equals(func.getstr(R.string.account_all))) {
            where += " AND account='" + account.replace("'", "''") + "'";
        }
        if (!category.equals(func.getstr(R.string.category_all))) {
            if (where.isEmpty()) {
                where += " AND category='" + category.replace("'", "''") + "'";
            } else {
                where += " AND category='" + category.replace("'", "''") + "'";
            }
        }

        where += " " + func.getSqlTransfer("transfers_budgets");

        // The finished filter is also stored under sum_where and cursor_where, with order
        // date_idx, so after a refresh these keys hold the filter of the last budget processed.
        preferences.edit().putString("sum_where", where).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx").apply();
        Log.i(TAG, "where: " + where);
        return where;
    }

    /**
     * Sums movements of the given sign separately for each account in table_accounts, each
     * restricted to that account and the given filter. Each account's sum is multiplied by its
     * rate when its ISO code is set, differs from the base code and the rate is positive: a sum of
     * 200 at rate 0.5 adds 100, while at rate 0 it adds 200 unchanged. When the filter already
     * names one account, the other accounts contribute no movements.
     */
    public double getSumMultiCurrency(String sign, String where) {
        double totalAmount = 0;
        String isoBase = database.getISOCode();
        Cursor cursor = database.getCursorOrder("table_accounts", "*", "account");

        if (cursor.moveToFirst()) {
            do {
                String account = database.getString(cursor, "account");
                String iso = database.getString(cursor, "iso_code");
                double rate = database.getDouble(cursor, "rate");

                String accountSql = account.replace("'", "''");
                double total;
                if (where.isEmpty()) {
                    total = database.getSum(sign, "account ='" + accountSql + "'");
                } else {
                    total = database.getSum(sign, "account ='" + accountSql + "' AND " + where);
                }

                if (!isoBase.equals(iso) && !iso.isEmpty() && rate > 0) {
                    totalAmount += total * rate;
                } else {
                    totalAmount += total;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return totalAmount;
    }

    /**
     * Persists month, year and label so the next onCreateView reopens on the same month; go()
     * calls this after each step.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("budget_number_month", month);
        editor.putInt("budget_number_year", year);
        editor.putString("budget_name_month", nameMonth);
        editor.apply();
    }

    /**
     * Refresh task: onPreExecute shows the current totals and the progress layout, doInBackground
     * recomputes the spent amounts, and onPostExecute restores the list with a fresh cursor. As a
     * non-static inner class it keeps a reference to the fragment for its whole run.
     */
    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateTotal();
            listBudgets.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
        }

        /**
         * If another task is already reading, this one skips the work but still returns true. Its
         * post-execute then shows the list with whatever totals are held at that moment.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            //Background work here
            if (!isWorking) {
                isWorking = true;
                readingDatabase();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //UI Thread work here
            refreshBudgetView(result);
        }

        protected void refreshBudgetView(Boolean result) {
            // The flag is cleared before the safety check, so a later refresh can run even when
            // this fragment is no longer shown.
            isWorking = false;
            if (isFragmentSafe() && !isCancelled()) {
                listBudgets.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);

                updateAdapter();
                updateTotal();
            }
        }
    }

    /**
     * Returns all budgets ordered by category; this cursor backs the list and the click handlers.
     */
    private Cursor getBudgetsCursor() {
        String table = "table_budgets";
        String columns = "*";
        String order = "category";
        return database.getCursorOrder(table, columns, order);
    }

    /**
     * Replacing the field as well as the adapter's cursor keeps clicks reading from the same data
     * the list displays.
     */
    private void updateAdapter() {
        cursor = getBudgetsCursor();
        adapter.changeCursor(cursor);
    }

}
