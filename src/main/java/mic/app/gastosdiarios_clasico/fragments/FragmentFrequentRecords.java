package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFrequentRecords;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Schedules;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Manage frequent movements (table "table_automatics") and the records they create
 * (table "table_movements").
 */
public class FragmentFrequentRecords extends Fragment {

    /**
     * Frequent periods.
     */
    private static final int PERIOD_WEEKLY = 1,
            PERIOD_MONTHLY = 3,
            PERIOD_BIMONTHLY = 4,
            PERIOD_QUARTERLY = 5,
            PERIOD_BIANNUAL = 6;
    /**
     * Operations type.
     */
    private static final int OPERATION_EDIT = 0,
            OPERATION_DELETE = 1,
            OPERATION_RECORDS_VIEW = 2,
            OPERATION_RESET = 3;
    /**
     * Account selection modes and text size.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1,
            SELECTION_MULTIPLE = 2,
            SELECTION_ALL_ACCOUNTS = 3,
            TEXT_SMALL = 0;
    private static final String TAG = "SCHEDULE_RECORDS";
    private Database database;
    private AdapterFrequentRecords adapter;
    private Cursor cursor;
    private Schedules schedules;
    private Theme appTheme;
    private SetAnalytics analytics;
    private EditText editAmount, editDetail;
    private TextView textLastCell, textMonth, textTitle, textCompleteDate;
    private Button spinnerFrequent, spinnerStartDate, spinnerRepeat, spinnerEach, spinnerAccount, spinnerCategory;
    private SharedPreferences preferences;
    private CustomDialog dialog;
    private Context context;
    private Activity activity;
    private Function func;
    private LinearLayout layoutEach;
    private ImageButton imageIncome, imageExpense;
    private String initialDate, nextDate, accountName, sign, code, currentDate;
    private int month, year, period, currentYear, currentDay, currentMonth, repeat, each, pointer;
    private boolean isEnabled, isMaximum;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears a Fragment field by its name through reflection. If that field name is not
            // present, the call throws a RuntimeException.
            Field field = Fragment.class.getDeclaredField("D");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics tracker is recreated on each resume. It must exist before saveOperation
        // runs.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        func = new Function(context);
        schedules = new Schedules(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        appTheme = new Theme(context, view);
        appTheme.setLayoutMain(R.id.layoutMain);
        // Button "New operation"
        appTheme.setButton(R.id.buttonNewOperation)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editOperation(true);
                    }
                });

        // This cursor stays owned by the adapter, and the get* helpers read from it, positioned on
        // the clicked row.
        cursor = database.getCursorOrder("table_automatics", "*", "_id");
        adapter = new AdapterFrequentRecords(context, cursor, database, func);

        // Set the adapter to the list.
        final ListView listOperations = appTheme.setListView(R.id.listOperations);
        listOperations.setAdapter(adapter);
        // Show menu options.
        listOperations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                showMenuActions(view, id);
            }
        });

        return view;
    }

    /**
     * Show the options menu: Edit, Delete, Records created, Reset and Cancel.
     *
     * @param target: view selected
     * @param id:     operation id
     */
    private void showMenuActions(final View target, long id) {
        // The id is the row _id of table_automatics. The later edit, delete, view and reset
        // actions all use it.
        pointer = (int) id; // Operation id selected.
        // Get icon and title resources for each action.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> list = func.getListActions(false);
        ModelImageText model = new ModelImageText(R.drawable.option_details, R.string.operations_menu_02);
        list.add(model);
        model = new ModelImageText(R.drawable.option_change_icon, R.string.operations_menu_03);
        list.add(model);

        ListView listView = this.dialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), list, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The positions must match the order of getListActions plus the two items added
                // above.
                switch (i) {
                    case OPERATION_EDIT:
                        editOperation(false); // Edit
                        break;
                    case OPERATION_DELETE:
                        deleteOperation(target); // Delete
                        break;
                    case OPERATION_RECORDS_VIEW:
                        menuCreatedRecords(); // Records created: View, Delete all
                        break;
                    case OPERATION_RESET:
                        reactivateOperation(); // Reset
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Show the dialog to add or edit a frequent movements.
     *
     * @param newOperation: is new operation?
     */
    private void editOperation(boolean newOperation) {
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_frequent_record, true);
        // Background for the title.
        RelativeLayout layoutTitle = (RelativeLayout) dialog.findViewById(R.id.layoutTitle);
        layoutTitle.setBackgroundResource(appTheme.getBackgroundColor());
        // Title, fields and buttons.
        final ImageView imageSwitch = this.dialog.setImageDialog(R.id.imageSwitch);
        textTitle = this.dialog.setTitleDialog(R.id.titleDialog);
        this.dialog.setTextDialog(R.id.text1); // Sign
        this.dialog.setTextDialog(R.id.text2); // Frequent
        this.dialog.setTextDialog(R.id.text3); // Start date
        this.dialog.setTextDialog(R.id.text4); // Repeat
        this.dialog.setTextDialog(R.id.text5); // Amount
        this.dialog.setTextDialog(R.id.text6); // Details

        imageIncome = (ImageButton) dialog.findViewById(R.id.imageIncome);
        imageExpense = (ImageButton) dialog.findViewById(R.id.imageExpense);
        layoutEach = (LinearLayout) dialog.findViewById(R.id.layoutEach);
        // Frequent.
        spinnerFrequent = this.dialog.setSpinnerDialog(R.id.spinnerFrequent);
        // Start date.
        spinnerStartDate = this.dialog.setSpinnerDialog(R.id.spinnerStartDate);
        // Repetitions.
        spinnerRepeat = this.dialog.setSpinnerDialog(R.id.spinnerRepeat);
        // Day.
        spinnerEach = this.dialog.setSpinnerDialog(R.id.spinnerEach);
        // Amount.
        editAmount = this.dialog.setEditDialog(R.id.editAmount);
        // Account.
        spinnerAccount = this.dialog.setSpinnerDialog(R.id.spinnerAccount);
        // Category.
        spinnerCategory = this.dialog.setSpinnerDialog(R.id.spinnerCategory);
        // Detail.
        editDetail = this.dialog.setEditDialog(R.id.editDetail);
        // Save.
        Button buttonSave = this.dialog.setButtonDialog(R.id.buttonSave);
        // Cancel.
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
        // Account.
        final LinearLayout layoutAccount = (LinearLayout) dialog.findViewById(R.id.layoutAccount);
        // Account layout: visible or hidden.
        if (!func.isScreenPRO()) {
            layoutAccount.setVisibility(View.GONE); // PRO / FREE version?
        }

        if (newOperation) {
            int lastId = database.getLastId("table_automatics") + 1; // Last insertion id.
            String title = func.getstr(R.string.operations_title) + " " + lastId;
            textTitle.setText(title);
            initialDate = func.getDate(); // Start date is the date of the day.
            int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
            // With several accounts selected, a new operation defaults to the first selected one.
            if (accountSelection == SELECTION_MULTIPLE || accountSelection == SELECTION_ALL_ACCOUNTS) {
                accountName = database.getFirstSelectedAccount(); // First account selected.
            } else {
                accountName = func.getSelectedAccounts(database); // Selection: one account.
            }
            // 0 makes writeAutomatic insert a new row instead of updating one.
            pointer = 0; // Pointer: new record.
            isEnabled = false; // Operation disabled.
            sign = "-"; // Negative sign by default.
            period = PERIOD_MONTHLY; // Monthly periodicity by default.
            // 0 means repeat forever (index 0 of getRepetitions).
            repeat = 0; // Repetitions: Indefinitely.
            each = func.getDayNumber(initialDate); // Day of the month.
            code = func.createCode(); // Code.
            nextDate = ""; // Next date.
            updateTextEach(initialDate); // Text: day of the month.
            // Category: First category selected.
            spinnerCategory.setText(func.getElementFromResource(0, R.array.categories_expense));
            editAmount.setText(""); // Amount.
            editDetail.setText(""); // Details.
            // This overrides the category set two lines above, so a new operation starts with no
            // category chosen.
            spinnerCategory.setText(R.string.spinner_text);
        } else {
            // Get information saved according to the type of frequent movement selected.
            moveToPointer(); // List cursor on the selected row.
            initialDate = getString("initial_date"); // Start date.
            accountName = getString("account"); // Account (name).
            isEnabled = getBoolean("enabled"); // Enabled / disabled.
            sign = getString("sign"); // Sign: Positive / Negative.
            period = getInteger("period"); // Periodicity.
            repeat = getInteger("repeat"); // Repetitions.
            each = getInteger("each"); // Day of the month.
            code = getString("code"); // Code.
            nextDate = getString("next_date"); // Next date.
            // These reads assume the list cursor is on the selected row.
            editAmount.setText(func.roundDouble(database.getDouble(cursor, "amount"))); // Amount.
            editDetail.setText(getString("detail")); // Details.
            textTitle.setText(getString("title")); // Title.
            // For edits, the day text comes from the stored "each" rather than from the date. It
            // reads period, which was just loaded.
            updateTextEach(each); // Text: day of the month.
            spinnerCategory.setText(getString("category")); // Category.
        }
        // Frequent.
        spinnerFrequent.setText(getTextFrequent(period));
        // Repetitions.
        spinnerRepeat.setText(getTextRepeat(repeat));
        // Start date.
        this.dialog.updateRealDate(initialDate);
        spinnerStartDate.setText(func.getDateToDisplay(initialDate));
        // Account.
        spinnerAccount.setText(accountName);
        // Enabled / disabled?
        setSwitch(imageSwitch, isEnabled);
        // Update sign images and the day selector.
        updateDialog();

        // Switch: Enabled / disabled status.
        imageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEnabled = !isEnabled;
                setSwitch(imageSwitch, isEnabled);
            }
        });
        // Movement: Income.
        imageIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign = "+"; // Monetary sign: Positive.
                // Category: Select category.
                spinnerCategory.setText(R.string.spinner_text);
                updateDialog();
            }
        });
        // Movement: Expense.
        imageExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign = "-"; // Monetary sign: Negative.
                // Category: Select category.
                spinnerCategory.setText(R.string.spinner_text);
                updateDialog();
            }
        });
        // "Day of the month".
        spinnerEach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depending on the periodicity selected, show a list of days or weeks.
                switch (period) {
                    case PERIOD_WEEKLY:
                        showListWeeks(); // Weekly.
                        break;
                    case PERIOD_MONTHLY:
                    case PERIOD_BIMONTHLY:
                    case PERIOD_QUARTERLY:
                    case PERIOD_BIANNUAL:
                        showListDays(); // Monthly, bimonthly, quarterly and biannual.
                        break;
                }
            }
        });
        // Periodicity.
        spinnerFrequent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListFrequents();
            }
        });
        // Start date.
        spinnerStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCalendar();
            }
        });
        // Repetitions.
        spinnerRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListRepetitions();
            }
        });
        // Account.
        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts();
            }
        });
        // Category.
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCategories();
            }
        });
        // Button Save.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOperation(dialog);
            }
        });
        // Button Cancel.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Set image for switch.
     *
     * @param imageView: switch
     * @param enable:    enable?
     */
    private void setSwitch(ImageView imageView, boolean enable) {
        int switchResource;
        if (enable) {
            switchResource = R.drawable.switch_on_small;
        } else {
            switchResource = R.drawable.switch_off_small;
        }
        imageView.setImageResource(switchResource);
    }

    /**
     * Save the operation.
     *
     * @param dialog: dialog to close after saving
     */
    private void saveOperation(Dialog dialog) {
        boolean save = false;
        String title = textTitle.getText().toString(); // Title.
        String account = spinnerAccount.getText().toString(); // Account.
        String category = spinnerCategory.getText().toString(); // Category.
        String textAmount = editAmount.getText().toString(); // Amount.
        double amount = func.strToDouble(textAmount);
        String detail = editDetail.getText().toString(); // Detail.

        // textAmount is checked as well as the parsed value, so a blank field is rejected even if
        // strToDouble returns a nonzero default.
        if (amount != 0.0 && !textAmount.isEmpty()) {
            if (!category.equals(func.getstr(R.string.spinner_text))) {
                save = true;
            } else {
                if (sign.equals("+")) {
                    // Message: Please, select a category.
                    this.dialog.createDialog(R.string.message_attention_11, "",
                            R.layout.dialog_attention);
                } else {
                    // Message: You must select an expense category.
                    this.dialog.createDialog(R.string.message_attention_02, "",
                            R.layout.dialog_attention);
                }
            }
        } else {
            // Message: Amount value not valid or it's empty.
            this.dialog.createDialog(R.string.message_attention_01, "",
                    R.layout.dialog_attention);
        }

        if (save) {
            analytics.setTracker("new_frequent_record", "frequent_records");
            // nextDate is reset to the start date on every save, including edits, so the schedule
            // restarts from initialDate.
            nextDate = initialDate;

            Log.i(TAG, title + " > initialDate: " + initialDate + ", nextDate: " + nextDate);

            // Save the frequent movement.
            database.writeAutomatic(pointer, title, period, repeat,
                    each, isEnabled, account, category, amount, sign, detail, code, initialDate, nextDate);
            if (pointer == 0) pointer = database.getLastId("table_automatics"); // The new row's id.
            // Create schedule records.
            if (isEnabled) {
                // Records are created only for enabled operations. A disabled save only stores the
                // definition.
                new StartOperation(code, initialDate, period, each, repeat).execute();
            } else {
                func.toast(R.string.message_toast_01);
            }
            updateAdapterAutomatics();
            dialog.dismiss(); // Close dialog.
        }
    }

    /**
     * Show result dialog.
     *
     * @param code:      operation code.
     * @param finalDate: estimated end date.
     * @param created:   records created.
     * @param maximum:   maximum records.
     */
    private void dialogSaved(final String code, final String finalDate, int created, int maximum) {
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_operation_saved, false);
        // Title, text, buttons.
        TextView textLine1 = this.dialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = this.dialog.setTextDialog(R.id.textLine2);
        Button buttonViewRecords = this.dialog.setButtonDialog(R.id.buttonViewRecords);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        // Title, sign and text.
        TextView textTitle = this.dialog.setTitleDialog(R.id.titleDialog);
        ImageView imageTitle = (ImageView) dialog.findViewById(R.id.imageView);
        updateTitle(code, textTitle, imageTitle);
        // Text.
        isMaximum = false;
        if (created > 0) {
            // A maximum of 0 means repeat forever, so it can never be reached.
            if (created >= maximum && maximum != 0) {
                textLine1.setText(getMessage(maximum));
                textLine2.setText(R.string.operations_maximum);
                isMaximum = true;
            } else {
                textLine1.setText(getMessage(created));
                textLine2.setText(concatenate(finalDate, R.string.operations_next_record));
            }
        } else {
            buttonViewRecords.setEnabled(false); // "View records" button disabled.
            textLine1.setText(R.string.operations_saved_not);
            textLine2.setText(concatenate(finalDate, R.string.operations_first_record));
        }

        // Button "View items (records) created".
        buttonViewRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogListCreatedRecords(code, finalDate);
            }
        });
        // Button "OK".
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Update title and image with the sign.
     *
     * @param code:      code.
     * @param textTitle: title.
     * @param imageView: sign.
     */
    private void updateTitle(String code, TextView textTitle, ImageView imageView) {
        Cursor cursor = database.getCursorWhere("table_automatics", "*",
                "code='" + code + "'", "_id");
        if (cursor.moveToFirst()) {
            String title = database.getString(cursor, "title");
            String sign = database.getString(cursor, "sign");
            int resTitle = R.drawable.sign_expense;
            if (sign.equals("+")) {
                resTitle = R.drawable.sign_income;
            }
            textTitle.setText(title);
            imageView.setImageResource(resTitle);
        }
        cursor.close();
    }

    private String getMessage(int value) {
        String message = func.getstr(R.string.operations_saved);
        // The string must contain "%1". Otherwise indexOf returns -1 and substring(0, -1) throws.
        int first = message.indexOf("%1");
        return message.substring(0, first) + String.valueOf(value) +
                message.substring(first + 2, message.length());
    }

    /**
     * Concatenate text and date.
     *
     * @param date: Date.
     * @param text: Text.
     * @return: text and date to display.
     */
    private String concatenate(String date, int text) {
        return func.getstr(text) + "\n" + func.getCompleteDate(date);
    }

    /**
     * Update the sign images and the visibility of the day selector.
     */
    private void updateDialog() {
        int resIncome, resExpense, layoutEachVisibility = View.VISIBLE;

        // Monetary sign.
        if (sign.equals("+")) {
            resIncome = R.drawable.circular_income;
            resExpense = R.drawable.circular_expense_off;
        } else {
            resIncome = R.drawable.circular_income_off;
            resExpense = R.drawable.circular_expense;
        }
        imageIncome.setImageResource(resIncome);
        imageExpense.setImageResource(resExpense);

        // The listed periods keep the day selector visible.
        switch (period) {
            case PERIOD_WEEKLY:
            case PERIOD_MONTHLY:
            case PERIOD_BIMONTHLY:
            case PERIOD_QUARTERLY:
            case PERIOD_BIANNUAL:
                break;
            // Any period without a constant hides the day selector.
            default:
                layoutEachVisibility = View.GONE;
                break;
        }
        // "Day of the month": visible or hidden depending on the periodicity.
        layoutEach.setVisibility(layoutEachVisibility);
    }

    /**
     * Update line: "Day of the month" / "Day of the week" (by day number).
     *
     * @param day: Day.
     */
    private void updateTextEach(int day) {
        List<String> list;
        String text = "?";
        // "each" is 1-based and the lists are 0-based. Values outside the list show "?" instead of
        // throwing.
        day = day - 1;
        if (period == PERIOD_WEEKLY) {
            list = func.getListFromResource(R.array.week_days);
        } else {
            list = getDays();
        }
        if (day >= 0 && day < list.size()) {
            text = list.get(day);
        }
        spinnerEach.setText(text);
    }

    /**
     * Update line: "Day of the month" / "Day of the week" (by date).
     *
     * @param date: Date.
     */
    private void updateTextEach(String date) {
        // Expects "dd/MM/yyyy". Shorter strings leave the day text untouched. Day, month and year
        // are read from fixed offsets 0-2, 3-5 and 6-10.
        if (date.length() >= 10) {
            int day = func.strToInt(date.substring(0, 2));
            int month = func.strToInt(date.substring(3, 5)) - 1;
            int year = func.strToInt(date.substring(6, 10));

            if (period == PERIOD_WEEKLY) {
                Calendar calendar = Calendar.getInstance();
                // The month was converted to 0-based above, as Calendar.set requires.
                calendar.set(year, month, day);
                List<String> weekDays = func.getListFromResource(R.array.week_days);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek >= 1 && dayOfWeek <= 7) {
                    // DAY_OF_WEEK runs 1 (Sunday) to 7. This indexing therefore assumes the
                    // week_days array starts with Sunday. Weekly "each" is that DAY_OF_WEEK.
                    each = dayOfWeek;
                    spinnerEach.setText(weekDays.get(dayOfWeek - 1));
                }
            } else {
                List<String> days = getDays();
                String text;
                // A day of 0 or less (an unparsable day) falls back to the text for day 1. A day
                // above 31 would go past the 31-entry list.
                if (day > 0) {
                    each = day;
                    text = days.get(day - 1);
                } else {
                    text = func.getstr(R.string.day) + " 1";
                }
                spinnerEach.setText(text);
            }
        }
    }

    /**
     * List of periodicities.
     */
    private void showListFrequents() {
        // Get the current periodicity text.
        String oldValue = spinnerFrequent.getText().toString();
        // Build the dialog to show a list with all frequents.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        // List of frequents.
        final List<String> frequents = func.getListFromResource(R.array.frequent_list);
        // Adapter for frequents list.
        ListView listView = func.createListToChoose(dialog, oldValue, frequents);
        // Listener if you click on one of the frequents.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position is stored directly as the period code. The PERIOD_* constants
                // therefore rely on the order of frequent_list. Codes 0 and 2 have no constant,
                // and updateDialog hides the day selector for them.
                period = position;
                spinnerFrequent.setText(frequents.get(position));
                // The day text and "each" are rebuilt from the start date, because switching
                // between weekly and monthly changes the meaning of "each".
                updateTextEach(initialDate); // Update text: "Day of the month" / "Day of the week"
                updateDialog(); // Update the day selector visibility.
                dialog.dismiss();
            }
        });
    }

    private String getTextFrequent(int position) {
        List<String> frequents = func.getListFromResource(R.array.frequent_list);
        // period is used as an index into frequent_list. A stored period outside that list throws.
        return frequents.get(position);
    }

    /**
     * List of days of the week.
     */
    private void showListWeeks() {
        // Get text for the daytime of the movement.
        String oldValue = spinnerEach.getText().toString();
        // Build the dialog to show a list with all daytime of the movement.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        // List of week days.
        final List<String> weekDays = func.getListFromResource(R.array.week_days);
        // Adapter for weekdays list.
        ListView listView = func.createListToChoose(dialog, oldValue, weekDays);
        // Listener if you click on one of the weekdays.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Weekdays are stored 1-based, 1 to 7, matching updateTextEach(int).
                each = position + 1;
                spinnerEach.setText(weekDays.get(position));
                dialog.dismiss();
            }
        });
    }

    /**
     * List of days.
     *
     * @return List.
     */
    private List<String> getDays() {
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            days.add(func.getstr(R.string.day) + " " + i);
        }
        return days;
    }

    private void showListDays() {
        // Get text for the daytime of the movement.
        String oldValue = spinnerEach.getText().toString();
        // Build the dialog to show a list with all daytime of the movement.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        // List of days.
        final List<String> days = getDays();
        // Adapter for days list.
        ListView listView = func.createListToChoose(dialog, oldValue, days);
        // Listener if you click on one of the daytimes of the movement.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Days of the month are stored 1-based, 1 to 31.
                each = position + 1;
                spinnerEach.setText(days.get(position));
                dialog.dismiss();
            }
        });
    }

    private String getTextRepeat(int position) {
        List<String> repetitions = getRepetitions();
        // Position 0 means repeat forever, and position n means n times. So the stored repeat
        // value is also the repetition count, and it must be at most 50.
        return repetitions.get(position);
    }

    // List of repetitions.
    private List<String> getRepetitions() {
        List<String> repetitions = new ArrayList<>();
        repetitions.add(func.getstr(R.string.forever));
        repetitions.add("1 " + func.getstr(R.string.time));
        for (int i = 2; i <= 50; i++) {
            repetitions.add(String.valueOf(i) + " " + func.getstr(R.string.times));
        }
        return repetitions;
    }

    /**
     * List of repetitions: indefinitely, 1..50 times.
     */
    private void showListRepetitions() {
        // List of repetitions.
        final List<String> repetitions = getRepetitions();
        // Get text.
        String oldValue = spinnerRepeat.getText().toString();
        // Build the dialog to show a list with all repetitions.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        // Adapter for repetitions.
        ListView listView = func.createListToChoose(dialog, oldValue, repetitions);
        // Listener if you click on one of the repetitions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                repeat = position; // Repetitions.
                spinnerRepeat.setText(repetitions.get(position));
                dialog.dismiss();
            }
        });
    }

    /**
     * List of categories (income / expense).
     */
    private void showListCategories() {
        // Get text (category) for the one selected.
        String oldValue = spinnerCategory.getText().toString();
        final List<ModelCategories> categoryList;
        // Collect all entries registered in the database table
        categoryList = database.getListRowCategories(oldValue, sign, accountName, false);
        if (!categoryList.isEmpty()) {
            // Build the dialog to show a list with all categories.
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = this.dialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(context, func.isTablet(), categoryList);
            listView.setAdapter(adapter);
            // Listener if you click on one of the categories.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ModelCategories model = categoryList.get(position);
                    spinnerCategory.setText(model.getCategory());
                    dialog.dismiss();
                }
            });
        } else {
            // No category: message and button "New category".
            this.dialog.dialogCreateCategories(accountName);
        }
    }

    /**
     * List of accounts.
     */
    private void showListAccounts() {
        final List<ModelAccounts> accountsList = database.getListRowAccounts(accountName);
        // Build the dialog to show a list with all accounts.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), accountsList);
        listView.setAdapter(adapter);
        // Listener if you click on one of the accounts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ModelAccounts model = accountsList.get(position);
                accountName = model.getAccount();
                spinnerAccount.setText(accountName);
                // Categories depend on the account, so changing the account replaces the category.
                // It becomes spinner_text when the account has none.
                spinnerCategory.setText(getFirstCategory()); // First category (updated).
                dialog.dismiss();
            }
        });
    }

    private String getFirstCategory() {
        String value = func.getstr(R.string.spinner_text);
        // Collect categories for the current account and movement type (+/-).
        List<String> categories = database.getCategories(accountName, sign);
        if (!categories.isEmpty()) {
            value = categories.get(0); // Category selected set as first category.
        } else {
            spinnerCategory.setText(R.string.spinner_text);
        }
        return value;
    }

    /**
     * Dialog to delete an operation.
     *
     * @param target: view of the selected list item.
     */
    private void deleteOperation(final View target) {
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = this.dialog.setTextDialog(R.id.textBody);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_05); // Question
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        // "Yes" button.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(target);
                dialog.dismiss();
            }
        });
        // "Cancel" button.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Delete an operation.
     *
     * @param target: view of the selected list item.
     */
    private void delete(final View target) {
        // Select the animation configured for the view.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.delete);
        target.startAnimation(anim);
        // After the animation delay, delete the operation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row is deleted by pointer when the delayed post runs, after the animation.
                // If another item is selected during that delay, pointer has changed.
                database.delete("table_automatics", "_id='" + pointer + "'");
                updateAdapterAutomatics();
                func.toast(R.string.message_toast_02);
            }
        }, func.getAnimationDelay());
    }

    /*--------------------------- start: menu actions -------------------------------------------*/

    private boolean getBoolean(String key) {
        return database.getBoolean(cursor, key);
    }

    private void moveToPointer() {
        if (cursor.moveToFirst()) {
            do {
                if (getInteger("_id") == pointer) {
                    return;
                }
            } while (cursor.moveToNext());
        }
    }

    private int getInteger(String key) {
        return database.getInteger(cursor, key);
    }

    private String getString(String key) {
        return database.getString(cursor, key);
    }

    private void updateAdapterAutomatics() {
        cursor = database.getCursorOrder("table_automatics", "*", "_id");
        adapter.changeCursor(cursor); // Update the cursor.
    }

    private Cursor getCursorMovements(String code) {
        return database.getCursorWhere("table_movements", "*",
                "code='" + code + "'", "date_idx");
    }

    /**
     * Show options: view existing or delete created records, view first record.
     */
    private void menuCreatedRecords() {
        // These reads use the list cursor on the row the user tapped.
        moveToPointer();
        isEnabled = database.getBoolean(cursor, "enabled"); // Enabled / disabled.
        String code = database.getString(cursor, "code"); // Code.
        String nextDate = database.getString(cursor, "next_date"); // Next date.
        isMaximum = false;
        int repeat = database.getInteger(cursor, "repeat");
        int counter = database.getInteger(cursor, "counter");
        // Maximum register created.
        if (repeat != 0 && counter >= repeat) {
            isMaximum = true;
        }

        // Show dialog: view records created.
        dialogListCreatedRecords(code, nextDate);
    }

    /**
     * Show a list with the records created from the frequent movement.
     *
     * @param code:     code.
     * @param nextDate: next date.
     */
    private void dialogListCreatedRecords(final String code, String nextDate) {
        final Currency currency = new Currency(context);
        final Cursor cursor = getCursorMovements(code);
        final AdapterList adapterList = new AdapterList(context, cursor, database, func, currency,
                TEXT_SMALL, false);
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_schedule, true);
        // EditRecords refreshes this list and its total from these keys.
        preferences.edit().putString("cursor_where", "code='" + code + "'").putString("cursor_order", "date_idx")
                .putString("sum_where", "code='" + code + "'").apply();

        // Total.
        final TextView textTotal = this.dialog.setTotalText(R.id.textTotal);
        textTotal.setText(currency.format(getTotal(cursor)));

        // Adapter for the list of schedule records.
        final ListView listSchedule = this.dialog.setListViewDialog(R.id.listSchedule);
        listSchedule.setAdapter(adapterList);

        // Button "Delete".
        final Button buttonDeleteAll = this.dialog.setButtonDialog(R.id.buttonDeleteAll);
        // Button "Close".
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
        // Text line: Information / Message.
        final TextView textInfo = this.dialog.setTextDialog(R.id.textInfo);
        // The count is read once. Deleting single records through EditRecords does not refresh
        // this flag.
        final boolean empty = cursor.getCount() == 0 ? true : false;
        textInfo.setText(getInfoMessage(nextDate, empty));

        buttonDeleteAll.setEnabled(!empty);
        // List of records: by pressing an item.
        listSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Menu actions: "Edit", "Delete", "Cancel".
                EditRecords editRecords = new EditRecords(activity, context, view,
                        adapterList, id);
                editRecords.setTextTotal(textTotal, ""); // Unsigned, as getTotal sums it.
                editRecords.showMenuActions();
            }
        });

        // By pressing "Delete".
        buttonDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllCreatedRecords(code, listSchedule, buttonDeleteAll, textTotal, textInfo);
            }
        });

        // By pressing "Close".
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cursor is closed only by the Close button. Dismissing the dialog any other
                // way leaves it open.
                if (cursor != null) {
                    cursor.close(); // Close cursor.
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Get information message.
     *
     * @param nextDate: Next date.
     * @param isEmpty:  Is the adapter empty?
     * @return: Information message.
     */
    private String getInfoMessage(String nextDate, boolean isEmpty) {
        String infoMessage;
        if (isEnabled) {
            if (isMaximum) {
                infoMessage = func.getstr(R.string.operations_maximum);
            } else {
                int res = R.string.operations_next_record;
                if (isEmpty) {
                    res = R.string.operations_first_record;
                }
                infoMessage = concatenate(nextDate, res);
            }
        } else {
            infoMessage = func.getstr(R.string.operations_inactive);
        }
        return infoMessage;
    }

    /**
     * Calculate total.
     *
     * @param cursor: cursor with results.
     * @return double: total
     */
    private double getTotal(Cursor cursor) {
        double amount, total = 0.0;
        if (cursor.moveToFirst()) {
            do {
                amount = database.getDouble(cursor, "amount");
                total = total + amount;
            } while (cursor.moveToNext());
            // The cursor is moved back to the start after summing, so the adapter that shares it
            // begins at the first row.
            cursor.moveToFirst(); // set the cursor at the top position.
        }
        return total;
    }

    /**
     * Dialog to delete all created records.
     *
     * @param code:            code.
     * @param listSchedule:    list of records.
     * @param buttonDeleteAll: "Delete" button.
     * @param textTotal:       total.
     * @param textInfo:        the information text.
     */
    private void deleteAllCreatedRecords(final String code, final ListView listSchedule,
                                         final Button buttonDeleteAll, final TextView textTotal,
                                         final TextView textInfo) {
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = this.dialog.setTextDialog(R.id.textBody);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_16); // Question
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        // "Yes" button.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(code, listSchedule, buttonDeleteAll, textTotal);
                textInfo.setText(R.string.operations_inactive);
                dialog.dismiss();
            }
        });
        // "Cancel" button.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Delete records.
     *
     * @param code:            code.
     * @param listSchedule:    list of records.
     * @param buttonDeleteAll: "Delete" button.
     * @param textTotal:       total.
     */
    private void delete(String code, ListView listSchedule, Button buttonDeleteAll, TextView textTotal) {
        // Delete all records.
        database.delete("table_movements", "code='" + code + "'");
        // Deactivate the frequent movement.
        database.operationDeactivate(pointer);
        // Textview: total.
        Currency currency = new Currency(context);
        textTotal.setText(currency.format(0.0));
        Cursor cursor = getCursorMovements(code);
        // New adapter for the list.
        AdapterList adapterList = new AdapterList(context, cursor, database, func,
                currency, TEXT_SMALL, false);
        // Update list: 0 items.
        listSchedule.setAdapter(adapterList);
        buttonDeleteAll.setEnabled(false);
        // The list cursor is swapped through changeCursor, which closes the old one, so fields
        // read later come from a new query.
        updateAdapterAutomatics(); // Update adapter.
    }

    /**
     * Reset an operation.
     */
    private void reactivateOperation() {
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = this.dialog.setTextDialog(R.id.textBody);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_18); // Question
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        // "Yes" button.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetOperation().execute();
                dialog.dismiss();
            }
        });
        // "Cancel" button.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class StartOperation extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog dlg;

        private String code, initialDate, finalDate;
        private int period, each, repeat, createdRecords;

        public StartOperation(String code, String initialDate, int period, int each, int repeat) {
            this.code = code;
            this.initialDate = initialDate;
            this.period = period;
            this.each = each;
            this.repeat = repeat;
        }

        @Override
        protected void onPreExecute() {
            dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress),
                    func.getstr(R.string.message_progress_02));
            dlg.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return createRecordsInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showCreated(success);
        }

        /**
         * Records are generated first. getMatches and getFinalDate then only compute the count and
         * the end date for the result dialog.
         */
        protected Boolean createRecordsInBackground(Void... params) {
            try {
                // Create records and get the finish date.
                schedules.createRecordsFromOperation(code);
                createdRecords = schedules.getMatches(initialDate, period, each, repeat);
                finalDate = schedules.getFinalDate(initialDate, period, each);

                Log.i(TAG, "createdRecords: " + createdRecords);
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }
            // The task returns true even when an exception was caught, so the saved dialog is
            // shown, possibly with a null finalDate or a count of 0.
            return true;
        }

        protected void showCreated(Boolean success) {
            // The progress dialog is dismissed only if the task was not cancelled.
            if (isCancelled() == false) {
                dlg.dismiss();
                if (success) {
                    func.toast(R.string.message_toast_01);
                    // repeat is passed as the maximum, so reaching it shows the "maximum" message.
                    dialogSaved(code, finalDate, createdRecords, repeat);
                    updateAdapterAutomatics();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ResetOperation extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog dlg;

        private String code, initialDate, finalDate;
        private int period, each, repeat, createdRecords;

        @Override
        protected void onPreExecute() {
            // The fields are read on the UI thread, from the list cursor row whose _id is pointer.
            moveToPointer();
            Log.i(TAG, "reactivate() - " + getString("title"));
            period = getInteger("period");
            each = getInteger("each");
            repeat = getInteger("repeat");
            initialDate = getString("initial_date");
            code = getString("code");
            dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress),
                    func.getstr(R.string.message_progress_02));
            dlg.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return reactivateInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showReactivated(success);
        }

        protected Boolean reactivateInBackground(Void... params) {
            try {
                // Setting isEnabled changes the fragment field read by getInfoMessage. It is not a
                // value local to this task.
                isEnabled = true;
                // Old records are removed before the operation is reactivated and records are
                // created again, so resetting never duplicates movements.
                database.delete("table_movements", "code='" + code + "'");
                database.operationActivate(pointer, initialDate);
                // Create records and get the finish date.
                schedules.createRecordsFromOperation(code);
                createdRecords = schedules.getMatches(initialDate, period, each, repeat);
                finalDate = schedules.getFinalDate(initialDate, period, each);

                Log.i(TAG, "createdRecords: " + createdRecords);
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }
            return true;
        }

        protected void showReactivated(Boolean success) {
            if (isCancelled() == false) {
                dlg.dismiss();
                if (success) {
                    func.toast(R.string.message_toast_01);
                    dialogSaved(code, finalDate, createdRecords, repeat);
                    updateAdapterAutomatics();
                }
            }
        }
    }

    /*---------------------------- start: calendar ---------------------------------------------*/

    /**
     * Dialog with calendar to set the date.
     */
    public void dialogCalendar() {
        // The calendar works on copies: month and year are the page shown, and current* is the
        // selection. initialDate changes only through updateDate, so Cancel keeps the old start
        // date.
        currentDate = initialDate;
        currentDay = func.getDayNumber(currentDate);
        currentMonth = month = func.getMonthNumber(currentDate);
        currentYear = year = func.getYearNumber(currentDate);
        Log.i(TAG, func.doubleDigit(currentDay) + "/" + func.doubleDigit(currentMonth) + "/" + currentYear);
        final List<TextView> dayCells = new ArrayList<>();
        List<String> weekDays = func.getListFromResource(R.array.week_days);
        List<Integer> ids = Arrays.asList(
                R.id.r1c1, R.id.r1c2, R.id.r1c3, R.id.r1c4, R.id.r1c5, R.id.r1c6, R.id.r1c7,
                R.id.r2c1, R.id.r2c2, R.id.r2c3, R.id.r2c4, R.id.r2c5, R.id.r2c6, R.id.r2c7,
                R.id.r3c1, R.id.r3c2, R.id.r3c3, R.id.r3c4, R.id.r3c5, R.id.r3c6, R.id.r3c7,
                R.id.r4c1, R.id.r4c2, R.id.r4c3, R.id.r4c4, R.id.r4c5, R.id.r4c6, R.id.r4c7,
                R.id.r5c1, R.id.r5c2, R.id.r5c3, R.id.r5c4, R.id.r5c5, R.id.r5c6, R.id.r5c7,
                R.id.r6c1, R.id.r6c2, R.id.r6c3, R.id.r6c4, R.id.r6c5, R.id.r6c6, R.id.r6c7
        );
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_calendar, true);
        ImageButton buttonLeft = this.dialog.setHeaderImageButton(R.id.buttonLeft);
        ImageButton buttonRight = this.dialog.setHeaderImageButton(R.id.buttonRight);
        textCompleteDate = this.dialog.setCellSunday(R.id.textDate);
        textMonth = this.dialog.setHeaderDialog(R.id.textMonth);
        TextView h1 = this.dialog.setHeaderDialog(R.id.h1);
        h1.setText(shortDay(weekDays.get(0)));
        TextView h2 = this.dialog.setHeaderDialog(R.id.h2);
        h2.setText(shortDay(weekDays.get(1)));
        TextView h3 = this.dialog.setHeaderDialog(R.id.h3);
        h3.setText(shortDay(weekDays.get(2)));
        TextView h4 = this.dialog.setHeaderDialog(R.id.h4);
        h4.setText(shortDay(weekDays.get(3)));
        TextView h5 = this.dialog.setHeaderDialog(R.id.h5);
        h5.setText(shortDay(weekDays.get(4)));
        TextView h6 = this.dialog.setHeaderDialog(R.id.h6);
        h6.setText(shortDay(weekDays.get(5)));
        final TextView h7 = this.dialog.setHeaderDialog(R.id.h7);
        h7.setText(shortDay(weekDays.get(6)));

        // Start of the week ("sunday" or "monday").
        String startDay = preferences.getString("week_start_day", "sunday");
        // The headers are rotated so that Monday comes first, matching the offsets in
        // updateDialogCalendar.
        if (startDay.equals("monday")) {
            h1.setText(shortDay(weekDays.get(1)));
            h2.setText(shortDay(weekDays.get(2)));
            h3.setText(shortDay(weekDays.get(3)));
            h4.setText(shortDay(weekDays.get(4)));
            h5.setText(shortDay(weekDays.get(5)));
            h6.setText(shortDay(weekDays.get(6)));
            h7.setText(shortDay(weekDays.get(0)));
        }

        // Buttons "OK" and "Cancel".
        final Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
        for (int i = 0; i < ids.size(); i++) {
            dayCells.add(this.dialog.setHeaderDialog(ids.get(i)));
        }

        // Left arrow button.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paging past January wraps to December of the previous year, and past December to
                // January of the next year.
                if (month > 1) {
                    month = month - 1;
                } else {
                    month = 12;
                    year = year - 1;
                }
                updateDialogCalendar(dayCells);
            }
        });
        // Right arrow button.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (month < 12) {
                    month = month + 1;
                } else {
                    month = 1;
                    year = year + 1;
                }
                updateDialogCalendar(dayCells);
            }
        });

        // Complete date. Click: "Ok".
        textCompleteDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDate();
                dialog.dismiss();
            }
        });
        // Button "OK".
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDate();
                dialog.dismiss();
            }
        });
        // Cancel button.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        updateDialogCalendar(dayCells);
    }

    /**
     * Update initial date, day of the month / week and month / date to start the schedule
     * configuration (operation).
     */
    private void updateDate() {
        // A new start date also resets "each"; for a weekly period updateTextEach below sets it to
        // the weekday.
        each = func.getDayNumber(currentDate); // Day number.
        initialDate = currentDate; // Initial date.
        spinnerStartDate.setText(func.getDateToDisplay(currentDate));
        updateTextEach(currentDate); // Week day.
    }

    /**
     * Update calendar, current date and position.
     *
     * @param cells: Cells to update content.
     */
    private void updateDialogCalendar(List<TextView> cells) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 so DAY_OF_WEEK below gives the weekday of the month's first day.
        // Calendar months are 0-based, hence month - 1.
        calendar.set(year, (month - 1), 1);
        // getActualMaximum gives the true length of this month, for example 29 for February in a
        // leap year. Counting stops there.
        int lastCell = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_WEEK);

        String date = "";
        if (month >= 1 && month <= 12) {
            date = func.getElementFromResource(month - 1, R.array.months) + ", " + year; // Output: Month, year.
        }
        textMonth.setText(date);

        // Offset of the first cell against the first week day of the month.
        int counterDay = 1, offset; // Day counter and cell offset.
        if (preferences.getString("week_start_day", "sunday").equals("monday")) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // With Monday as the first column, a month starting on Sunday (startDay 1) needs
            // offset -5 so the first number lands in the seventh cell: 6 + (-5) = 1 >= 1. Any
            // other start needs offset 2, so a Monday start (startDay 2) fills cell 0 because 0 +
            // 2 >= 2.
            offset = startDay == Calendar.SUNDAY ? -5 : 2;
        } else {
            // With Sunday as the first column, cell i shows a day once i + 1 reaches DAY_OF_WEEK
            // of the 1st. A month starting on Wednesday (4) leaves cells 0 to 2 empty.
            offset = 1;
        }

        for (int i = 0; i < cells.size(); i++) {
            final TextView cell = cells.get(i); // Cells: empty, number or current date.
            // Cells before the first weekday, and cells after the last day of the month, are
            // hidden rather than removed, so the 42-cell grid keeps its shape. 42 cells is six
            // weeks, enough for a 31-day month starting in the last column.
            if ((i + offset) >= startDay && counterDay <= lastCell) {
                calendar.set(year, (month - 1), counterDay);
                cell.setVisibility(View.VISIBLE);
                cell.setText(String.valueOf(counterDay));
                cell.setBackgroundResource(appTheme.getCellNormalResource());

                // The focused cell is only drawn while the shown month and year are the ones
                // holding the selected day. Paging to another month leaves textLastCell on the
                // cell from the earlier page.
                if ((counterDay == currentDay) && ((month - 1) == (currentMonth - 1))
                        && (year == currentYear)) {
                    // month - 1 + 1 equals month. The date is built as dd/MM/yyyy, the same format
                    // that updateTextEach(String) slices by position.
                    currentDate = func.doubleDigit(counterDay) + "/"
                            + func.doubleDigit(month - 1 + 1) + "/" + year;
                    textCompleteDate.setText(func.getCompleteDate(currentDate));
                    cell.setBackgroundResource(appTheme.getCellFocusedResource());
                    textLastCell = cell;
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get the selected day.
                        currentDay = func.strToInt(cell.getText().toString());
                        currentMonth = month;
                        currentYear = year;
                        currentDate = func.doubleDigit(currentDay) + "/"
                                + func.doubleDigit(currentMonth) + "/" + currentYear;
                        textCompleteDate.setText(func.getCompleteDate(currentDate));
                        // Blur the previously focused cell.
                        textLastCell.setBackgroundResource(appTheme.getCellNormalResource());
                        cell.setBackgroundResource(appTheme.getCellFocusedResource());
                        textLastCell = cell;
                    }
                });
                counterDay++;
            } else {
                cell.setText("");
                cell.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Get the names of the days of the week abbreviated to 3 characters.
     *
     * @param value: day of the week.
     * @return: String
     */
    private String shortDay(String value) {
        String day = value;
        // Names shorter than 3 characters are kept whole.
        if (value.length() >= 3) {
            day = value.substring(0, 3);
        }
        return day;
    }
}
