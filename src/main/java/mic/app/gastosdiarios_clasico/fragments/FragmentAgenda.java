/*
 * Shows one month of account movements either as a 6×7 calendar grid or as a per-day list, with
 * each day's income, expense and running balance. onCreateView restores the month, year, view
 * style, sign filters and category from SharedPreferences and builds the grid cells. It then calls
 * update, which clears the cells and list, queries the database day by day, fills both views, sets
 * the filter buttons and saves the state back. Month navigation, filter toggles, category choice
 * and edits made in a day's detail dialog all go back through update. listCSV and listExport are
 * filled for whichever export the user starts.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCalendar;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCell;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The cells, the day list and the filter fields are shared by every method, so any change to
 * month, year, sign or category must be followed by update() for the views to match.
 */
public class FragmentAgenda extends Fragment {

    private static final String TAG = "MY_CALENDAR";
    private static final int TEXT_SMALL = 0;
    private static final int AGENDA_GO_LEFT = 0;
    private static final int AGENDA_GO_RIGHT = 1;
    private static final int STYLE_CALENDAR = 0;
    private static final int STYLE_LINEAR = 1;
    /**
     * Holds exactly 42 cells, filled by createCalendar in row-major order, so index j is (row - 1)
     * * 7 + (column - 1); readingDatabase walks this same order.
     */
    private List<ModelCell> listModelCell = new ArrayList<>();
    /**
     * One entry per day of the shown month in day order, rebuilt by each readingDatabase run; it
     * backs the list view and the month export.
     */
    private List<ModelCalendar> listModelCalendar = new ArrayList<>();
    /**
     * Export buffers shared by the month export and the day-detail export; each of
     * createListToExport and createDetailsFromCell clears them, so they hold whatever was built
     * last.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    private View view;
    private Context context;
    private Activity activity;
    private CustomDialog dialog;
    private Function func;
    private Database database;
    private SharedPreferences sh;
    private Currency currency;
    private AdapterCalendar adapter;
    private Theme ct;
    private String selectedAccount;
    private String calendarCategory;
    private String calendarSign;
    private String calendarMonthName;
    /**
     * calendarMonth is 1-based (1 to 12); readingDatabase subtracts one for java.util.Calendar,
     * which counts months from 0.
     */
    private int calendarYear;
    private int calendarMonth;
    /**
     * calendarStyle is STYLE_CALENDAR or STYLE_LINEAR, and calendarSign is "*", "+" or "-" as set
     * by updateControls.
     */
    private int calendarStyle;
    private boolean showExpense;
    private boolean showIncome;
    private boolean isListEdited;
    private boolean isCellEdited;
    private TextView textMonth;
    private Button spinnerCategories;
    private LinearLayout progress;
    private LinearLayout calendarSection;
    private LinearLayout listSection;
    private ListView listBalance;
    private ImageButton imageList;
    private ImageButton imageShare;
    private ImageButton imageIncome;
    private ImageButton imageExpense;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both the context and the activity are kept for the dialogs, the inflater and the helpers
        // created later in onCreateView.
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the Fragment field named D to null through reflection on each detach; if the
            // field is missing or cannot be written, the exception is rethrown unchecked and the
            // app stops.
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under this class's simple name each time the fragment becomes visible
        // again.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_agenda, container,
                false);

        currency = new Currency(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        ct = new Theme(context, view);

        database = new Database(context);
        selectedAccount = func.getSelectedAccounts(database);

        sh = func.getSharedPreferences();
        // Each saved value falls back to a default when the key is absent: the current month and
        // year, sign "*", calendar style, both filters on and the "all" category.
        calendarMonthName = sh.getString("agenda_name_month", func.getMonthName(func.getDate()));
        calendarMonth = sh.getInt("agenda_number_month", func.getMonthNumber(func.getDate()));
        calendarYear = sh.getInt("agenda_number_year", func.getYearNumber(func.getDate()));
        calendarSign = sh.getString("agenda_sign", "*");
        calendarStyle = sh.getInt("agenda_type", STYLE_CALENDAR);
        showExpense = sh.getBoolean("agenda_show_expense", true);
        showIncome = sh.getBoolean("agenda_show_income", true);
        calendarCategory = sh.getString("agenda_category", func.getstr(R.string.all));

        // first_date and last_date are blanked in preferences each time the view is created.
        sh.edit().putString("first_date", "").apply();
        sh.edit().putString("last_date", "").apply();

        ct.setTextView(R.id.textAccountName).setText(selectedAccount);
        progress = view.findViewById(R.id.layoutProgress);
        ct.setTextView(R.id.textProgress);
        ct.setLayoutMain(R.id.layoutMain);

        calendarSection = view.findViewById(R.id.layoutCalendar);
        listSection = view.findViewById(R.id.layoutList);
        LinearLayout layToolBar = view.findViewById(R.id.layoutToolBar);
        layToolBar.setBackgroundResource(ct.getToolBarBackground());

        // Creating list that will show the income and expense of each day
        listBalance = view.findViewById(R.id.listBalances);
        // The clicked position indexes listModelCalendar directly, which works because the adapter
        // is built from that same list in updateCalendar.
        listBalance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelCalendar m = listModelCalendar.get(position);
                dialogDetailFromList(m.getDate(), m.getDayBalance());
            }
        });

        // Display buttons to move forward or backward in the calendar display
        ImageButton buttonLeft = ct.setHeaderImageButton(R.id.buttonLeft);
        ImageButton buttonRight = ct.setHeaderImageButton(R.id.buttonRight);

        // Show the name of the month and year
        textMonth = ct.setCellSunday(R.id.textMonth);

        // Image button with options to change from calendar to list mode, and vice versa
        imageList = view.findViewById(R.id.imageList);

        // Share button sends the summary of the month in excel form
        imageShare = view.findViewById(R.id.imageShare);

        // Image buttons to filter the display of records on the calendar
        imageIncome = view.findViewById(R.id.imageIncome);
        imageExpense = view.findViewById(R.id.imageExpense);
        spinnerCategories = ct.setSpinner(R.id.spinnerCategories);

        // Assign the image corresponding to each button based on the current theme selected
        imageList.setImageResource(ct.getAgendaList());
        imageShare.setImageResource(ct.getShare());
        spinnerCategories.setText(calendarCategory);

        // Move back to the previous month
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go(AGENDA_GO_LEFT);
            }
        });

        // Move to the next month
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go(AGENDA_GO_RIGHT);
            }
        });

        // Text that displays the name of the current month
        textMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListMonths();
            }
        });

        // Change the condition that determine the view which will be shows
        imageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the grid and the list; updateControls swaps which section and
                // which buttons are visible, and saveChanges stores the new style.
                calendarStyle = (calendarStyle == STYLE_CALENDAR) ? STYLE_LINEAR : STYLE_CALENDAR;
                updateControls();
                saveChanges();
            }
        });

        // Create a shared button option
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month export reads listCSV and listExport, so they are rebuilt from the
                // current listModelCalendar just before the share call.
                createListToExport();
                new FileShare(context, activity).setFileExcelFromAgenda(
                        textMonth.getText().toString(), listCSV, listExport);
            }
        });

        // Change the condition that determine if records with a positive sign will be displayed
        imageIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping a flag triggers a full update, so the cells are re-read and
                // updateControls recomputes calendarSign from both flags.
                showIncome = !showIncome;
                update();
            }
        });

        // Change the condition that determine if records with a negative sign will be displayed
        imageExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpense = !showExpense;
                update();
            }
        });

        // Create a filter option by category
        spinnerCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListCategories();
            }
        });

        // createCalendar must run before update, because update and readingDatabase iterate
        // listModelCell and expect the 42 cells and their views to exist.
        createCalendar();
        update();

        return view;
    }

    /**
     * Full refresh: it clears the cells and the day list, queries the month again, fills the grid
     * and list, resets the controls and saves the state.
     */
    private void update() {
        // Disable calendar display. Show progress bar (circular) and reset variables
        // + Values of the list of properties of the calendar day
        // + The calendar list that is displayed when the option is not selected
        // + Calendar view
        calendarSection.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Clearing each cell first means a cell not reached by the loop in readingDatabase stays a
        // non-day cell and is drawn as unused.
        for (ModelCell c : listModelCell) {
            c.clear();
        }
        listModelCalendar.clear();
        updateNameMonth();
        readingDatabase();

        // Enable calendar display. Disable progress bar and load records in the calendar days
        calendarSection.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        updateCalendar();

        // Save the current calendar settings and update the buttons for filtering
        // the records according to the values
        updateControls();
        saveChanges();
    }

    /**
     * Fills the grid cells and listModelCalendar for calendarMonth/calendarYear, carrying a
     * running balance that starts from getRemaining() and adds each day's income minus expense.
     */
    private void readingDatabase() {
        double i = 0;
        double o = 0;
        double balance;

        Calendar c = Calendar.getInstance();
        int mon = calendarMonth - 1;
        int yea = calendarYear;
        int day;
        // Today's day, month and year are read before c is moved to the shown month, so they
        // describe the real current date and are used to mark the today cell.
        int today = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        c.set(yea, mon, 1);
        int amountOfDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // start is the weekday of the 1st, from 1 (Sunday) to 7 (Saturday). With the default
        // offset of 1, the 1st goes in cell start - 1: a month beginning on Wednesday (4) starts
        // at index 3, the fourth column.
        int start = c.get(Calendar.DAY_OF_WEEK);
        int offset = 1;

        if (sh.getString("week_start_day", "sunday").equals("monday")) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            // With Monday as the first column, the offset becomes 2, so a Wednesday start (4)
            // satisfies j + 2 >= 4 at j = 2, the third column. A Sunday start (1) uses -5, so the
            // 1st first fits at j = 6, the seventh column.
            offset = (start == 1) ? (-5) : 2;
        }

        balance = getRemaining();
        day = 1;

        // 1 Dom. | 2 Lun. | 3 Mar. | 4 Mie. | 5 Jue. | 6 Vie. | 7 Sab.
        // Loads records from a certain date
        for (int j = 0; j < listModelCell.size(); j++) {
            ModelCell cell = listModelCell.get(j);

            // If there are days of the current month
            if ((j + offset >= start) && (day <= amountOfDays)) {
                // The date key is built from day and month passed through func.doubleDigit, joined
                // with slashes and the year; it must match the format of the stored date column,
                // since getSql compares it as text.
                String queryDay = func.doubleDigit(day) + "/" + func.doubleDigit(mon + 1) + "/" + yea;

                i = getSum("+", getSql(queryDay));
                o = getSum("-", getSql(queryDay));
                // Worked example: if the month opens with 100 and day 1 has income 50 and expense
                // 20, day 1 shows a balance of 130, which then carries into day 2.
                balance = balance + i - o;
                c.set(yea, mon, day);

                cell.setCellData(queryDay, day, i, o, balance);
                cell.setCalendarDay(true);

                // Shows if it is a Sunday
                if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                    cell.setSunday(true);
                }

                // If you are on the current day
                if ((day == today) && (mon == month) && (yea == year)) {
                    cell.setToday(true);
                }
                // Adds the values according to the selected format
                listModelCalendar.add(new ModelCalendar(selectedAccount, calendarCategory, queryDay, 0,
                        mon, yea, i, o, balance));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ++day;
            }
        }
    }

    /**
     * Builds the per-day WHERE clause for getSum; the category test is added only when a category
     * other than "all" is chosen, and single quotes in the name are doubled to keep the SQL
     * literal valid.
     */
    private String getSql(String queryDay) {
        String sql = ("date='" + queryDay + "'");
        if (!calendarCategory.equals(func.getstr(R.string.all))) {
            sql += " AND category='" + calendarCategory.replace("'", "''") + "'";
        }
        return sql;
    }

    /**
     * Turns the cell data into text and style: day cells are styled normal, then Sunday, then
     * today, so a later style overrides an earlier one. Non-day cells are blanked.
     */
    private void updateCalendar() {
        // Values are loaded into a list and then used to fill the days of the calendar
        for (ModelCell cell : listModelCell) {
            if (cell.isCalendarDay()) {
                cell.setCellNormal();

                if (cell.isSunday()) {
                    cell.setCellSunday();
                }

                if (cell.isToday()) {
                    cell.setCellToday();
                }

                String s_d = String.valueOf(cell.getDay());
                String s_i = "";
                String s_o = "";
                String s_b = "";

                // Income and expense show as text only when above zero, while the balance is
                // always shown, including zero and negative values.
                if (cell.getIncome() > 0) {
                    s_i = currency.format(cell.getIncome());
                }
                if (cell.getExpense() > 0) {
                    s_o = currency.format(cell.getExpense());
                }
                s_b = currency.format(cell.getBalance());
                cell.updateCellData(s_d, s_i, s_o, s_b);
            } else {
                cell.setCellUnused();
                cell.updateCellData("", "", "", "");
            }
        }

        // Another charge is made to the list referring to the same values on the calendar
        int i = 0;
        for (ModelCalendar m : listModelCalendar) {
            m.setDay(++i);
        }
        // A new adapter is created on each refresh, and the click listener on listBalance reads
        // listModelCalendar by the same positions.
        adapter = new AdapterCalendar(context, func, currency, listModelCalendar);
        listBalance.setAdapter(adapter);
    }

    // 0 - Go back to the previous month
    // 1 - Go to the next month
    private void go(int direction) {
        // Month 1 going left wraps to month 12 of the previous year, and month 12 going right
        // wraps to month 1 of the next year.
        if (direction == AGENDA_GO_LEFT) {
            // Example: from month 1 going left gives month 12 of calendarYear - 1; from month 12
            // going right gives month 1 of calendarYear + 1.
            if (calendarMonth > 1) {
                --calendarMonth;
            } else {
                calendarMonth = 12;
                --calendarYear;
            }
            updateNameMonth();
            update();
        }
        if (direction == AGENDA_GO_RIGHT) {
            if (calendarMonth < 12) {
                ++calendarMonth;
            } else {
                calendarMonth = 1;
                ++calendarYear;
            }
            updateNameMonth();
            update();
        }
    }

    // Calculate and return the remaining at the beginning of the selected month
    private double getRemaining() {
        double income = 0;
        double expense = 0;
        // Adds every stored year earlier than calendarYear in full. An empty year list skips this
        // step, leaving only the months and the initial balance.
        List<String> years = database.getYears("DESC");
        int size = years.size();

        if (size>0) {
            for (int i = 0; i < years.size(); i++) {
                int year = func.strToInt(years.get(i));
                if (year < calendarYear) {
                    income += getSum("+", "year='" + year + "'");
                    expense += getSum("-", "year='" + year + "'");
                }
            }
        }

        int monthFrom = 1;
        int monthTo = calendarMonth;
        // Only months below calendarMonth count, so the result is the balance at the start of the
        // shown month. For calendarMonth 3, months 1 and 2 of calendarYear are added, and for
        // month 1 none are.
        for (int i = monthFrom; i <= 12; i++) {
            if (i < monthTo) {
                income += getSum("+", "year='" + calendarYear + "' AND month='" + i + "'");
                expense += getSum("-", "year='" + calendarYear + "' AND month='" + i + "'");
            }
        }
        // The stored initial balance is added on top, so a month with no earlier movements opens
        // at that initial balance.
        return (income - expense) + database.getInitialBalance();
    }

    // Sum for the day cell
    private double getSum(String sign, String where) {
        // sign picks "+" or "-" movements and where is appended as a SQL condition; the label
        // built from the class name is passed through as given.
        return database.getSumMultiCurrency(sign, where, "" + getClass().getSimpleName() + " (664)");
    }

    // This shows all move details when a calendar day is clicked
    // Receives the date and total balance of a day
    private void dialogDetailFromCell(final String date, double total) {
        // Reset on each open, then set by any row tap, so Close re-reads the month only when the
        // user opened the edit menu.
        isCellEdited = false;

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail, true);

        ListView listView = this.dialog.setListViewDialog(R.id.listDetail);
        final TextView totalText = this.dialog.setTotalText(R.id.textTotal);
        final Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

        totalText.setText(currency.format(total));

        TextView textCurrency = this.dialog.setTextDialog(R.id.textCurrencyUsed);
        if (currency.isCurrencyHidden()) {
            String usedCurrency = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrency.setText(usedCurrency);
            textCurrency.setVisibility(View.VISIBLE);
        } else {
            textCurrency.setVisibility(View.GONE);
        }

        // Creates a cursor which will list all the records for the particular day
        final Cursor cur = createDetailsFromCell(date);
        final AdapterList listAdapter = new AdapterList(context, cur, database, func, currency,
                TEXT_SMALL, true);
        listView.setAdapter(listAdapter);

        // The cursor stays open while the list adapter reads it and is closed only when the dialog
        // goes away, by any means.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                cur.close();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idItem) {
                isCellEdited = true;
                EditRecords editRecords = new EditRecords(activity, context, view,
                        listAdapter, idItem);
                editRecords.setTextTotal(totalText, "*");
                editRecords.showMenuActions();
            }
        });

        // A day with no movements cannot be exported.
        if (cur.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileShare(context, activity).setFileExcelAgendaDetail2(
                        func.getCompleteDate(date), listCSV, listExport);
            }
        });

        // The window to show the details is closed
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCellEdited) {
                    update();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Converts each day in listModelCalendar to an export row and a text row with the same day,
     * income, expense and balance.
     */
    private void createListToExport() {
        listCSV.clear();
        listExport.clear();

        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar m = listModelCalendar.get(i);
            listExport.add(new ModelExport(m.getDay(), m.getDayIncome(), m.getDayExpense(), m.getDayBalance()));
            listCSV.add(convertToArray(m.getDay(), m.getDayIncome(), m.getDayExpense(), m.getDayBalance()));
        }
    }

    /**
     * Returns a row of four strings: the day number and the three amounts, each formatted by
     * currency.
     */
    private String[] convertToArray(int day, double income, double expense, double balance) {
        String d = String.valueOf(day);
        String i = currency.format(income);
        String e = currency.format(expense);
        String b = currency.format(balance);
        return new String[]{d, i, e, b};
    }

    // Creates a cursor that will list all the records of accounts
    private Cursor createDetailsFromCell(String date) {
        listCSV.clear();
        listExport.clear();

        Cursor cur;
        if (showIncome || showExpense) {
            cur = getCursor(date);
            // moveToFirst leaves the cursor on the first row, so it is ready for the adapter after
            // the loop. An empty result skips the loop and leaves both buffers empty.
            if (cur.moveToFirst()) {
                int i = 1;
                do {
                    String d = database.getString(cur, "date");
                    String h = database.getString(cur, "time");
                    String e = database.getString(cur, "account");
                    String c = database.getString(cur, "category");
                    String s = database.getString(cur, "sign");
                    String d1 = database.getString(cur, "detail");
                    double m = database.getDouble(cur, "amount");
                    double income = s.equals("+") ? m : 0;
                    double expense = s.equals("-") ? m : 0;
                    // Any sign other than "+" is shown negative in the text row. Example: an
                    // expense of 12 becomes -12 in listCSV, while listExport gets income 0 and
                    // expense 12.
                    if (!s.equals("+")) {
                        m = m * -1;
                    }
                    listCSV.add(addRow(i, d, h, e, c, m, d1));
                    listExport.add(new ModelExport(i, d, h, e, c, d1, income, expense));
                    ++i;
                } while (cur.moveToNext());
            }
        } else {
            cur = database.getCursorWhere("table_movements", "*", "month='0'", "");
        }
        return cur;
    }

    private String[] addRow(int i, String d, String h, String b, String c, double m, String d1) {
        return new String[]{String.valueOf(i), d, h, b, c, currency.format(m), d1};
    }

    /**
     * The sign comes from the saved preference, not from the fields. The category is applied only
     * together with a sign filter, so with sign "*" all movements of the selected accounts for
     * that date are returned.
     */
    private Cursor getCursor(String date) {
        String sign = sh.getString("agenda_sign", "*");
        String where = database.getSqlAccounts() + " AND date='" + date + "'";

        // When it is required to perform filtering by sign or + or -
        if (!sign.equals("*")) {
            if (calendarCategory.equals(func.getstr(R.string.all))) {
                where += " AND sign='" + sign + "'";
            } else {
                where += " AND sign='" + sign + "'" +
                        " AND category= '" + calendarCategory.replace("'", "''") + "'";
            }
        }

        // Save some values
        sh.edit().putString("sum_where", "").apply();
        sh.edit().putString("cursor_where", where).apply();
        sh.edit().putString("cursor_order", "sign").apply();
        return database.getCursorWhere("table_movements", "*", where, "sign");
    }

    /**
     * Day names shorter than three characters are returned unchanged, and longer ones are cut to
     * their first three.
     */
    private String shortDay(String s) {
        return (s.length() >= 3) ? s.substring(0, 3) : s;
    }

    // Show the name of month and year being viewed
    private void updateNameMonth() {
        String monthYear = "";
        // A month outside 1..12 shows an empty title rather than indexing the months array out of
        // range.
        if (calendarMonth >= 1 && calendarMonth <= 12) {
            monthYear = func.getElementFromResource(calendarMonth - 1, R.array.months) + ", " + calendarYear;
        }
        Log.i(TAG, "month: " + monthYear);
        textMonth.setText(monthYear);
    }

    private void getListMonths() {
        final String currentMonth = textMonth.getText().toString();
        final Dialog d = dialog.buildDialog(R.layout.dialog_listview, true);
        final ArrayList<String> months = getMonths();

        func.createListToChoose(d, currentMonth, months).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 0 is month 1; the year is kept, and update redraws the grid for
                // the chosen month.
                calendarMonth = position + 1;
                calendarMonthName = months.get(position);
                textMonth.setText(calendarMonthName + ", " + calendarYear);
                update();
                d.dismiss();
            }
        });
    }

    private ArrayList<String> getMonths() {
        String arrayMonths[] = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, arrayMonths);
        return list;
    }

    private void showListCategories() {
        // Categories are loaded for the first selected account using the current category and
        // sign. An empty result opens the dialog for creating categories instead of the chooser.
        String account = database.getFirstSelectedAccount();

        final List<ModelCategories> categories = database.getListRowCategories(calendarCategory,
                calendarSign, account, true);

        if (!categories.isEmpty()) {
            // Shows dialog box where all categories are listed
            // so only one of them can be selected
            final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListCategories(context, func.isTablet(), categories));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCategories m = categories.get(position);
                    calendarCategory = m.getCategory();
                    spinnerCategories.setText(calendarCategory);
                    update();
                    listDialog.dismiss();
                }
            });
        } else {
            dialog.dialogCreateCategories(selectedAccount);
        }
    }

    /**
     * Resets sign to "*" and category to "all" and disables the spinner, then sets the visible
     * section and filter state. Callers run this after readingDatabase, so the category used for
     * the query is replaced by "all" before saveChanges stores it.
     */
    private void updateControls() {
        // When the show images left and right keys will appear grayed out: (-) (+)
        // The same happens with the drop-down control to filter by categories
        calendarSign = "*";
        imageIncome.setImageResource(ct.getIncomeDisabled());
        imageExpense.setImageResource(ct.getExpenseDisabled());
        calendarCategory = func.getstr(R.string.all);
        spinnerCategories.setText(calendarCategory);
        spinnerCategories.setEnabled(false);

        // It is important to place this here so that these values are not changed sign and category
        if (calendarStyle == STYLE_CALENDAR) {
            imageList.setImageResource(ct.getAgendaList());
            listSection.setVisibility(View.INVISIBLE);
            calendarSection.setVisibility(View.VISIBLE);
            imageShare.setVisibility(View.GONE);
            imageIncome.setVisibility(View.VISIBLE);
            imageExpense.setVisibility(View.VISIBLE);
            spinnerCategories.setVisibility(View.VISIBLE);
        } else {
            imageList.setImageResource(ct.getAgenda());
            listSection.setVisibility(View.VISIBLE);
            calendarSection.setVisibility(View.GONE);
            imageShare.setVisibility(View.VISIBLE);
            imageIncome.setVisibility(View.INVISIBLE);
            imageExpense.setVisibility(View.INVISIBLE);
            spinnerCategories.setVisibility(View.INVISIBLE);
        }

        // The following controls the state of the buttons that filter the display
        // Of all records, income or only expenses
        if (showIncome && showExpense) {
            imageIncome.setImageResource(ct.getIncomeEnabled());
            imageExpense.setImageResource(ct.getExpenseEnabled());
            show(View.VISIBLE, View.VISIBLE);
        } else {
            if (showIncome) {
                calendarSign = "+";
                imageIncome.setImageResource(ct.getIncomeEnabled());
                spinnerCategories.setEnabled(true);
                show(View.VISIBLE, View.INVISIBLE);
            }
            if (showExpense) {
                calendarSign = "-";
                imageExpense.setImageResource(ct.getExpenseEnabled());
                spinnerCategories.setEnabled(true);
                show(View.INVISIBLE, View.VISIBLE);
            }
        }
    }

    /**
     * Applies the given visibility constants to the income and expense text of all 42 cells.
     */
    private void show(int income, int expense) {
        for (ModelCell c : listModelCell) {
            c.showIncome(income);
            c.showExpense(expense);
        }
    }

    // This shows all move details when a day of the list is clicked
    // Receives the date and total balance of a day
    private void dialogDetailFromList(final String date, double total) {
        isListEdited = false;

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail, true);

        ListView listView = this.dialog.setListViewDialog(R.id.listDetail);
        final TextView totalText = this.dialog.setTotalText(R.id.textTotal);
        final Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
        totalText.setText(currency.format(total));
        // The cursor is closed only by the Close button below.
        final Cursor cur = database.getCursorWhere("table_movements", "*",
                database.getSqlAccounts() + " AND date='" + date + "'", "");
        final AdapterList listAdapter = new AdapterList(context, cur, database, func, currency, TEXT_SMALL, true);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idItem) {
                isListEdited = true;
                EditRecords editRecords = new EditRecords(activity, context, view, listAdapter, idItem);
                editRecords.setTextTotal(totalText, "*");
                editRecords.showMenuActions();
            }
        });

        if (cur.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileShare(context, activity).setFileExcelAgendaDetail1(
                        func.getCompleteDate(date), cur);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isListEdited) {
                    update();
                }
                cur.close();
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds the 42 grid cells to the r1c1..r6c7 view ids, labels the week header by the week start
     * preference and gives each cell a click that opens its day detail.
     */
    private void createCalendar() {

        // The maximum number of days required to represent a calendar is 42 (6 * 7)
        for (int i = 1; i <= 6; i++) {
            for (int j = 1; j <= 7; j++) {
                // Ids are looked up by name at run time, so renaming a cell id in the layout
                // breaks this lookup; getIdentifier returns 0 when no id matches.
                listModelCell.add(new ModelCell(getResource("r" + i + "c" + j)));
            }
        }

        // Sets the names of the days of the week
        // according to the way you set it in preferences
        TextView h1 = ct.setHeaderText(R.id.h1);
        TextView h2 = ct.setHeaderText(R.id.h2);
        TextView h3 = ct.setHeaderText(R.id.h3);
        TextView h4 = ct.setHeaderText(R.id.h4);
        TextView h5 = ct.setHeaderText(R.id.h5);
        TextView h6 = ct.setHeaderText(R.id.h6);
        TextView h7 = ct.setHeaderText(R.id.h7);

        List<String> days = func.getListFromResource(R.array.week_days);
        // With Monday first, entries 1..6 go to the first six headers and entry 0 goes last. This
        // matches the Monday offset used in readingDatabase, so both must change together.
        if (sh.getString("week_start_day", "sunday").equals("monday")) {
            h1.setText(shortDay(days.get(1)));
            h2.setText(shortDay(days.get(2)));
            h3.setText(shortDay(days.get(3)));
            h4.setText(shortDay(days.get(4)));
            h5.setText(shortDay(days.get(5)));
            h6.setText(shortDay(days.get(6)));
            h7.setText(shortDay(days.get(0)));
        } else {
            h1.setText(shortDay(days.get(0)));
            h2.setText(shortDay(days.get(1)));
            h3.setText(shortDay(days.get(2)));
            h4.setText(shortDay(days.get(3)));
            h5.setText(shortDay(days.get(4)));
            h6.setText(shortDay(days.get(5)));
            h7.setText(shortDay(days.get(6)));
        }

        // Applies the header style to the remaining headers
        ct.setHeaderText(R.id.head1);
        ct.setHeaderText(R.id.head2);
        ct.setHeaderText(R.id.head3);
        ct.setHeaderText(R.id.head4);

        for (final ModelCell cell : listModelCell) {
            ViewGroup viewGroup = getViewGroup(cell.getId());
            View viewLayout = getViewLayout();
            cell.setCellView(context, viewGroup, viewLayout);
            // The listener reads the cell's date and balance at click time, so it shows the values
            // from the latest update, not from when the cell was created.
            cell.getLayoutCell().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDetailFromCell(cell.getDate(), cell.getBalance());
                }
            });
        }
    }

    /**
     * Resolves an id name inside this app's package to its numeric resource id.
     */
    private int getResource(String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    private ViewGroup getViewGroup(int id) {
        return view.findViewById(id);
    }

    private View getViewLayout() {
        // A new cell layout is inflated for each call with no parent, so every grid cell gets its
        // own view tree.
        return activity.getLayoutInflater().inflate(R.layout.cell_agenda, null);
    }

    // Records the values of: month, year, month name, categories to be applied,
    // type of calendar to be displayed, and income or expense or both.
    // The values are saved in the shared preferences for later use
    private void saveChanges() {
        // All keys are written in one editor and applied together; onCreateView reads the same
        // keys back with its defaults.
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt("agenda_number_month", calendarMonth);
        editor.putInt("agenda_number_year", calendarYear);
        editor.putString("agenda_name_month", calendarMonthName);
        editor.putString("agenda_sign", calendarSign);
        editor.putInt("agenda_type", calendarStyle);
        editor.putBoolean("agenda_show_expense", showExpense);
        editor.putBoolean("agenda_show_income", showIncome);
        editor.putString("agenda_category", calendarCategory);
        editor.apply();
    }
}
