/*
 * Builds an income or expense report grouped by category for a chosen day, date range, week,
 * fortnight, month or year, and lets the user drill into, chart or export it. onCreateView
 * restores the last selection from SharedPreferences and starts asyncUpdate, and each selector
 * dialog changes a field and starts asyncUpdate again. asyncUpdate calls prepareViews on the UI
 * thread, then createReport in the background, which builds SQL filters, folds rows into
 * listModelReportCategory and saves the selection, then updateViews to show the result. The graph
 * and export buttons first copy the aggregated rows into the static lists and export rows through
 * updateListToExport.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Its state lives in plain fields shared between the UI thread and asyncUpdate's worker thread;
 * the type, period and date fields are restored from and saved to SharedPreferences under
 * "report_category_*" keys.
 */
public class FragmentReportByCategory extends Fragment {

    private static final String TAG = "REPORT_BY_CATEGORY";
    /**
     * Passed to dialogDate as the code for the single-day date, and to AdapterList as a text size.
     */
    private static final int TEXT_SMALL = 0;
    /**
     * Default for the "account_selection" preference; when that preference equals this value,
     * getAmountExChange does no currency conversion.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    /**
     * The REPORT_BY_* values are positions in the R.array.reports_03 list: getListPeriods stores
     * the picked position in period, and both switches branch on it, so the resource's order must
     * match these numbers.
     */
    private static final int REPORT_BY_DAY = 0;
    private static final int REPORT_BY_PERIOD = 1;
    private static final int REPORT_BY_WEEK = 2;
    private static final int REPORT_BY_BIWEEK = 3;
    private static final int REPORT_BY_MONTH = 4;
    private static final int REPORT_BY_YEAR = 5;
    /**
     * Static so they can be read through the public getters after updateListToExport fills them;
     * they hold category names, formatted amounts and raw amounts in the same order.
     */
    private static List<String> listCategories = new ArrayList<>();
    private static List<String> listLabels = new ArrayList<>();
    private static List<Double> listAmounts = new ArrayList<>();
    /**
     * One entry per category after createReport, sorted by amount descending; list positions match
     * the adapter rows, which the item click relies on.
     */
    private List<ModelReportCategory> listModelReportCategory = new ArrayList<>();
    private List<String> listReports1 = new ArrayList<>();
    private List<String> listReports2 = new ArrayList<>();
    /**
     * Export rows built by updateListToExport: listCSV as string triples and listExport as models,
     * both numbered from 1.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    private SharedPreferences preferences;
    private Button spinnerType, spinnerPeriod, spinnerLeft, spinnerRight;
    private Button buttonGraph, buttonExport;
    private LinearLayout layoutProgress;
    /**
     * type is 0 for income or 1 for expense (its position in listReports1); week, biweek and month
     * are 1-based.
     */
    private int type, period, week, biweek, month, year;
    /**
     * isWorking keeps a second background run from calling createReport while one is still
     * running; isEdited records whether a record was changed in the detail dialog.
     */
    private boolean isEdited, isAllYears, isWorking = false;
    /**
     * whereCursor is the full row filter with accounts and sign; whereSum is the period filter
     * without accounts and sign, since getSum takes the sign separately. dateReport, datePeriod1
     * and datePeriod2 use dd/MM/yyyy.
     */
    private String dateReport, datePeriod1, datePeriod2, realDate,
            nameMonth, appIsoCode, whereSum, whereCursor, titleGraph, sheetName;
    /**
     * Opened and closed inside createReport; getString, getDouble and getBoolean read its current
     * row.
     */
    private Cursor cursor;
    private ListView listReport;
    private TextView textTotal;
    private TextView textCurrencyUsed;
    private Context context;
    private Activity activity;
    private Database database;
    /**
     * Sum of every row amount after conversion, shown as the report total.
     */
    private double totalAmount = 0.0;
    private Currency currency;
    private Function func;
    private CustomDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the Fragment's internal field "D" through reflection.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing field or refused access is rethrown unchecked, so the detach fails instead
            // of continuing.
            throw new RuntimeException(e);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reports, container, false);

        currency = new Currency(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        appIsoCode = database.getISOCode();

        // Defaults: type 1 is expense, period 4 is REPORT_BY_MONTH, and dates default to today
        // from func.getDate(). dateReport is read before the number fields because their defaults
        // are derived from it.
        type = preferences.getInt("report_category_type", 1);
        period = preferences.getInt("report_category_period", 4);
        dateReport = preferences.getString("report_category_date", func.getDate());
        month = preferences.getInt("report_category_month_number", func.getMonthNumber(dateReport));
        week = preferences.getInt("report_category_week_number", func.getWeekNumber(dateReport));
        biweek = preferences.getInt("report_category_biweek_number", func.getBiweekNumber(dateReport));
        year = preferences.getInt("report_category_year_number", func.getYearNumber(dateReport));
        datePeriod1 = preferences.getString("report_category_period_1", func.getDate());
        datePeriod2 = preferences.getString("report_category_period_2", func.getDate());
        isAllYears = preferences.getBoolean("report_category_all_years", false);

        // Needs month set above; the name feeds the month selector and the graph title.
        updateNameMonth();

        Theme theme = new Theme(context, rootView);
        theme.setTextView(R.id.textAccountName).setText(func.getSelectedAccounts(database));
        layoutProgress = rootView.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        // Index 0 is income and index 1 expense, matching getSign and the type field.
        listReports1 = new ArrayList<>(Arrays.asList(
                func.getstr(R.string.income),
                func.getstr(R.string.expense)));

        listReports2 = func.getListFromResource(R.array.reports_03);

        LinearLayout layoutToolBar = rootView.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        spinnerRight = theme.setSpinner(R.id.spinnerRight);
        listReport = theme.setListView(R.id.listReport);
        TextView textIncome = theme.setTotalText(R.id.textIncome);
        TextView textExpense = theme.setTotalText(R.id.textExpense);
        textTotal = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        buttonGraph = theme.setButton(R.id.buttonGraph);
        buttonExport = theme.setButton(R.id.buttonExport);
        // type and period index these lists directly, so a stored value must be inside their
        // range.
        spinnerType.setText(listReports1.get(type));
        spinnerPeriod.setText(listReports2.get(period));
        // Graph and export stay off until updateViews shows a report with rows.
        buttonGraph.setEnabled(false);
        buttonExport.setEnabled(false);
        textTotal.setText("");
        // Only the single total is used on this screen, so the separate income and expense totals
        // are hidden.
        textIncome.setVisibility(View.GONE);
        textExpense.setVisibility(View.GONE);

        buttonGraph.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chart_pie, 0, 0, 0);
        int valueIcon = func.isTablet() ? R.drawable.small_result : R.drawable.xsmall_result;
        textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, valueIcon, 0);

        // pos indexes listModelReportCategory directly, which holds because the adapter is built
        // from the same sorted list.
        listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                ModelReportCategory model = listModelReportCategory.get(pos);
                String category = model.getCategory();
                double amount = model.getAmount();
                dialogDetail(category, amount);
            }
        });

        spinnerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListTypes();
            }
        });

        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListPeriods();
            }
        });

        // updateListToExport runs first so the static lists behind the getters hold the current
        // report; the title and report type are handed over through preferences.
        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateListToExport();
                preferences.edit().putString("report_title_graph", titleGraph).apply();
                preferences.edit().putString("report_type_graph", "reports_by_category").apply();

                startActivity(new Intent(context, ActivityGraph.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Exports the sheet from listCSV and listExport, refreshed just before the call.
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateListToExport();
                FileShare fs = new FileShare(context, activity);
                fs.setFileExcelFromReportByCategory(sheetName, listCSV, listExport);
            }
        });

        // The views above must be assigned before this call, because execute runs onPreExecute,
        // and so prepareViews, immediately on this thread.
        new asyncUpdate().execute();

        return rootView;
    }

    /**
     * True only while the fragment is attached, not being removed, and has a view; onPostExecute
     * checks it before touching views.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    /**
     * Shows the progress layout and sets up the left and right selectors for the current period:
     * which are visible, their text, and which dialog each opens. Listeners are replaced on every
     * call so they always match the current period, and controls stay disabled until updateViews
     * turns them back on.
     */
    private void prepareViews() {
        listReport.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        textTotal.setText(currency.format(0.0));
        // When isAllYears is set and type is not 5, year falls back to the current year from
        // func.getDate(), so the week, fortnight and month selectors show a concrete year.
        year = (type == 5 || !isAllYears) ? year : func.getYearNumber(func.getDate());

        switch (period) {
            case REPORT_BY_DAY:
                // Day mode uses only the right selector; code TEXT_SMALL makes dialogDate edit
                // dateReport and refresh at once.
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(func.getDateToDisplay(dateReport));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDate(spinnerRight, TEXT_SMALL);
                    }
                });
                break;

            case REPORT_BY_PERIOD:
                // Period mode shows "start to end" built from both dates in display form and opens
                // dialogPeriod.
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                String strPeriod = func.getDateToDisplay(datePeriod1) + " " +
                        func.getstr(R.string.to) + " " + func.getDateToDisplay(datePeriod2);
                spinnerRight.setText(strPeriod);
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPeriod();
                    }
                });
                break;

            case REPORT_BY_YEAR:
                // Year mode passes true so the year list offers an extra "all" entry.
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(isAllYears ? func.getstr(R.string.all) : String.valueOf(year));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListYears(spinnerRight, true);
                    }
                });
                break;

            case REPORT_BY_WEEK:
                // Week, fortnight and month modes show the sub-period on the left and the year on
                // the right; that year list has no "all" entry.
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(func.getWeekPeriod(week, year));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListWeeks(spinnerLeft);
                    }
                });
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListYears(spinnerRight, false);
                    }
                });
                break;

            case REPORT_BY_BIWEEK:
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(getBiweek(biweek));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListBiweeks(spinnerLeft);
                    }
                });
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListYears(spinnerRight, false);
                    }
                });
                break;

            case REPORT_BY_MONTH:
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListMonths(spinnerLeft);
                    }
                });
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListYears(spinnerRight, false);
                    }
                });
                break;
        }

        setEnableControls(false);


    }

    /**
     * One report refresh: onPreExecute and onPostExecute run on the UI thread, doInBackground on a
     * worker thread, and every selector change starts a new instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prepareViews();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            if (!isWorking) {
                isWorking = true;
                createReport();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            isWorking = false;
            if (isFragmentSafe() && !isCancelled()) {
                updateViews();
            }
        }
    }

    /**
     * Builds the period filters, reads matching rows and folds them into one entry per category.
     * For example, type 1 with month 3 of 2024 gives whereCursor = accounts + " AND month='3' AND
     * year='2024' AND sign='-'" and whereSum = "month='3' AND year='2024'". The selection is saved
     * at the end.
     */
    private void createReport() {
        String sign = getSign();
        // Starts with the selected-accounts clause; each case appends its conditions with a
        // leading AND.
        whereCursor = database.getSqlAccounts() + " ";

        switch (period) {
            case REPORT_BY_DAY:
                sheetName = func.getstr(R.string.report_title_per_day);
                titleGraph = sheetName + " - " + func.getDateToDisplay(dateReport);
                whereCursor += "AND date='" + dateReport + "' AND sign='" + sign + "'";
                // The day filter compares the stored "date" text with dateReport, which is
                // dd/MM/yyyy, for example "05/03/2024". It also restricts to the year of
                // dateReport.
                whereSum = "date='" + dateReport + "' AND year='" + func.getYearNumber(dateReport) + "'";
                break;

            case REPORT_BY_PERIOD:
                sheetName = func.getstr(R.string.report_title_by_period);
                titleGraph = sheetName + " - " + func.getDateToDisplay(datePeriod1) + " " +
                        func.getstr(R.string.to) + " " + func.getDateToDisplay(datePeriod2);
                // Start of the first day and end of the last, so BETWEEN covers both whole days.
                String idxDate1 = func.getDateIdx(datePeriod1, "00:00:00");
                String idxDate2 = func.getDateIdx(datePeriod2, "23:59:59");
                whereCursor += "AND date_idx BETWEEN '" + idxDate1 + "' AND '" + idxDate2 + "' AND sign='" + sign + "'";
                whereSum = "date_idx BETWEEN '" + idxDate1 + "' AND '" + idxDate2 + "'";
                break;

            case REPORT_BY_WEEK:
                sheetName = func.getstr(R.string.report_title_weekly);
                titleGraph = sheetName + " - " + func.getWeekPeriod(dateReport) + " " + year;
                whereCursor += "AND week='" + week + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "week='" + week + "' AND year='" + year + "'";
                break;

            case REPORT_BY_BIWEEK:
                sheetName = func.getstr(R.string.report_title_biweekly);
                titleGraph = sheetName + " - " + getBiweek(biweek) + " " + year;
                whereCursor += "AND fortnight='" + biweek + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "fortnight='" + biweek + "' AND year='" + year + "'";
                break;

            case REPORT_BY_MONTH:
                sheetName = func.getstr(R.string.report_title_monthly);
                titleGraph = sheetName + " - " + nameMonth + " " + year;
                whereCursor += "AND month='" + month + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "month='" + month + "' AND year='" + year + "'";
                break;

            case REPORT_BY_YEAR:
                sheetName = func.getstr(R.string.report_title_yearly);

                if (isAllYears) {
                    // The all-years filter keeps every row whose year is any value other than '*'.
                    whereCursor += "AND year<>'*' AND sign='" + sign + "'";
                    whereSum = "year<>'*'";
                    titleGraph = sheetName + " - " + func.getstr(R.string.year_all);
                } else {
                    whereCursor += "AND year='" + year + "' AND sign='" + sign + "'";
                    whereSum = "year='" + year + "'";
                    titleGraph = sheetName + " - " + year;
                }
                break;
        }

        // Reset before reading so a refresh never adds onto the previous totals.
        listModelReportCategory.clear();
        totalAmount = 0.0;
        cursor = getCursor(whereCursor, "");
        // Period total for the chosen sign, handed to each new category model.
        double totalSum = getSum(whereSum, sign);

        if (cursor.moveToFirst()) {
            do {
                // Each row's amount is converted while the cursor sits on that row, then added to
                // its category.
                boolean transfer = getBoolean("transfer");
                String account = getString("account");
                double amount = getAmountExChange(account);
                String category = getString("category");
                updateList(category, sign, account, amount, totalSum, transfer);
            } while (cursor.moveToNext());
        }

        // The cursor is needed only during the loop, so it is closed after sorting and before
        // saving.
        sortList();
        cursor.close();
        saveChanges();
    }

    /**
     * Runs on the UI thread after a report. Controls are enabled first and, for an empty list,
     * graph and export are turned off again afterwards, so this order must stay.
     */
    private void updateViews() {

        setEnableControls(true);
        layoutProgress.setVisibility(View.GONE);
        listReport.setVisibility(View.VISIBLE);

        if (!listModelReportCategory.isEmpty()) {
            buttonGraph.setEnabled(true);
            buttonExport.setEnabled(true);
            textTotal.setText(currency.format(totalAmount));

            // When the currency symbol is hidden, the ISO code is shown on a separate line.
            if (currency.isCurrencyHidden()) {
                String currencyUsed = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(currencyUsed);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }

        } else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);
            textTotal.setText(currency.format(0.0));
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // A new adapter on every refresh, built from the sorted list.
        listReport.setAdapter(new AdapterReportsByCategory(context, database, currency, func.isTablet(), listModelReportCategory));

    }

    /**
     * Lets the user pick income or expense; the picked position becomes type and the report is
     * rebuilt.
     */
    private void getListTypes() {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        func.createListToChoose(dialogList, listReports1.get(type), listReports1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                spinnerType.setText(listReports1.get(pos));
                type = pos;
                dialogList.dismiss();
                new asyncUpdate().execute();
            }
        });
    }

    /**
     * The picked position becomes period, so it must line up with the REPORT_BY_* values.
     */
    private void getListPeriods() {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        func.createListToChoose(dialogList, listReports2.get(period), listReports2).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                spinnerPeriod.setText(listReports2.get(pos));
                period = pos;
                dialogList.dismiss();
                new asyncUpdate().execute();
            }
        });
    }

    /**
     * Reads from the current row of cursor, so it is only meaningful inside createReport's loop.
     */
    private boolean getBoolean(String column) {
        return database.getBoolean(cursor, column);
    }

    /**
     * Stores the sum filter, row filter and order under "sum_where", "cursor_where" and
     * "cursor_order", then queries every column of table_movements with the transfer clause
     * appended. The detail dialog's query goes through here too, so the stored values describe the
     * last query made.
     */
    private Cursor getCursor(String where, String orderBy) {
        String transfers = func.getSqlTransfer("transfers_reports_by_category");
        preferences.edit().putString("sum_where", whereSum).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", orderBy).apply();
        return database.getCursorWhere("table_movements", "*", where + " " + transfers, orderBy);
    }

    private String getString(String column) {
        return database.getString(cursor, column);
    }

    private double getDouble(String column) {
        return database.getDouble(cursor, column);
    }

    /**
     * Sums amounts for the sign under the same transfer clause as getCursor; the last argument is
     * a label string handed to the database.
     */
    private double getSum(String where, String sign) {
        String transfers = func.getSqlTransfer("transfers_reports_by_category");
        return database.getSumMultiCurrency(sign, where + " " + transfers, getClass().getSimpleName() + " (935)");
    }

    /**
     * Income (type 0) maps to '+', anything else to '-'.
     */
    private String getSign() {
        return type == 0 ? "+" : "-";
    }

    /**
     * Converts the current row's amount only when the selection is not a single account and the
     * account's ISO code differs from the app's; otherwise it is returned unchanged. For example,
     * 20.0 with a rate of 3.5 becomes 70.0.
     */
    private double getAmountExChange(String accountName) {
        int selectedAccount = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String isoCode = database.getISOCodeFromAccount(accountName);
        double amount = getDouble("amount");
        return (selectedAccount != SELECTION_ONE_ACCOUNT && !appIsoCode.equals(isoCode)) ?
                amount * database.getRateFromAccount(accountName) : amount;
    }

    /**
     * Adds amount to the grand total and to its category: a new category gets a model with counter
     * 1, an existing one has amount and counter raised. For example, rows Food 10, Food 5 and Rent
     * 100 give Food 15 with counter 2, Rent 100 with counter 1, and totalAmount 115. Sign, account
     * and transfer flag come from the category's first row.
     */
    private void updateList(String category, String sign, String account, double amount, double totalSum, boolean isTransfer) {
        totalAmount += amount;
        int idx = search(category, this.listModelReportCategory);

        if (idx == -1) {
            Log.i(TAG, category + ", " + amount + " " + sign);
            this.listModelReportCategory.add(new ModelReportCategory(category, sign, account, amount, totalSum, 1, isTransfer));
        } else {
            double amountTemp = this.listModelReportCategory.get(idx).getAmount() + amount;
            int counterTemp = this.listModelReportCategory.get(idx).getCounter() + 1;
            ModelReportCategory model = this.listModelReportCategory.get(idx);
            model.setAmount(amountTemp);
            model.setCounter(counterTemp);
            this.listModelReportCategory.set(idx, model);
        }
    }

    /**
     * Sets each title to "category (count)" and sorts by amount descending; with the example
     * above, Rent at 100 comes before "Food (2)" at 15.
     */
    private void sortList() {
        if (!this.listModelReportCategory.isEmpty()) {
            for (int i = 0; i < this.listModelReportCategory.size(); i++) {
                ModelReportCategory model = this.listModelReportCategory.get(i);
                model.setTitle(model.getCategory() + " (" + model.getCounter() + ")");
            }
        }

        // Descending by amount
        Collections.sort(this.listModelReportCategory, new Comparator<ModelReportCategory>() {
            public int compare(ModelReportCategory one, ModelReportCategory other) {
                return Double.compare(other.getAmount(), one.getAmount());
            }
        });
    }

    /**
     * Linear search by exact, case-sensitive category name; returns the position, or -1 when
     * absent.
     */
    private static int search(String name, List<ModelReportCategory> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategory().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Weeks of the current year; the chosen position plus one becomes the 1-based week, and the
     * button text marks the current entry.
     */
    private void getListWeeks(final Button button) {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> list = func.getWeeks(year);
        func.createListToChoose(dialogList, button.getText().toString(), list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                week = pos + 1;
                button.setText(list.get(pos));
                new asyncUpdate().execute();
                dialogList.dismiss();
            }
        });
    }

    /**
     * Fortnights of the current year; the chosen position plus one becomes biweek.
     */
    private void getListBiweeks(final Button button) {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> list = func.getBiweeks(year);
        func.createListToChoose(dialogList, button.getText().toString(), list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                biweek = pos + 1;
                button.setText(list.get(pos));
                new asyncUpdate().execute();
                dialogList.dismiss();
            }
        });
    }

    /**
     * Maps a 1-based fortnight number to its label for the current year, so 3 gives the entry at
     * index 2. Numbers below 2 or past the end fall back to the first label, which for 1 is also
     * the matching one.
     */
    private String getBiweek(int week) {
        List<String> list = func.getBiweeks(year);
        if (week - 1 > 0 && week - 1 < list.size()) {
            return list.get(week - 1);
        } else {
            return list.get(0);
        }
    }

    /**
     * Month names from resources; the position plus one becomes month and the label becomes
     * nameMonth, which the title and selector use.
     */
    private void getListMonths(final Button button) {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> list = func.getListFromResource(R.array.months);
        func.createListToChoose(dialogList, button.getText().toString(), list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                month = pos + 1;
                nameMonth = list.get(pos);
                button.setText(nameMonth);
                new asyncUpdate().execute();
                dialogList.dismiss();
            }
        });
    }

    /**
     * Years come from the database in descending order; with isYear the localized "all" entry is
     * appended last. Picking it sets isAllYears and leaves year unchanged, while any other entry
     * is parsed into year.
     */
    private void getListYears(final Button button, boolean isYear) {
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> list = database.getYears("DESC");
        if (isYear) {
            list.add(func.getstr(R.string.all));
        }

        func.createListToChoose(dialogList, button.getText().toString(), list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String selectedItem = list.get(pos);
                button.setText(selectedItem);
                isAllYears = selectedItem.equals(func.getstr(R.string.all));
                if (!isAllYears) {
                    year = func.strToInt(selectedItem);
                }
                new asyncUpdate().execute();
                dialogList.dismiss();
            }
        });
    }

    /**
     * Writes the selection under the keys onCreateView reads, plus the month name, in a single
     * apply.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_category_type", type);
        editor.putInt("report_category_period", period);
        editor.putString("report_category_date", dateReport);
        editor.putInt("report_category_week_number", week);
        editor.putInt("report_category_biweek_number", biweek);
        editor.putString("report_category_month_name", nameMonth);
        editor.putInt("report_category_month_number", month);
        editor.putInt("report_category_year_number", year);
        editor.putString("report_category_period_1", datePeriod1);
        editor.putString("report_category_period_2", datePeriod2);
        editor.putBoolean("report_category_all_years", isAllYears);
        editor.apply();
    }

    /**
     * The two date selectors write datePeriod1 and datePeriod2 directly, so Cancel closes without
     * a refresh but the picked dates stay in those fields for the next report. Only OK starts a
     * new report.
     */
    private void dialogPeriod() {
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_period, true);
        this.dialog.setTextDialog(R.id.text1);
        this.dialog.setTextDialog(R.id.text2);
        final TextView spinnerDate1 = this.dialog.setSpinnerDialog(R.id.spinnerDate1);
        final TextView spinnerDate2 = this.dialog.setSpinnerDialog(R.id.spinnerDate2);
        spinnerDate1.setText(func.getDateToDisplay(datePeriod1));
        spinnerDate2.setText(func.getDateToDisplay(datePeriod2));

        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

        spinnerDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 targets datePeriod1 and code 2 targets datePeriod2 in dialogDate.
                dialogDate(spinnerDate1, 1);
            }
        });

        spinnerDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate(spinnerDate2, 2);
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new asyncUpdate().execute();
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Presets a date picker from the date chosen by textNumber (1 datePeriod1, 2 datePeriod2,
     * anything else dateReport). On OK it writes the date back as dd/MM/yyyy; only the dateReport
     * case refreshes at once, while range dates wait for dialogPeriod's OK.
     */
    private void dialogDate(final TextView textView, final int textNumber) {
        final Dialog dateDialog = dialog.buildDialog(R.layout.dialog_date, true);
        final DatePicker datePicker = dateDialog.findViewById(R.id.datePicker);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        if (textNumber == 1) {
            realDate = datePeriod1;
        } else if (textNumber == 2) {
            realDate = datePeriod2;
        } else {
            realDate = dateReport;
        }

        // Dates are stored as dd/MM/yyyy
        String strYear = realDate.substring(6, 10);
        String strMonth = realDate.substring(3, 5);
        String strDay = realDate.substring(0, 2);

        // For "05/03/2024" this sets year 2024, month index 2 and day 5; DatePicker months start
        // at zero, hence the minus one.
        datePicker.updateDate(func.strToInt(strYear), func.strToInt(strMonth) - 1, func.strToInt(strDay));

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int getYear = datePicker.getYear();
                int getMonth = datePicker.getMonth() + 1;
                int getDay = datePicker.getDayOfMonth();

                // Pads day and month to two digits, so 7 March 2024 becomes "07/03/2024", the same
                // format parsed above.
                realDate = func.doubleDigit(getDay) + "/" + func.doubleDigit(getMonth) + "/" + String.valueOf(getYear);
                textView.setText(func.getDateToDisplay(realDate));

                if (textNumber == 1) {
                    datePeriod1 = realDate;
                } else if (textNumber == 2) {
                    datePeriod2 = realDate;
                } else {
                    dateReport = realDate;
                    new asyncUpdate().execute();
                }

                dateDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
    }

    /**
     * Return the shared lists filled by updateListToExport themselves.
     */
    public static List<String> getListCategories() {
        return listCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListAmounts() {
        return listAmounts;
    }

    /**
     * Clears and refills the three static lists and both export lists from listModelReportCategory
     * in sorted order. For example, Food with amount 15 and counter 2 at position 0 becomes export
     * row 1, "Food (2)", 15.0, and CSV row "1", "Food (2)" and the formatted 15.0.
     */
    private void updateListToExport() {
        listCategories.clear();
        listLabels.clear();
        listAmounts.clear();
        listExport.clear();
        listCSV.clear();

        for (int i = 0; i < listModelReportCategory.size(); i++) {
            ModelReportCategory model = listModelReportCategory.get(i);
            listCategories.add(model.getCategory());
            listLabels.add(currency.format(model.getAmount()));
            listAmounts.add(model.getAmount());
            listExport.add(new ModelExport(i + 1, model.getCategory() + " (" + model.getCounter() + ")", model.getAmount()));
            listCSV.add(convertToArray(String.valueOf(i + 1), model.getCategory() + " (" + model.getCounter() + ")", currency.format(model.getAmount())));
        }
    }

    /**
     * Lists one category's rows in date order. The category is added to the filters, getCursor
     * stores them and opens a cursor the dialog keeps until Close; tapping a row opens edit
     * actions, and Close rebuilds the report only if something was edited.
     */
    private void dialogDetail(String category, double amount) {

        isEdited = false;
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail, true);
        final ListView listDetail = this.dialog.setListViewDialog(R.id.listDetail);
        final TextView textTotalDialog = this.dialog.setTotalText(R.id.textTotal);
        Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
        textTotalDialog.setText(currency.format(amount));

        TextView textCurrencyUsedDialog = this.dialog.setTextDialog(R.id.textCurrencyUsed);

        if (currency.isCurrencyHidden()) {
            String currencyUsed = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsedDialog.setText(currencyUsed);
            textCurrencyUsedDialog.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsedDialog.setVisibility(View.GONE);
        }

        // Escape quotes so the category is a valid SQL literal
        String safeCategory = category != null ? category.replace("'", "''") : null;
        // whereSum itself is extended, and getCursor then saves it under "sum_where"; newWhere is
        // a new string, so whereCursor keeps its value. A category such as Kid's is written as
        // 'Kid''s'.
        whereSum += " AND category='" + safeCategory + "'";
        String newWhere = whereCursor + " AND category='" + safeCategory + "'";
        String order = "date_idx";
        final Cursor cursor = getCursor(newWhere, order);

        final AdapterList adapter = new AdapterList(context, cursor,
                database, func, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapter);

        listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The dialog total is passed so edits can update it; isEdited marks the report for
                // a rebuild on Close.
                EditRecords er = new EditRecords(activity, context, view, adapter, id);
                er.setTextTotal(textTotalDialog, "*");
                er.showMenuActions();
                isEdited = true;
            }
        });

        // With no rows in the category, export is disabled.
        if (cursor.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileShare fs = new FileShare(context, activity);
                fs.setFileExcelFromMovementList(cursor);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    new asyncUpdate().execute();
                }
                // The export listener reads this cursor, so it stays open until Close, after any
                // refresh has been started.
                cursor.close();
                dialog.dismiss();
            }
        });
    }

    /**
     * Packs one CSV row as id, label and amount.
     */
    private String[] convertToArray(String id, String label, String amount) {
        return new String[]{id, label, amount};
    }

    /**
     * Sets nameMonth from the 1-based month when it lies in 1..12; otherwise nameMonth keeps its
     * previous value.
     */
    private void updateNameMonth() {
        List<String> list = func.getListFromResource(R.array.months);

        try {
            if (month - 1 >= 0 && month - 1 <= 11) {
                nameMonth = list.get(month - 1);
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            month = 1;
            nameMonth = list.get(month - 1);
        }
    }

    /**
     * Turns all selectors and both buttons on or off together; prepareViews disables them while a
     * report runs and updateViews enables them again.
     */
    private void setEnableControls(boolean enabled) {
        if (spinnerType != null) {
            spinnerType.setEnabled(enabled);
        }

        if (spinnerPeriod != null) {
            spinnerPeriod.setEnabled(enabled);
        }

        if (spinnerLeft != null) {
            spinnerLeft.setEnabled(enabled);
        }

        if (spinnerRight != null) {
            spinnerRight.setEnabled(enabled);
        }

        buttonExport.setEnabled(enabled);
        buttonGraph.setEnabled(enabled);
    }
}
