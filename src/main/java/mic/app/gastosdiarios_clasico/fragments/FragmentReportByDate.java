/*
 * Builds income and expense reports over the movements table, grouped by one day, a custom date
 * range, the days of a month, weeks, fortnights, months or years. Each report is shown either as a
 * single-sign list or as an income-and-expense list. Every change of type, period, month, year or
 * date starts an asyncUpdate. On the UI thread it clears the lists and totals and lays out the
 * selectors; in the background createReport runs the builder for the period, which fills
 * listSimple or listDouble and the running totals; back on the UI thread, if the fragment is still
 * attached, the adapter, the static graph lists and the export rows are filled. Selections are
 * restored from SharedPreferences on creation and written back after each build, and tapping a row
 * opens the movements behind it.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelReportDouble;
import mic.app.gastosdiarios_clasico.models.ModelReportSimple;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Report state lives in fields that both the UI-thread callbacks and the background build read and
 * write: the selections (type, period, month, year and the dates), the result lists, the running
 * totals, and the export and graph lists derived from them.
 */
public class FragmentReportByDate extends Fragment {

    // Report type
    private static final int DOUBLE_REPORT = 0;
    /**
     * Type values double as positions in the reports_01 list: getListTypes stores the tapped
     * position straight into type, and spinnerType shows listTypes.get(type).
     */
    private static final int INCOME_SIMPLE = 1;
    private static final int EXPENSE_SIMPLE = 2;

    // Periods
    private static final int REPORT_BY_DAY = 0;
    /**
     * Period values are positions in the reports_02 list in the same way, and createReport,
     * prepareViews and dialogDetail switch on them. dialogDate also takes REPORT_BY_PERIOD and
     * REPORT_BY_PERIOD + 1 to mean the start and the end of the custom range.
     */
    private static final int REPORT_BY_PERIOD = 1;
    private static final int REPORT_DAILY = 2;
    private static final int REPORT_WEEKLY = 3;
    private static final int REPORT_BIWEEKLY = 4;
    private static final int REPORT_MONTHLY = 5;
    private static final int REPORT_ANNUALLY = 6;

    // Text size
    private static final int TEXT_SMALL = 0;

    private static final String TAG = "REPORT_BY_DATE";
    /**
     * Compared with the account_selection preference; for any other value, updateBalance converts
     * amounts whose currency differs from appIsoCode.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;

    // Views
    private ListView listReport;
    private Button spinnerType, spinnerPeriod, spinnerLeft, spinnerRight, buttonGraph, buttonExport;
    private TextView textIncome, textExpense, textBalance, textCurrencyUsed;

    /**
     * month is 1-based (1 to 12) and pairs with nameMonth; year is the number placed in the year,
     * month, week and fortnight conditions.
     */
    private int month, year;
    private int type = 0;
    /**
     * Last date handled by dialogDate, in the dd/MM/yyyy text form that its substring calls parse.
     */
    public String realDate;
    /**
     * Set when a movement is tapped in the detail dialog, so that closing the dialog reruns the
     * report.
     */
    private boolean isEdited;
    /**
     * Guards createReport, so a second asyncUpdate started while a build is running skips the
     * build; reset in onReportFinished.
     */
    private boolean isWorking = false;
    private CustomDialog dialog;
    /**
     * Rows of the single-sign reports and of the by-day list. They are filled by the builders and
     * read by updateListReportSimple and dialogDetail, where the list position is the clicked row.
     */
    private List<ModelReportSimple> listSimple = new ArrayList<>();
    /**
     * Rows of the income-and-expense reports; cleared, filled and read in the same way as
     * listSimple.
     */
    private List<ModelReportDouble> listDouble = new ArrayList<>();
    private Currency currency;
    private Function func;
    /**
     * Running totals, added through sum or updateBalance during a build, reset to 0 in
     * clearVariables, and shown in updateControls.
     */
    private double totalIncome = 0;
    private double totalExpense = 0;
    /**
     * Rows for the export button: one String[] per report row holding position, concept, formatted
     * income, formatted expense and note.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<String> listTypes = new ArrayList<>();
    private List<String> listPeriods = new ArrayList<>();
    /**
     * dateReport is the by-day date in dd/MM/yyyy; sheetName names the export sheet and prefixes
     * titleGraph.
     */
    private String dateReport, sheetName;
    /**
     * ISO code from database.getISOCode(); updateBalance compares each movement's code against it.
     */
    private String appIsoCode;
    private int period = 0;
    private LinearLayout layoutProgress;
    private List<ModelExport> listExport = new ArrayList<>();

    /**
     * Start and end of the custom range in dd/MM/yyyy; dialogDate changes them, but they only
     * reach a report when the range dialog's OK starts a build.
     */
    public String datePeriod1, datePeriod2, nameMonth;
    /**
     * Cursor of the most recent getCursor call made by a builder; read by the column getters and
     * closed in onDestroy.
     */
    private Cursor cursor;

    /**
     * Static, so these lists outlive this instance and are shared by every instance; filled in
     * updateListReport* and exposed through the static getters at the end of the class.
     */
    private static List<String> listLabels = new ArrayList<>();
    private static List<Double> listIncomes = new ArrayList<>();
    private static List<Double> listExpenses = new ArrayList<>();

    /**
     * Title written to the report_title_graph preference when the graph button is pressed; each
     * period's builder sets it.
     */
    private String titleGraph;
    private Database database;
    private Activity activity;
    private Context context;
    private SharedPreferences preferences;

    /**
     * Keeps the context and the hosting activity for the helpers that onCreateView creates; both
     * must be set before any view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    /**
     * After the normal detach, clears the Fragment field named D by reflection. A missing or
     * inaccessible field is rethrown as a RuntimeException, so detaching fails at once instead of
     * going on silently.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a SetAnalytics with the simple class name on every resume; the object is not kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    /**
     * Closes the last report cursor; the detail dialog closes its own cursor through its close
     * button.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cursor!=null) {
            cursor.close();
        }
    }

    /**
     * Creates the helpers, restores the last selections, styles the views, wires the listeners and
     * starts the first build. The order matters: func and preferences must exist before the
     * selections are read, and month must be restored before updateNameMonth gives prepareViews
     * the name to show.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        currency = new Currency(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        appIsoCode = database.getISOCode();

        // Get SharedPreferences
        type = preferences.getInt("report_date_type", DOUBLE_REPORT);
        // Defaults apply when nothing was saved: double report, monthly period, today for both the
        // day and the range, and the month and year of dateReport.
        period = preferences.getInt("report_date_period", REPORT_MONTHLY);
        dateReport = preferences.getString("report_date_date", func.getDate());
        month = preferences.getInt("report_date_month_number", func.getMonthNumber(dateReport));
        year = preferences.getInt("report_date_year_number", func.getYearNumber(dateReport));
        datePeriod1 = preferences.getString("report_date_period_1", func.getDate());
        datePeriod2 = preferences.getString("report_date_period_2", func.getDate());

        // Turns the restored month number into its name, which prepareViews shows for the daily
        // period.
        updateNameMonth();

        Theme theme = new Theme(context, view);
        TextView textAccountName = theme.setTextView(R.id.textAccountName);
        textAccountName.setText(func.getSelectedAccounts(database));
        layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);


        // Positions in these lists match the type and period constants, so get(type) and
        // get(period) return the labels to show.
        listTypes = func.getListFromResource(R.array.reports_01);
        listPeriods = func.getListFromResource(R.array.reports_02);
        LinearLayout layoutToolBar = (LinearLayout) view.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());
        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        spinnerRight = theme.setSpinner(R.id.spinnerRight);
        listReport = theme.setListView(R.id.listReport);
        textIncome = theme.setTotalText(R.id.textIncome);
        textExpense = theme.setTotalText(R.id.textExpense);
        textBalance = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        buttonGraph = theme.setButton(R.id.buttonGraph);
        buttonExport = theme.setButton(R.id.buttonExport);

        // Tablets get the small drawables and other screens the extra-small ones, each placed to
        // the right of its total.
        if(func.isTablet()) {
            updateDrawable(textIncome, R.drawable.small_income);
            updateDrawable(textExpense, R.drawable.small_expense);
            updateDrawable(textBalance, R.drawable.small_result);
        } else {
            updateDrawable(textIncome, R.drawable.xsmall_income);
            updateDrawable(textExpense, R.drawable.xsmall_expense);
            updateDrawable(textBalance, R.drawable.xsmall_result);
        }

        spinnerType.setText(listTypes.get(type));
        spinnerPeriod.setText(listPeriods.get(period));
        // Export stays hidden unless func.isScreenPRO() is true; INVISIBLE keeps its slot in the
        // layout.
        if(!func.isScreenPRO()) {
            buttonExport.setVisibility(View.INVISIBLE);
        }

        // A row tap opens the movements behind that row; dialogDetail ignores taps for the by-day
        // period.
        listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogDetail(position);
            }
        });

        spinnerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListTypes();
            }
        });
        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListPeriods();
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The graph screen gets its title and report kind through preferences; its bars
                // come from the static label, income and expense lists that the last updateViews
                // filled.
                preferences.edit().putString("report_title_graph", titleGraph).apply();
                preferences.edit().putString("report_type_graph", "reports_by_date").apply();
                startActivity(new Intent(context, ActivityGraph.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports the rows of the last build: listCSV holds the formatted text and
                // listExport the raw numbers.
                FileShare fileShare = new FileShare(context, activity);
                fileShare.setFileExcelFromReportByDate(sheetName, period, listCSV, listExport);
            }
        });

        // First build, using the restored selections.
        new asyncUpdate().execute();
        return view;
    }

    /**
     * Checked before views are touched after the background build, since the fragment may have
     * been removed or its view destroyed while the task ran.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    /**
     * Runs on the UI thread before each build. It shows the progress layout, clears the results
     * and totals, sets the selector buttons for the current period, and disables every control
     * until updateViews enables them again. Listeners are reassigned each time so that the
     * right-hand button opens the picker that fits the period.
     */
    private void prepareViews() {
        layoutProgress.setVisibility(View.VISIBLE);
        listReport.setVisibility(View.GONE);
        clearVariables();

        switch (period) {
            case REPORT_BY_DAY:
                // A single date picker; the left selector is hidden but keeps its space.
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(func.getDateToDisplay(dateReport));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDate(spinnerRight, REPORT_BY_DAY);
                    }
                });
                break;
            case REPORT_BY_PERIOD:
                // GONE frees the left slot for the longer start-to-end text.
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to)
                        + " " + func.getDateToDisplay(datePeriod2));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPeriod();
                    }
                });
                break;
            case REPORT_DAILY:
                // Month on the left and year on the right, each opening its own list.
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListMonths(spinnerLeft);
                    }
                });
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(spinnerRight);
                    }
                });
                break;

            case REPORT_WEEKLY:
                // Weekly, biweekly and monthly reports only need a year.
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(String.valueOf(year));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(spinnerRight);
                    }
                });
                break;

            case REPORT_BIWEEKLY:
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(String.valueOf(year));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(spinnerRight);
                    }
                });
                break;

            case REPORT_MONTHLY:
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(String.valueOf(year));
                spinnerRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(spinnerRight);
                    }
                });
                break;

            case REPORT_ANNUALLY:
                // The annual report covers every year, so no selector is shown.
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.GONE);
                break;
        }
        setEnableControls(false);
    }

    /**
     * Runs in the background. It dispatches to the builder for the current period, which fills
     * listSimple or listDouble and the totals, then saves the selections. An unknown period builds
     * nothing but still saves.
     */
    private void createReport() {
        switch (period) {
            case REPORT_BY_DAY: setReportByDay(); break;
            case REPORT_BY_PERIOD: setReportByPeriod(); break;
            case REPORT_DAILY: setDailyReport(); break;
            case REPORT_WEEKLY: setWeeklyReport(); break;
            case REPORT_BIWEEKLY: setBiweeklyReport(); break;
            case REPORT_MONTHLY: setMonthlyReport(); break;
            case REPORT_ANNUALLY: setAnnuallyReport(); break;
        }
        saveChanges();
    }

    /**
     * Runs on the UI thread after a build. By-day rows are single movements, so their totals come
     * from updateBalance here, while the other builders have already added theirs. The by-day
     * period uses the simple adapter whatever the type.
     */
    private void updateViews() {
        setEnableControls(true);
        if(period == REPORT_BY_DAY) {
            updateBalance();
            updateListReportSimple();
        } else if(type == DOUBLE_REPORT) {
            updateListReportDouble();
        } else {
            updateListReportSimple();
        }
    }

    // Report by Day
    private void setReportByDay() {
        // Lists each movement of dateReport, filtered by sign for the simple types, as one row
        // carrying its category, note, account and that account's ISO code. No totals are added
        // here; updateBalance does that later.
        sheetName = func.getstr(R.string.report_title_per_day);
        titleGraph = sheetName + " - " + func.getDateToDisplay(dateReport);
        switch (type) {
            case DOUBLE_REPORT:
                cursor = getCursor("AND date='" + dateReport + "'", "date_idx");
                break;
            case INCOME_SIMPLE:
                cursor = getCursor("AND date='" + dateReport +"' AND sign='+'", "date_idx");
                break;
            case EXPENSE_SIMPLE:
                cursor = getCursor("AND date='" + dateReport +"' AND sign='-'", "date_idx");
                break;
        }
        try {
            // If cursor is null, the NullPointerException is caught and logged and the list stays
            // empty.
            if (cursor.moveToFirst()) {
                do {
                    double amount = getDouble("amount");
                    String category = getString("category");
                    String sign = getString("sign");
                    String note = getString("detail");
                    String account = getString("account");
                    String isoCode = database.getISOCodeFromAccount(account);
                    Log.i(TAG, category + ", " + amount + " " + sign);
                    listSimple.add(new ModelReportSimple(category, "", dateReport,
                            sign, amount, note, account, isoCode));
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Sums the by-day rows into the totals. When more than one account is selected, an amount
     * whose currency differs from appIsoCode is first multiplied by its account's rate, so 100 at
     * rate 0.5 adds 50. Same-currency amounts, and every amount under a one-account selection, are
     * added unchanged.
     */
    private void updateBalance() {
        int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        for(int i = 0; i < listSimple.size(); i++) {
            ModelReportSimple model = listSimple.get(i);
            String sign = model.getSign();
            String account = model.getAccount();
            double amount = model.getAmount();
            if(selection != SELECTION_ONE_ACCOUNT) {
                double rate = database.getRateFromAccount(account);
                if(!appIsoCode.equals(model.getIsoCode())) {
                    if(sign.equals("+")) {
                        totalIncome += amount * rate;
                    } else {
                        totalExpense += amount * rate;
                    }
                } else {
                    sum(sign, amount);
                }
            } else {
                sum(sign, amount);
            }
        }
    }

    // Report by Period
    private void setReportByPeriod() {
        // The bounds are widened to whole days, 00:00:00 for the start and 23:59:59 for the end,
        // so BETWEEN on date_idx includes the movements of the last day.
        String date1 = func.getDateIdx(datePeriod1, "00:00:00");
        String date2 = func.getDateIdx(datePeriod2, "23:59:59");
        sheetName = func.getstr(R.string.report_title_by_period);
        titleGraph = sheetName + " - " + func.getDateToDisplay(datePeriod1) + " "
                + func.getstr(R.string.to) + " " + func.getDateToDisplay(datePeriod2);

        // The range reuses the daily builders, which gives one row per date inside the range.
        switch (type) {
            case DOUBLE_REPORT:
                cursor = getCursor("AND date_idx BETWEEN '" + date1 + "' AND '" + date2 +"'",
                        "date_idx");
                setDailyReportDouble();
                break;
            case INCOME_SIMPLE:
                cursor = getCursor("AND date_idx BETWEEN '" + date1 + "' AND '" + date2 +"' AND sign='+'",
                        "date_idx");
                setDailyReportSimple();
                break;
            case EXPENSE_SIMPLE:
                cursor = getCursor("AND date_idx BETWEEN '" + date1 + "' AND '" + date2 +"' AND sign='-'",
                        "date_idx");
                setDailyReportSimple();
                break;
        }
    }

    // Daily Report
    private void setDailyReport() {
        // Daily rows for one month of one year, matched on the month and year columns.
        sheetName = func.getstr(R.string.report_title_daily);
        titleGraph = sheetName + " - " + nameMonth + " " + year;

        if(type == DOUBLE_REPORT) {
            cursor = getCursor("AND year='" + year + "' AND month='" + month + "'", "date_idx, sign");
            setDailyReportDouble();
        } else {
            cursor = getCursor("AND year='" + year + "' AND month='" + month + "' AND sign='"
                    + getSign() + "'", "date_idx");
            setDailyReportSimple();
        }
    }

    /**
     * First pass: collects one row per distinct date from the cursor with amount 0. searchSimple
     * compares each row's getIndex() with the display date, so a date already seen is skipped. An
     * empty cursor leaves the list empty.
     */
    private void setDailyReportSimple() {
        if (cursor.moveToFirst()) {
            do {
                String date = getString("date");
                String dateWithLongName = func.getDateToDisplay(date);
                String sign = getString("sign");
                int i = searchSimple(dateWithLongName);
                if (i == -1) {
                    String realDate = func.getDateToDisplay(date);
                    String dayName = func.getDayStr(date);
                    listSimple.add(new ModelReportSimple(realDate, dayName, date, sign, 0.0));
                }
            } while (cursor.moveToNext());
        }
        // Second pass: fills each row with getSum for its sign and date, and adds that sum to the
        // totals.
        if (!listSimple.isEmpty()) {
            for(int i = 0; i < listSimple.size(); i++) {
                ModelReportSimple model = listSimple.get(i);
                double sum = getSum(model.getSign(),
                        "date='" + model.getDate() + "'");

                model.setAmount(sum);
                listSimple.set(i, model);
                sum(model.getSign(), sum);
            }
        }
    }

    /**
     * Same two passes as setDailyReportSimple, keyed on func.getCompleteDate(date), with an income
     * sum and an expense sum per date.
     */
    private void setDailyReportDouble() {
        if(cursor.moveToFirst()) {
            do {
                String date = getString("date");
                String dateWithLongName = func.getCompleteDate(date);
                int i = searchDouble(dateWithLongName);
                if(i == -1) {
                    String dayName = func.getDayStr(date);
                    listDouble.add(new ModelReportDouble(dateWithLongName, dayName, date, 0d, 0d));
                }
            } while (cursor.moveToNext());
        }

        if (!listDouble.isEmpty()) {
            for(int i = 0; i < listDouble.size(); i++) {
                ModelReportDouble model = listDouble.get(i);
                double income = getSum("+", "date='" + model.getDate() + "'");
                double expense = getSum("-", "date='" + model.getDate() + "'");

                model.setIncome(income);
                model.setExpense(expense);
                listDouble.set(i, model);
                sum("+", income);
                sum("-", expense);
            }
        }
    }

    // Weekly Report
    private void setWeeklyReport() {
        // One row per week of the year that has movements.
        sheetName = func.getstr(R.string.report_title_weekly);
        titleGraph = sheetName + " - " + year;

        if(type == DOUBLE_REPORT) {
            setWeeklyReportDouble();
        } else {
            setWeeklyReportSimple();
        }
    }

    private void setWeeklyReportSimple() {
        List<String> weeks = func.getWeeks(year);
        cursor = getCursor("AND year='" + year + "' AND sign='" + getSign() + "'", "date_idx");

        if(cursor.moveToFirst()) {
            do {
                // The week column is 1-based. Subtracting 1 indexes the names from
                // func.getWeeks(year), and rows whose week falls outside that list are skipped.
                int week = getInteger("week") - 1;
                if (week >= 0 && week < weeks.size()) {
                    String name = weeks.get(week);
                    // Searching on the week name means each week is summed once, at its first
                    // movement; later movements of the same week only advance the cursor.
                    int i = searchSimple(name);
                    if (i == -1) {
                        String weekNumber = getString("week");
                        // Padded to two digits so the string sort in orderListSimpleByDate puts
                        // week 9 ('09') before week 10.
                        String weekIndex = func.doubleDigit(getInteger("week"));
                        String sign = getString("sign");
                        double amount = getSum(sign, "week='" + weekNumber +
                                "' AND year='" + year + "'");
                        listSimple.add(new ModelReportSimple(name, weekNumber, weekIndex, sign, amount));
                        sum(sign, amount);
                    }
                }
            } while (cursor.moveToNext());
        }

        // The cursor was ordered by date_idx; the final sort on the padded index gives week order.
        orderListSimpleByDate();
    }

    private void setWeeklyReportDouble() {
        // Same as setWeeklyReportSimple but over both signs, with an income sum and an expense sum
        // per week.
        List<String> weeks = func.getWeeks(year);
        cursor = getCursor("AND year='" + year + "'", "date_idx, sign");

        if(cursor.moveToFirst()) {
            do {
                int week = getInteger("week") - 1;
                if(week >= 0 && week < weeks.size()) {
                    String name = weeks.get(week);
                    int i = searchDouble(name);
                    if (i == -1) {
                        String weekNumber = getString("week");
                        String weekIndex = func.doubleDigit(getInteger("week"));
                        double income = getSum("+", "week='" + weekNumber +
                                "' AND year='" + year + "'");
                        double expense = getSum("-", "week='" + weekNumber +
                                "' AND year='" + year + "'");
                        listDouble.add(new ModelReportDouble(name, weekNumber, weekIndex, income, expense));
                        sum("+", income);
                        sum("-", expense);
                    }
                }
            } while (cursor.moveToNext());
        }

        orderListDoubleByDate();
    }

    // Biweekly Report
    private void setBiweeklyReport() {
        // Two rows for each month that database.getMonths(year) returns: the first half and the
        // second half of the month.
        sheetName = func.getstr(R.string.report_title_biweekly);
        titleGraph = sheetName + " - " + year;

        if(type == DOUBLE_REPORT) {
            setBiweeklyReportDouble();
        } else {
            setBiweeklyReportSimple();
        }
    }

    private void setBiweeklyReportSimple() {
        String date1, date2;
        // Month num maps to fortnight num*2-1 for days 1 to 15 and to fortnight num*2 for day 16
        // to the last day of the month, so March (3) gives fortnights 5 and 6.
        String sign = getSign();
        ArrayList<Integer> months = database.getMonths(year);
        for(int i = 0; i < months.size(); i++) {
            int num = months.get(i);
            int fortnightNumber = num * 2;
            String nameMonth = getMonthName(num);

            // Dates range
            date1 = "01/" + func.doubleDigit(num) + "/" + year;
            // Dates are in dd/MM/yyyy. date2 gives the last day of the month for the label, and
            // both dates give the fortnight index used for sorting.
            date2 = "16/" + func.doubleDigit(num) + "/" + year;
            String endMonth = String.valueOf(func.getLastDayOfMonth(date2));
            String extraName = " (16-" + endMonth + ")";

            double amount1 = getSum(sign, "year='" + year + "' AND fortnight='" + (fortnightNumber - 1) + "'");
            double amount2 = getSum(sign, "year='" + year + "' AND fortnight='" + fortnightNumber + "'");

            String fortnightIndex1 = func.doubleDigit(func.getBiweekNumber(date1));
            String fortnightIndex2 = func.doubleDigit(func.getBiweekNumber(date2));

            listSimple.add(new ModelReportSimple(nameMonth + " (1-15)",
                    cutMonth(nameMonth) + " (1-15)", fortnightIndex1, sign, amount1));
            listSimple.add(new ModelReportSimple(nameMonth + extraName,
                    cutMonth(nameMonth) + extraName, fortnightIndex2, sign, amount2));

            sum(sign, amount1);
            sum(sign, amount2);
        }

        // Walking backwards keeps the unchecked indexes valid while zero-amount halves are
        // removed.
        for(int i = listSimple.size(); i > 0; i--) {
            if(listSimple.get(i - 1).getAmount() == 0) {
                listSimple.remove(i - 1);
            }
        }

        // The sort on the two-digit index must run before deleteZeroFromDateSimple strips the
        // padding; stripping first would put '10' before '5'.
        orderListSimpleByDate();
        deleteZeroFromDateSimple();
    }

    /**
     * Same halves as the simple version, but with both signs; a half is dropped only when its
     * income and its expense are both 0.
     */
    private void setBiweeklyReportDouble() {
        String date1, date2;
        ArrayList<Integer> months = database.getMonths(year);
        for(int i = 0; i < months.size(); i++) {
            int num = months.get(i);
            int fortnightNumber = num * 2;
            String nameMonth = getMonthName(num);

            // Dates range
            date1 = "01/" + func.doubleDigit(num) + "/" + year;
            date2 = "16/" + func.doubleDigit(num) + "/" + year;
            String endMonth = String.valueOf(func.getLastDayOfMonth(date2));
            String extraName = " (16-" + endMonth + ")";

            double income1 = getSum("+", "year='" + year + "' AND fortnight='" + (fortnightNumber - 1) + "'");
            double income2 = getSum("+", "year='" + year + "' AND fortnight='" + (fortnightNumber) + "'");
            double expense1 = getSum("-", "year='" + year + "' AND fortnight='" + (fortnightNumber - 1) + "'");
            double expense2 = getSum("-", "year='" + year + "' AND fortnight='" + fortnightNumber + "'");

            String fortnightIndex1 = func.doubleDigit(func.getBiweekNumber(date1));
            String fortnightIndex2 = func.doubleDigit(func.getBiweekNumber(date2));

            listDouble.add(new ModelReportDouble(nameMonth + " (1-15)", cutMonth(nameMonth) + " (1-15)",
                    fortnightIndex1, income1, expense1));
            listDouble.add(new ModelReportDouble(nameMonth + extraName, cutMonth(nameMonth) + extraName,
                    fortnightIndex2, income2, expense2));

            sum("+", income1);
            sum("+", income2);
            sum("-", expense1);
            sum("-", expense2);
        }

        for(int i = listDouble.size(); i > 0; i--) {
            ModelReportDouble item = listDouble.get(i - 1);
            if(item.getIncome() == 0 && item.getExpense() == 0) {
                listDouble.remove(i - 1);
            }
        }

        orderListDoubleByDate();
        deleteZeroFromDateDouble();
    }

    // Monthly Report
    private void setMonthlyReport() {
        // Monthly rows for the selected year.
        sheetName = func.getstr(R.string.report_title_monthly);
        titleGraph = sheetName + " - " + year;
        if(type == DOUBLE_REPORT) {
            setMonthlyReportDouble();
        } else {
            setMonthlyReportSimple();
        }
    }

    /**
     * One row per month from database.getMonths(year), holding that month's sum for the sign.
     * Unlike the biweekly report, months with a zero sum stay in the list.
     */
    private void setMonthlyReportSimple() {
        String sign = getSign();
        // This call also records cursor_where and cursor_order in preferences; the rows come from
        // the months list, not from this cursor.
        cursor = getCursor("AND year='" + year + "' AND sign='" + sign + "'", "month");
        ArrayList<Integer> months = database.getMonths(year);
        for(int i = 0; i < months.size(); i++) {
            int num = months.get(i);
            String nameMonth = getMonthName(num);
            double amount = getSum(sign, "year='" + year + "' AND month='" + num + "'");
            // The date is the two-digit month, sorted and then stripped to the plain month number
            // that dialogDetail puts into its month condition.
            listSimple.add(new ModelReportSimple(nameMonth, nameMonth, func.doubleDigit(num), sign, amount));
            sum(sign, amount);
        }

        orderListSimpleByDate();
        deleteZeroFromDateSimple();
    }

    /**
     * Same as setMonthlyReportSimple, with an income and an expense per month.
     */
    private void setMonthlyReportDouble() {
        cursor = getCursor("AND year='" + year + "'", "month, sign");
        ArrayList<Integer> months = database.getMonths(year);
        for(int i = 0; i < months.size(); i++) {
            int num = months.get(i);
            String nameMonth = getMonthName(num);
            double income = getSum("+", "year='" + year + "' AND month='" + num + "'");
            double expense = getSum("-", "year='" + year + "' AND month='" + num + "'");
            listDouble.add(new ModelReportDouble(nameMonth, nameMonth, func.doubleDigit(num),
                    income, expense));
            sum("+", income);
            sum("-", expense);
        }

        orderListDoubleByDate();
        deleteZeroFromDateDouble();
    }

    // Annually Report
    private void setAnnuallyReport() {
        // The yearly title has no suffix, since the report spans every year.
        sheetName = titleGraph = func.getstr(R.string.report_title_yearly);
        if(type == DOUBLE_REPORT) {
            setAnnuallyReportDouble();
        } else {
            setAnnuallyReportSimple();
        }
    }

    /**
     * Years arrive in ascending order, so no sort is needed. Every year's amount is added to the
     * total, but only years with a positive amount become rows.
     */
    private void setAnnuallyReportSimple() {
        ArrayList<String> years = database.getYears("ASC");
        for(int i = 0; i < years.size(); i++) {
            String strYear = years.get(i);
            double amount = getSum(getSign(), "year='" + strYear + "'");
            sum(getSign(), amount);
            if(amount > 0) {
                listSimple.add(new ModelReportSimple(years.get(i), years.get(i), strYear, getSign(), amount));
            }
        }
    }

    /**
     * A year is listed when its income or its expense is positive; both amounts still go into the
     * totals.
     */
    private void setAnnuallyReportDouble() {
        ArrayList<String> years = database.getYears("ASC");
        for(int i = 0; i < years.size(); i++) {
            String strYear = years.get(i);
            double incomes = getSum("+", "year='" + strYear + "'");
            double expenses = getSum("-", "year='" + strYear + "'");
            sum("+", incomes);
            sum("-", expenses);
            if(incomes > 0 || expenses > 0) {
                listDouble.add(new ModelReportDouble(years.get(i), years.get(i), strYear, incomes, expenses));
            }
        }
    }

    // Search
    private int searchSimple(String date) {
        // Linear scan that returns the first position whose getIndex() equals the key, or -1; the
        // builders use -1 to decide whether to add a new row.
        for(int i = 0; i < listSimple.size(); i ++) {
            if (listSimple.get(i).getIndex().equals(date)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan, over listDouble.
     */
    private int searchDouble(String date) {
        for(int i = 0; i < listDouble.size(); i ++) {
            if (listDouble.get(i).getIndex().equals(date)) {
                return i;
            }
        }
        return -1;
    }

    private String getSign() {
        // Every type but INCOME_SIMPLE, EXPENSE_SIMPLE included, maps to the expense sign.
        return (type == INCOME_SIMPLE) ? "+" : "-";
    }

    // Dialogs
    private void getListTypes() {
        // Shows listTypes with the current type marked; picking a position stores it in type and
        // starts a new build.
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        func.createListToChoose(listDialog, listTypes.get(type), listTypes)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinnerType.setText(listTypes.get(position));
                type = position;
                listDialog.dismiss();
                new asyncUpdate().execute(); // general update
            }
        });
    }

    /**
     * Same for periods; the new build's prepareViews then rearranges the selectors for the chosen
     * period.
     */
    private void getListPeriods() {
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        func.createListToChoose(listDialog, listPeriods.get(period), listPeriods)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinnerPeriod.setText(listPeriods.get(position));
                period = position;
                listDialog.dismiss();
                new asyncUpdate().execute(); // general update
            }
        });
    }

    /**
     * List positions are 0-based and months 1-based, so position 0 sets month 1; nameMonth and the
     * button text follow the pick.
     */
    public void getListMonths(final Button button) {
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> months = func.getListFromResource(R.array.months);
        func.createListToChoose(listDialog, button.getText().toString(), months)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                month = position + 1;
                nameMonth = months.get(position);
                button.setText(nameMonth);
                listDialog.dismiss();
                new asyncUpdate().execute(); // general update
            }
        });
    }

    /**
     * Years are listed newest first; the picked text is parsed into year and a new build starts.
     */
    private void getListYears(final Button button) {
        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> years = database.getYears("DESC");
        func.createListToChoose(listDialog, button.getText().toString(), years)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String aux = years.get(position);
                button.setText(aux);
                year = func.strToInt(aux);
                new asyncUpdate().execute(); // general update
                listDialog.dismiss();
            }
        });
    }

    /**
     * By-day rows are movements themselves, so there is nothing deeper to show.
     */
    private void dialogDetail(int position) {
        if(period == REPORT_BY_DAY) {
            return;
        }
        String date = "", label = "",
                whereDate = "";
        String sign = "";
        Double amount = 0.0;
        // The double type shows both signs, with income minus expense as the total; the simple
        // types also filter on the row's sign.
        if(type == DOUBLE_REPORT) {
            ModelReportDouble model = listDouble.get(position);
            date = model.getDate();
            label = model.getLabel();

            amount = model.getIncome() - model.getExpense();

        } else {
            ModelReportSimple model = listSimple.get(position);
            date = model.getDate();
            label = model.getLabel();
            sign = "AND sign='" + model.getSign() + "'";
            amount = model.getAmount();
        }

        // Each period filters on the row's own value: the date for range and daily rows, the
        // fortnight, month or year number for grouped rows, and the row label for weeks. Week,
        // fortnight and month conditions also add the selected year.
        switch (period) {
            case REPORT_BY_PERIOD: whereDate = "AND date='" + date + "'"; break;
            case REPORT_DAILY: whereDate = "AND date='" + date + "'"; break;
            case REPORT_WEEKLY: whereDate = "AND week='" + label +
                    "' AND year='" + year + "'"; break;
            case REPORT_BIWEEKLY: whereDate = "AND fortnight='" + date +
                    "' AND year='" + year + "'"; break;
            case REPORT_MONTHLY: whereDate = "AND month='" + date +
                    "' AND year='" + year + "'"; break;
            case REPORT_ANNUALLY: whereDate = "AND year='" + date + "'"; break;
        }
        // Reset so that only edits made in this dialog trigger a rebuild.
        isEdited = false;
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail, true);
        final ListView listDetail = this.dialog.setListViewDialog(R.id.listDetail);
        final TextView textTotal = this.dialog.setTotalText(R.id.textTotal);
        final Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
        final Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

        textTotal.setText(currency.format(amount));

        final TextView textCurrency = this.dialog.setTextDialog(R.id.textCurrencyUsed);
        // The currency label is shown only when currency.isCurrencyHidden() is true.
        if(currency.isCurrencyHidden()) {
            textCurrency.setText(func.getstr(R.string.currency_used) + " " + currency.getIsoCode());
            textCurrency.setVisibility(View.VISIBLE);
        } else {
            textCurrency.setVisibility(View.GONE);
        }

        // This cursor belongs to the dialog: the export button reads it and the close button
        // closes it.
        final Cursor cursor = getCursor(whereDate + " " + sign, "date_idx, sign");
        // EditRecords sums this row's movements again after an edit or a delete.
        preferences.edit().putString("sum_where", (whereDate + " " + sign).substring(4) + " "
                + func.getSqlTransfer("transfers_reports_by_date")).apply();
        // The adapter gets the dialog's cursor so that EditRecords can act on the tapped row's id.
        final AdapterList adapter = new AdapterList(context, cursor, database, func, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapter);
        listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditRecords records = new EditRecords(activity, context, view, adapter, id);
                // The total's sign hint is '*' for the double type; otherwise it is '+' or '-'
                // from getSign.
                records.setTextTotal(textTotal, type == DOUBLE_REPORT ? "*" : getSign());
                records.showMenuActions();
                isEdited = true;
            }
        });

        // With no movements there is nothing to export.
        if(cursor.getCount() == 0) {
            buttonExport.setVisibility(View.INVISIBLE);
        }

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileShare fileShare = new FileShare(context, activity);
                fileShare.setFileExcelFromMovementList(cursor);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds only after an edit, so the rows and totals reflect it.
                if(isEdited) {
                    new asyncUpdate().execute(); // general update
                }
                cursor.close();
                dialog.dismiss();
            }
        });
    }

    /**
     * Edits the range start and end through dialogDate with selectors 1 and 2. Those calls update
     * datePeriod1 and datePeriod2 at once, and OK starts the build. Cancel closes without a build,
     * but dates already picked remain in the fields.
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
            public void onClick(View v) {
                dialogDate(spinnerDate1, REPORT_BY_PERIOD);
            }
        });

        spinnerDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate(spinnerDate2, REPORT_BY_PERIOD + 1);
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new asyncUpdate().execute(); //general update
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
     * Opens a date picker preset to the date chosen by dateNumber: REPORT_BY_PERIOD for the range
     * start, REPORT_BY_PERIOD + 1 for the range end, and any other value for dateReport.
     */
    private void dialogDate(final TextView spinner, final int dateNumber) {
        final Dialog datePickerDialog = dialog.buildDialog(R.layout.dialog_date, true);
        final DatePicker datePicker = (DatePicker) datePickerDialog.findViewById(R.id.datePicker);
        final Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        if(dateNumber == REPORT_BY_PERIOD) {
            realDate = datePeriod1;
        } else if(dateNumber == REPORT_BY_PERIOD + 1) {
            realDate = datePeriod2;
        } else {
            realDate = dateReport;
        }

        // Parses dd/MM/yyyy by position; DatePicker months are 0-based, so '03' becomes 2.
        int year = func.strToInt(realDate.substring(6,10));
        int month = func.strToInt(realDate.substring(3, 5)) - 1;
        int day = func.strToInt(realDate.substring(0,2));
        datePicker.updateDate(year, month, day);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts back to 1-based: picker month 2 becomes '03' after doubleDigit.
                int year = datePicker.getYear();
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                realDate = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" +
                        String.valueOf(year);
                spinner.setText(func.getDateToDisplay(realDate));
                // Range dates wait for the range dialog's OK; only the single-day date starts a
                // build at once.
                if(dateNumber == REPORT_BY_PERIOD) {
                    datePeriod1 = realDate;
                } else if(dateNumber == REPORT_BY_PERIOD + 1) {
                    datePeriod2 = realDate;
                } else {
                    dateReport = realDate;
                    new asyncUpdate().execute(); //general update
                }
                datePickerDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
    }

    // Getters
    private String getString(String column) {
        // Reads a column of the cursor field through the database helper; the caller must have
        // moved the cursor onto a row.
        return database.getString(cursor, column);
    }

    private int getInteger(String column) {
        return database.getInteger(cursor, column);
    }

    private double getDouble(String column) {
        return database.getDouble(cursor, column);
    }

    /**
     * Every builder query goes through here. It joins the accounts filter from
     * database.getSqlAccounts(), the caller's conditions (which start with AND) and the transfer
     * clause from func.getSqlTransfer. The final where and order are also stored in cursor_where
     * and cursor_order.
     */
    private Cursor getCursor(String where, String order) {
        String sqlTransfer = func.getSqlTransfer("transfers_reports_by_date");
        String sqlWhere = database.getSqlAccounts() + " " + where + " " + sqlTransfer;
        preferences.edit().putString("cursor_where", sqlWhere).apply();
        preferences.edit().putString("cursor_order", order).apply();

        return database.getCursorWhere("table_movements", "*", sqlWhere, order);
    }

    /**
     * Sums one sign through getSumMultiCurrency over the caller's condition plus the transfer
     * clause, and records that text in sum_where. Callers pass a condition without a leading AND,
     * since it begins the where text.
     */
    private double getSum(String sign, String where) {
        String sqlTransfer = func.getSqlTransfer("transfers_reports_by_date");
        String sqlWhere = where + " " + sqlTransfer;
        preferences.edit().putString("sum_where", sqlWhere).apply();

        return database.getSumMultiCurrency(sign, sqlWhere, getClass().getSimpleName() + " (1134)");
    }

    /**
     * '+' adds to income; any other sign, '-' included, adds to expense.
     */
    private void sum(String sign, double amount) {
        if(sign.equals("+")) {
            totalIncome += amount;
        } else {
            totalExpense += amount;
        }
    }

    /**
     * Shortens a month name to its first three characters for the short label, except when the
     * language resource is chinese or hindi; names shorter than three characters are returned
     * whole.
     */
    private String cutMonth(String month) {
        String language = func.getstr(R.string.language);
        if(!language.equals("chinese") && !language.equals("hindi")) {
            if(month.length() >= 3) {
                return month.substring(0,3);
            }
        }
        return month;
    }

    // Delete leading zero from date index (1-9)
    private void deleteZeroFromDateSimple() {
        // Parses the padded index and writes it back, so '05' becomes '5'; callers sort first,
        // because the sort relies on the padding.
        for(ModelReportSimple model : listSimple) {
            model.setDate(String.valueOf(func.strToInt(model.getDate())));
        }
    }

    private void deleteZeroFromDateDouble() {
        for(ModelReportDouble model : listDouble) {
            model.setDate(String.valueOf(func.strToInt(model.getDate())));
        }
    }

    // Sort list by date
    private void orderListSimpleByDate() {
        // compareToIgnoreCase is a text order, which matches numeric order only while all values
        // share a width; the builders keep the width by padding indexes to two digits.
        Collections.sort(listSimple, new Comparator<ModelReportSimple>() {
            @Override
            public int compare(ModelReportSimple obj1, ModelReportSimple obj2) {
                return obj1.getDate().compareToIgnoreCase(obj2.getDate());
            }
        });
    }

    private void orderListDoubleByDate() {
        Collections.sort(listDouble, new Comparator<ModelReportDouble>() {
            @Override
            public int compare(ModelReportDouble obj1, ModelReportDouble obj2) {
                return obj1.getDate().compareToIgnoreCase(obj2.getDate());
            }
        });
    }

    private void updateListReportSimple() {
        // Text gravity passed to the adapter: 3 (left) for a by-day list of movements, 5 (right)
        // for every other period.
        int gravity = 5;
        if(period == REPORT_BY_DAY) {
            gravity = 3;
        }
        AdapterReportsSimple adapter = new AdapterReportsSimple(context, currency, func.isTablet(), listSimple, gravity);
        listReport.setAdapter(adapter);

        // Each row feeds the graph lists, the CSV rows and the export models, numbered from 1 by
        // position.
        if(!listSimple.isEmpty()) {
            for(int i = 0; i < listSimple.size(); i++) {
                ModelReportSimple model = listSimple.get(i);
                double incomes = 0, expenses = 0;
                String sign = model.getSign();
                // A '+' row's amount goes to income and any other row's amount to expense.
                if(sign.equals("+")) {
                    incomes = model.getAmount();
                } else {
                    expenses = model.getAmount();
                }

                listLabels.add(model.getLabel());
                // In a simple report each row has one sign, so the other graph list gets 0.
                listIncomes.add(incomes);
                listExpenses.add(expenses);
                listCSV.add(convertToArray(String.valueOf(i + 1), model.getConcept(),
                        currency.format(incomes), currency.format(expenses), model.getDetail()));
                listExport.add(new ModelExport(i + 1, model.getConcept(),
                        incomes, expenses, model.getDetail()));
            }
            updateControls(false);
        } else {
            updateControls(true);
        }
    }

    /**
     * Same feeding as the simple list, using the title as the export concept and an empty note.
     */
    private void updateListReportDouble() {
        AdapterReportsDouble adapter = new AdapterReportsDouble(context, currency, func.isTablet(), listDouble);
        listReport.setAdapter(adapter);

        if(!listDouble.isEmpty()) {
            for(int i = 0; i < listDouble.size(); i++) {
                ModelReportDouble model = listDouble.get(i);
                listLabels.add(model.getLabel());
                listIncomes.add(model.getIncome());
                listExpenses.add(model.getExpense());
                listCSV.add(convertToArray(String.valueOf(i + 1), model.getTitle(),
                        currency.format(model.getIncome()),
                        currency.format(model.getExpense()), ""));

                listExport.add(new ModelExport(i + 1, model.getTitle(),
                        model.getIncome(), model.getExpense(), ""));
            }
            updateControls(false);
        } else {
            updateControls(true);
        }
    }

    /**
     * Hides the progress layout, shows the list and writes the totals. With by-day data, graph and
     * export stay disabled; an empty result disables both and shows zeros whatever the totals
     * hold.
     */
    private void updateControls(boolean listEmpty) {
        layoutProgress.setVisibility(View.GONE);
        listReport.setVisibility(View.VISIBLE);

        if(!listEmpty) {
            if(period == REPORT_BY_DAY) {
                buttonGraph.setEnabled(false);
                buttonExport.setEnabled(false);
            } else {
                buttonGraph.setEnabled(true);
                buttonExport.setEnabled(true);
            }
            textIncome.setText(currency.format(totalIncome));
            textExpense.setText(currency.format(totalExpense));
            textBalance.setText(currency.format(totalIncome - totalExpense));
            if(currency.isCurrencyHidden()) {
                String currencyUsed = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(currencyUsed);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
        } else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);
            textIncome.setText(currency.format(0));
            textExpense.setText(currency.format(0));
            textBalance.setText(currency.format(0));
            textCurrencyUsed.setVisibility(View.GONE);
        }
    }

    /**
     * Only months 1 to 12 set the name; any other value leaves nameMonth as it was.
     */
    private void updateNameMonth() {
        final List<String> months = func.getListFromResource(R.array.months);
        try {
            if(month - 1 >= 0 && month - 1 <= 11) {
                nameMonth = months.get(month - 1);
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            nameMonth = months.get(0);
            month = 1;
        }
    }

    /**
     * month is 1-based, so 1 gives the first name; 0 or 13 throws ArrayIndexOutOfBoundsException.
     */
    private String getMonthName(int month) {
        String[] months = context.getResources().getStringArray(R.array.months);
        return months[month - 1];
    }

    /**
     * Column order of one export row: position, concept, income, expense, note.
     */
    private String[] convertToArray(String pos, String category, String income,
                                    String expense, String note) {
        return new String[]{pos, category, income, expense, note};
    }

    /**
     * Empties every result list, the static graph lists included, and zeroes the totals and their
     * texts before a build.
     */
    private void clearVariables() {
        listSimple.clear();
        listDouble.clear();
        listExport.clear();
        listCSV.clear();
        listLabels.clear();
        listIncomes.clear();
        listExpenses.clear();
        totalIncome = 0;
        totalExpense = 0;
        String text = currency.format(0);
        textIncome.setText(text);
        textExpense.setText(text);
        textBalance.setText(text);
    }

    /**
     * Writes the selections back under the keys onCreateView reads, plus the month name; runs in
     * the background after each build.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_date_type", type);
        editor.putInt("report_date_period", period);
        editor.putString("report_date_date", dateReport);
        editor.putString("report_date_month_name", nameMonth);
        editor.putInt("report_date_month_number", month);
        editor.putInt("report_date_year_number", year);
        editor.putString("report_date_period_1", datePeriod1);
        editor.putString("report_date_period_2", datePeriod2);
        editor.apply();
    }

    /**
     * Raw AsyncTask that drives one build: onPreExecute and onPostExecute run on the UI thread,
     * doInBackground on a worker thread. Every selection change creates a new instance, because an
     * AsyncTask can run only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prepareViews();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // If a build is already running, this task skips createReport; the result is true
            // either way.
            if(!isWorking) {
                isWorking = true;
                createReport();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            onReportFinished((Boolean) o);

        }

        /**
         * isWorking is cleared before the safety check, so the next task can build even when this
         * result is dropped.
         */
        protected void onReportFinished(Boolean b) {
            isWorking = false;
            if(isFragmentSafe()) {
                // Views are updated only while the fragment is still attached and the task has not
                // been cancelled.
                if (!isCancelled()) {
                    updateViews();
                }
            }
        }

    }

    /**
     * Graph data from the last updateViews; each getter returns the static field itself.
     */
    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListIncomes() {
        return listIncomes;
    }

    public static List<Double> getListExpenses() {
        return listExpenses;
    }

    /**
     * Puts the drawable to the right of the text at its intrinsic size.
     */
    private void updateDrawable(TextView textView, int resource) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }
    
    /**
     * The spinners are null-checked, but both buttons must already exist; onCreateView sets them
     * before the first build.
     */
    private void setEnableControls(boolean enabled) {
        if(spinnerType != null) {
            spinnerType.setEnabled(enabled);
        }
        if(spinnerPeriod != null) {
            spinnerPeriod.setEnabled(enabled);
        }
        if(spinnerLeft != null) {
            spinnerLeft.setEnabled(enabled);
        }
        if(spinnerRight != null) {
            spinnerRight.setEnabled(enabled);
        }
        buttonExport.setEnabled(enabled);
        buttonGraph.setEnabled(enabled);
    }

}
