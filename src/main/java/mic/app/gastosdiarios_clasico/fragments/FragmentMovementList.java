/*
 * Shows the movements table as a filtered, sorted list with a balance total. onCreateView reads
 * the saved month, year, order and filter switch from shared preferences, wires the toolbar
 * controls and ends by calling updateControls. Every later filter change goes through
 * updateControls or updateAdapter. updateAdapter builds SQL conditions in getCursor, swaps the
 * adapter's cursor, and starts asyncUpdateBalance, which reads the sum condition that getCursor
 * has just written to preferences and shows the total. saveChanges writes the selection back to
 * preferences, so the next view opens with the same month, year and order.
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
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Fragment holding the filter state (month, year, sign, category, search text, order) that
 * getCursor turns into the list query and the balance query.
 */
public class FragmentMovementList extends Fragment {

    private static final String TAG = "MOVEMENT_LIST";
    /**
     * Year value meaning no year condition: getCursor and getWhereSum drop the year term when year
     * equals it.
     */
    private static final int ALL_YEARS = 0;
    /**
     * Text size code passed to AdapterList.
     */
    private static final int TEXT_MEDIUM = 1;

    private Context context;
    private Activity activity;
    /**
     * Cursor currently shown by the adapter; replaced in updateAdapter and read back from the
     * adapter in dialogShare.
     */
    private Cursor cursor;
    private Currency currency;
    private CustomDialog dialog;
    private Function func;
    private Database db;
    private Theme appTheme;
    private AdapterList adapter;

    private LinearLayout layoutToolBar;
    private RelativeLayout layoutSearch;
    private EditText editSearch;

    private ImageButton imageOrder;
    private ImageButton imageIncome;
    private ImageButton imageExpense;
    private TextView textBalance;
    private TextView textCurrencyUsed;

    private Button spinnerMonth;
    private Button spinnerYear;
    private Button spinnerCategories;
    private String nameMonth;
    /**
     * Month number used in the SQL month term; the All entry of the month dialog is stored as the
     * position after the last month name.
     */
    private int month;
    private int year;
    /**
     * Sort direction, "ASC" or "DESC", appended to date_idx in the query order.
     */
    private String order;
    private String category;
    private SharedPreferences preferences;

    /**
     * When false and not searching, getCursor leaves both conditions empty, so no account, date or
     * sign filter is built.
     */
    private boolean filters = true;
    private boolean searchMode = false;
    /**
     * Shared by balance tasks so only one of them sums at a time.
     */
    private boolean isWorking = false;
    /**
     * Income and expense toggles; updateControls maps them to signFilter.
     */
    private boolean showIncome = true;
    private boolean showExpense = true;
    private String searchText = "";
    /**
     * "*" for all rows, "+" income, "-" expense; getCursor also handles "transfers".
     */
    private String signFilter = "*";

    //******* FRAGMENT ******************************************************************************
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the helper objects built in onCreateView, which are created after attach.
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears a declared Fragment field by reflection when the fragment detaches; a lookup or
        // access failure is rethrown unchecked, which ends the detach with an exception.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    //**************************************************************************** FRAGMENT *********

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen by its class name on every resume.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    //******* ON CREATE VIEW ************************************************************************
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_movement_list, container, false);

        // The helpers are built before anything else because the preference reads, theme calls and
        // adapter below all use them.
        currency = new Currency(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        db = new Database(context);
        appTheme = new Theme(context, view);

        preferences = func.getSharedPreferences();
        // Sign and category start from all rows on every new view; only month, year, order and the
        // filter switch come back from preferences, with the current month and year as defaults.
        signFilter = "*";
        category = func.getstr(R.string.all);
        month = preferences.getInt("list_month_number", func.getMonthNumber(func.getDate()));
        year = preferences.getInt("list_year_number", func.getYearNumber(func.getDate()));
        order = preferences.getString("list_order", "ASC");
        filters = preferences.getBoolean("filters_enabled", true);
        // Must run before spinnerMonth.setText(nameMonth) below, which would otherwise show a null
        // name.
        updateNameMonth();


        appTheme.setTextView(R.id.textAccountName).setText(func.getSelectedAccounts(db));
        appTheme.setLayoutMain(R.id.layoutMain);
        layoutToolBar = view.findViewById(R.id.layoutToolBar);
        spinnerMonth = appTheme.setSpinner(R.id.spinnerMonth);
        spinnerYear = appTheme.setSpinner(R.id.spinnerYear);
        ImageButton imageSearch = view.findViewById(R.id.imageSearch);
        ImageButton imageShare = view.findViewById(R.id.imageShare);
        imageOrder = view.findViewById(R.id.imageOrder);
        imageIncome = view.findViewById(R.id.imageIncome);
        imageExpense = view.findViewById(R.id.imageExpense);
        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        editSearch = view.findViewById(R.id.editSearch);
        ImageView imageCancel = view.findViewById(R.id.imageCancel);

        layoutToolBar.setBackgroundResource(appTheme.getToolBarBackground());
        imageSearch.setImageResource(appTheme.getSearch());
        imageShare.setImageResource(appTheme.getShare());
        spinnerMonth.setText(nameMonth);
        spinnerYear.setText(year == ALL_YEARS ? func.getstr(R.string.all) : String.valueOf(year));
        spinnerCategories.setText(category);

        // Temporary unfiltered cursor so the adapter has one from the start; updateControls at the
        // end of this method swaps in the filtered cursor.
        cursor = db.getCursor("SELECT * FROM TABLE_MOVEMENTS");
        adapter = new AdapterList(context, cursor, db, func, currency, TEXT_MEDIUM, true);
        ListView listMovimientos = view.findViewById(R.id.listMovements);
        listMovimientos.setAdapter(adapter);
        listMovimientos.setClickable(true);

        textBalance = appTheme.setTotalText(R.id.textBalance);
        textCurrencyUsed = appTheme.setTextView(R.id.textCurrencyUsed);
        // Warns once per view creation that getCursor will skip the account, date and sign
        // conditions.
        if (!filters) {
            dialog.createDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);
        }

        spinnerMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { getListMonths(); }
        });

        spinnerYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { getListYears(); }
        });

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { searchModeEnable(true); }
        });

        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { searchModeEnable(false); }
        });

        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialogShare(); }
        });

        imageOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sort direction; setOrder goes through updateControls, so the icon,
                // list and saved order all follow.
                if (order.equals("ASC")) {
                    setOrder("DESC");
                } else {
                    setOrder("ASC");
                }
            }
        });

        imageIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping a toggle also resets the category to All inside updateControls.
                showIncome = !showIncome;
                updateControls();
            }
        });

        imageExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpense = !showExpense;
                updateControls();
            }
        });

        spinnerCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCategories();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged, so searchText already holds the new text when
                // updateAdapter rebuilds the query.
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) { updateAdapter(); }
        });

        listMovimientos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EditRecords gets the adapter and row id so it can act on the row, and the
                // balance view plus current sign so it can update the total.
                EditRecords edit = new EditRecords(activity, context, view, adapter, id);
                edit.setTextTotal(textBalance, signFilter);
                edit.showMenuActions();
            }
        });

        // Builds the first filtered cursor and balance, and saves the starting state.
        updateControls();
        return view;
    }
    //************************************************************************* ON CREATE VIEW ******

    //******* DIALOGS *******************************************************************************
    private void getListMonths() {

        // The current label is passed so the chooser can mark the active entry.
        String month_now = spinnerMonth.getText().toString();
        final Dialog listMesesDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> months = getMonths();
        // All is appended after the month names; choosing it gives position + 1 one past the last
        // month. With twelve names it is 13, which updateNameMonth maps back to the All text.
        months.add(func.getstr(R.string.all));
        final ListView list = func.createListToChoose(listMesesDialog, month_now, months);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is zero-based while month numbers start at 1: position 0
                // becomes month 1.
                FragmentMovementList.this.month = position + 1;
                FragmentMovementList.this.nameMonth = months.get(position);
                spinnerMonth.setText(FragmentMovementList.this.nameMonth);
                // Saved before the refresh so the stored month matches what the list shows.
                saveChanges();
                updateAdapter();
                listMesesDialog.dismiss();
            }
        });
    }

    private ArrayList<String> getMonths() {
        String[] array = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    private void getListYears() {
        String text = spinnerYear.getText().toString();
        final Dialog listYearsDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        // Years come newest first, followed by an All entry.
        final List<String> years = db.getYears("DESC");
        years.add(func.getstr(R.string.all));
        final ListView list = func.createListToChoose(listYearsDialog, text, years);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String year = years.get(position);
                spinnerYear.setText(year);
                // The chosen label is converted to a number for the SQL year term.
                FragmentMovementList.this.year = func.strToInt(year);
                saveChanges();
                updateAdapter();
                listYearsDialog.dismiss();
            }
        });
    }
    //****************************************************************************** DIALOGS *******

    //******* ACTIONS *******************************************************************************
    private void showListCategories() {
        String accounts = func.getSelectedAccounts(db);
        // With several accounts selected that text is "A, B", not an account: list the categories
        // of every account, as for all accounts.
        if (db.getListSelectedAccounts().size() > 1) { accounts = func.getstr(R.string.account_all); }
        // Categories are requested for the current category and sign, so the list follows the
        // income or expense toggle that enabled this spinner.
        final List<ModelCategories> categories = db.getListRowCategories(category, signFilter, accounts, true);

        // With no categories to pick from, a category creation dialog for the same accounts is
        // shown instead.
        if (!categories.isEmpty()) {
            final Dialog listCategoriesDialog = dialog.buildDialog(R.layout.dialog_listview, true);
            final ListView list = dialog.setListViewDialog(R.id.listView);
            list.setAdapter(new AdapterListCategories(context, func.isTablet(), categories));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCategories item = categories.get(position);
                    // Only the category changes here; the sign stays as set by the toggles, and
                    // getCursor adds the category term.
                    category = item.getCategory();
                    spinnerCategories.setText(category);
                    updateAdapter();
                    listCategoriesDialog.dismiss();
                }
            });
        } else {
            dialog.dialogCreateCategories(accounts);
        }
    }

    private void dialogShare() {
        // Shares exactly the rows of the current cursor, which an edit or delete in EditRecords may
        // have replaced in the adapter; an empty result only shows a warning.
        cursor = adapter.getCursor();
        if (cursor.getCount() > 0) {
            FileShare share = new FileShare(context, activity);
            share.setFileExcelFromMovementList(cursor);
        } else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }
    //******************************************************************************* ACTIONS ******

    //******* UPDATE UI *****************************************************************************
    private void updateControls() {
        // Resets to all rows, disabled icons and the All category, then the branches below turn on
        // what the toggles allow.
        signFilter = "*";
        imageIncome.setImageResource(appTheme.getIncomeDisabled());
        imageExpense.setImageResource(appTheme.getExpenseDisabled());
        category = func.getstr(R.string.all);
        spinnerCategories.setText(category);
        spinnerCategories.setEnabled(false);

        // Both toggles on, or both off, mean no sign filter: both icons show enabled and the
        // category spinner stays disabled.
        if (showIncome && showExpense || !showIncome && !showExpense) {
            imageIncome.setImageResource(appTheme.getIncomeEnabled());
            imageExpense.setImageResource(appTheme.getExpenseEnabled());
        } else {

            // Exactly one toggle is on here. Example: income on and expense off gives signFilter
            // "+" with only the income icon enabled.
            if (showIncome) {
                signFilter = "+";
                imageIncome.setImageResource(appTheme.getIncomeEnabled());
                spinnerCategories.setEnabled(true);
            }

            if (showExpense) {
                signFilter = "-";
                imageExpense.setImageResource(appTheme.getExpenseEnabled());
                spinnerCategories.setEnabled(true);
            }
        }

        if (order.equals("ASC")) {
            imageOrder.setImageResource(appTheme.getOrder1());
        } else {
            imageOrder.setImageResource(appTheme.getOrder2());
        }

        // The adapter refresh comes before saving so saveChanges stores the signFilter just
        // computed.
        updateAdapter();
        saveChanges();
    }

    private void updateAdapter() {

        // The drawable beside the balance shows which total is displayed: result for all rows, or
        // the income or expense sum.
        switch (signFilter) {
            case "*": updateDrawable(getDrawable("result")); break;
            case "-": updateDrawable(getDrawable("expense")); break;
            case "+": updateDrawable(getDrawable("income")); break;
            default: updateDrawable(getDrawable("result"));
        }

        //Actualiza el cursor del adapator.
        cursor = getCursor();
        adapter.changeCursor(cursor);

        //Actualiza el Balance.
        new asyncUpdateBalance().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class asyncUpdateBalance extends AsyncTask<Void, Void, Boolean> {
        private double total;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old total at once so a stale value does not remain while the new sum
            // runs.
            textBalance.setText("");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only one task computes at a time; the flag is cleared as soon as the sum is done, since
            // the next task may run before this one's onPostExecute.
            if (!isWorking) {
                isWorking = true;
                // Reads the condition stored by the last getCursor; the sign is passed to getSum
                // separately, since that condition holds no sign term.
                String where = preferences.getString("sum_where", "");

                if (signFilter.equals("*")) {
                    // With no sign filter the balance is income minus expense: income 500 and
                    // expense 200 give 300.
                    double income = getSum(where, "+");
                    double expense = getSum(where, "-");
                    total = income - expense;
                } else {
                    total = getSum(where, signFilter);
                }
                isWorking = false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The task can finish after the view is gone, so the text is set only while the
            // fragment is still attached with a view.
            if (isFragmentSafe() && !isCancelled()) {
                textBalance.setText(currency.format(total));

                // When currency symbols are hidden, the ISO code is shown in a separate line so
                // the total keeps its currency.
                if (currency.isCurrencyHidden()) {
                    String text = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                    textCurrencyUsed.setText(text);
                    textCurrencyUsed.setVisibility(View.VISIBLE);
                } else {
                    textCurrencyUsed.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only while the fragment is added, not being removed or detached, and still has its
     * activity and view.
     */
    private boolean isFragmentSafe() { return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null; }

    private void searchModeEnable(boolean enable) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchMode = enable;
        // Clearing the text also fires the text watcher, which rebuilds the query with the mode
        // already switched.
        searchText = "";
        editSearch.setText("");

        if (enable) {
            // Search ignores the sign toggles: getCursor's search branch uses only accounts, year,
            // month and the typed text.
            signFilter = "*";
            layoutToolBar.setVisibility(View.GONE);
            layoutSearch.setVisibility(View.VISIBLE);
            editSearch.requestFocus();
            imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);

        } else {
            layoutToolBar.setVisibility(View.VISIBLE);
            layoutSearch.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        }

        // Refreshes the list for the new mode even when the text did not change; leaving the
        // search goes back to the sign filter of the toggles.
        if (enable) {
            updateAdapter();
        } else {
            updateControls();
        }
    }

    private void setOrder(String value) {
        order = value;
        updateControls();
    }

    private int getDrawable(String param) {
        // Tablets get the small drawables and other devices the extra-small ones; an unknown name
        // falls back to small_empty.
        if (func.isTablet()) {
            if (param.equals("income")) { return R.drawable.small_income; }
            if (param.equals("expense")) { return R.drawable.small_expense; }
            if (param.equals("result")) { return R.drawable.small_result; }
        } else {
            if (param.equals("income")) { return R.drawable.xsmall_income; }
            if (param.equals("expense")) { return R.drawable.xsmall_expense; }
            if (param.equals("result")) { return R.drawable.xsmall_result; }
        }

        return R.drawable.small_empty;
    }

    private void updateDrawable(int resource) {
        // Places the drawable at the end of the balance text, leaving the other three sides empty.
        textBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    private void updateNameMonth() {
        List<String> months = func.getListFromResource(R.array.months);
        try {
            // Converts the one-based month to a list index: month 3 picks index 2, and month 13
            // gives index 12, which shows the All text.
            int month = this.month - 1;
            if (month >= 0 && month <= 11) { nameMonth = months.get(month); }
            if (month == 12) { nameMonth = func.getstr(R.string.all); }
        } catch (NumberFormatException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            nameMonth = months.get(0);
            this.month = 1;
        }

        try {
            Integer.valueOf(year);
        } catch (NumberFormatException ex) {
            year = ALL_YEARS;
            spinnerYear.setText(R.string.all);
        }
    }
    //****************************************************************************** UPDATE UI *****

    //******* UTILS *********************************************************************************
    private void saveChanges() {
        // Writes the whole selection in one editor; apply saves it in the background without
        // blocking the caller.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("list_name_month", nameMonth);
        editor.putInt("list_month_number", month);
        editor.putInt("list_year_number", year);
        editor.putString("list_sign", signFilter);
        editor.putString("list_order", order);
        editor.putString("list_category", category);
        editor.apply();
    }

    private Cursor getCursor() {
        //Filtros default: CUENTA + AÑO + MES
        String where = "";
        String whereSum = "";
        // Joins the accounts condition to the year term; dropped when there is no year term, since
        // the month, category and sign terms each start with their own " AND ".
        String andAfterAccounts = " AND ";
        String year = "year='" + FragmentMovementList.this.year + "'";
        String month = " AND month='" + FragmentMovementList.this.month + "'";
        // Single quotes are doubled so user text stays inside the SQL literal
        String safeCategory = this.category.replace("'", "''");
        String safeSearch = searchText.replace("'", "''");
        String category = " AND category='" + safeCategory + "'";
        String all = func.getstr(R.string.all);

        //Filtros
        if (this.category.equals(all)) { category = ""; }
        if (nameMonth.equals(all)) { month = ""; }
        // Example: year ALL_YEARS, month 3, sign "-" and category Food give accounts + " AND
        // month='3' AND category='Food' AND sign='-'".
        if (FragmentMovementList.this.year == ALL_YEARS) {
            year = "";
            andAfterAccounts = "";
        }

        //Carga la CUENTA + AÑO + MES
        if (searchMode) {
            // With empty search text, both conditions compare detail with a fixed literal instead
            // of applying account and date filters.
            if (searchText.isEmpty()) {
                where = "detail='&%$#'";
                whereSum = "detail='&%$#'";
            } else {
                where = db.getSqlAccounts() + andAfterAccounts + year + month + " AND detail LIKE '%" + safeSearch + "%'";
                // The balance condition carries the search text with the year and month terms, but
                // no accounts term.
                whereSum = getWhereSum("detail LIKE '%" + safeSearch + "%'");
            }

        } else if (filters) {
            if (signFilter.equals("*")) { //TODOS LOS CAMPOS
                where = db.getSqlAccounts() + andAfterAccounts + year + month;
                whereSum = getWhereSum("");
            }

            if (signFilter.equals("+")) { //INGRESOS ONLY
                where = db.getSqlAccounts() + andAfterAccounts + year + month + category + " AND sign='+'";
                // The sum gets only the category term; the "+" sign reaches getSum through
                // signFilter instead.
                whereSum = getWhereSum(this.category.equals(all) ? ""
                        : "category='" + safeCategory + "'");
            }

            if (signFilter.equals("-")) { //GASTOS ONLY
                where = db.getSqlAccounts() + andAfterAccounts + year + month + category + " AND sign='-'";
                whereSum = getWhereSum(this.category.equals(all) ? ""
                        : "category='" + safeCategory + "'");
            }

            if (signFilter.equals("transfers")) { //TRANSFERENCIAS ONLY
                where = db.getSqlAccounts() + andAfterAccounts + year + month + " AND transfer='1'";
                whereSum = getWhereSum("transfer='1'");
            }
        }

        // Stored so the balance task and other readers of these keys see the same filter and order
        // as the list.
        preferences.edit().putString("sum_where", whereSum).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx " + order).apply();

        // Rows come from table_movements, always sorted by date_idx in the current direction.
        return db.getCursorWhere("table_movements", "*", where, "date_idx " + order);
    }

    /**
     * Joins year, month and filter with " AND ", skipping empty parts, so no condition starts or
     * ends with a dangling AND.
     */
    private String getWhereSum(String filter) {
        String year = "year='" + FragmentMovementList.this.year + "'";
        String month = "month='" + FragmentMovementList.this.month + "'";
        String all = func.getstr(R.string.all);

        if (FragmentMovementList.this.year == ALL_YEARS) { year = ""; }
        if (nameMonth.equals(all)) { month = ""; }

        // Example: year ALL_YEARS, month 3 and filter category='Food' give "month='3' AND
        // category='Food'"; with neither year nor month the filter alone is returned, possibly
        // empty.
        if (!year.isEmpty() && !month.isEmpty()) { //Completos
            return year + " AND " + month + (!filter.isEmpty() ? " AND " + filter : "");

        } else if (year.isEmpty() && !month.isEmpty()) {
            return month + (!filter.isEmpty() ? " AND " + filter : "");

        } else if (!year.isEmpty() && month.isEmpty()) {
            return year + (!filter.isEmpty() ? " AND " + filter : "");
        } else {
            return filter;
        }
    }

    private double getSum(String where, String sign) {
        //Realiza el calculo del Balance.
        if (sign.isEmpty()) {
            return db.getSumMultiCurrency("", where, getClass().getSimpleName() + " (457)");
        } else {
            return db.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (459)");
        }
    }
    //******************************************************************************** UTILS *******
}
