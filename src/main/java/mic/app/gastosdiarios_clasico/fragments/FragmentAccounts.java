/*
 * Lists money accounts with up to four per-currency totals in a header, and runs the dialogs that
 * create, edit, delete, reset, inspect and re-icon an account, transfer between accounts and
 * refresh exchange rates. Most actions end by starting asyncUpdate. Its background step recomputes
 * each account's income, expense and balance from its movements, writes them back and totals them
 * per ISO code. Its UI step fills the header and re-binds the list. Dialogs share state through
 * fields: pointer holds the chosen account's row id, the account* fields carry edit values until
 * SaveAccount writes them, and the cursor field backs both the list and the read helpers.
 */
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.AddNewCurrencies;
import mic.app.gastosdiarios_clasico.utils.Calculator;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.RequestExchange;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAccounts extends Fragment {

    private static final String TAG = "ACCOUNT_TAG";
    /**
     * Positions in the action menu built by showMenuActions. They assume getListActions(true)
     * supplies the first three entries in edit, delete, details order, so the two appended entries
     * land at 3 and 4.
     */
    private static final int ACCOUNT_EDIT = 0;
    private static final int ACCOUNT_DELETE = 1;
    private static final int ACCOUNT_DETAILS = 2;
    private static final int ACCOUNT_RESET = 3;
    private static final int ACCOUNT_CHANGE_ICON = 4;
    /**
     * Shared static handle, reassigned each time a view is created; every query and write below
     * goes through it.
     */
    private static Database database;
    /**
     * Guard set by asyncUpdate before reading balances and cleared only in its onPostExecute. A
     * task that starts while another is still reading skips the read and keeps its empty totals
     * list.
     */
    private boolean isWorking = false;
    /**
     * Row id (_id in table_accounts) of the account the current menu action applies to. It is set
     * from the list item id in showMenuActions, reset to 0 when a new account is being created,
     * and passed to writeAccount by SaveAccount.
     */
    private int pointer;
    /**
     * Scratch totals that readingDatabase overwrites for each account in turn; SaveAccount also
     * passes these same fields to writeAccount.
     */
    private double accountIncome;
    private double accountExpense;
    private double accountBalance;
    /**
     * Editable account settings. editAccount fills them with defaults or from the current cursor
     * row, the dialog's switches and pickers change them, and SaveAccount reads them.
     */
    private double accountInitialBalance;
    private double accountPositiveMax;
    private double accountNegativeMax;
    private double accountRate;
    private boolean accountIsBalancePositive;
    private boolean accountIsIncludeForTotal;
    private boolean accountIsSelected;
    private boolean isNewAccount;
    private String accountIcon;
    private String accountName;
    private String accountSign;
    private String accountIsoCode;
    private String accountDescription;
    /**
     * ISO code of the app's main currency, read once in onCreateView. The totals list starts with
     * it, and foreign-currency accounts are converted toward it.
     */
    private String appIsoCode;
    /**
     * Date of the pending transfer. It is taken from func.getDate() when the transfer dialog opens
     * and re-read from the real_date preference at save time.
     */
    private String realDate;
    /**
     * Filled by getAccountInfo for the details dialog: the applicable limit, the stored balance,
     * and the room left between them.
     */
    private double limitAccount;
    private double currentBalance;
    private double balanceAccount;
    private Activity activity;
    private Currency currency;
    private Context context;
    private AdapterAccounts adapter;
    private SharedPreferences preferences;
    private Function func;
    private CustomDialog dialog;
    /**
     * Kept as a field so SaveAccount can dismiss the edit dialog, which it does only after a
     * successful write.
     */
    private Dialog dlgEdit;
    /**
     * Accounts cursor currently held by the list adapter. updateAdapter replaces it, and the
     * getString, getDouble and getBoolean helpers read whatever row it is positioned on.
     */
    private Cursor cursor;
    private ListView listAccounts;
    private LinearLayout layoutProgress;
    private IconFactory iconFactory;
    private TextView textTotal1;
    private TextView textTotal2;
    private TextView textTotal3;
    private TextView textTotal4;
    private EditText editDetail;
    private EditText editAmount;
    private EditText editAccountName;
    private EditText editInitialBalance;
    private EditText editLimitNegative;
    private EditText editLimitPositive;
    private ImageView imageAccount;
    private ImageView imageBalance;
    private ImageView imageTotal;
    private Button buttonSave;
    private Button spinnerSource;
    private Button spinnerTarget;
    private Button spinnerType;
    private Button spinnerCurrency;
    private Button spinnerDate;
    private Button spinnerTime;
    private LinearLayout layoutNegative;
    private LinearLayout layoutPositive;
    /**
     * Checkbox of the delete dialog. delete reads it, so it must first be set by deleteAccount
     * building that dialog.
     */
    private CheckBox checkDelete;
    private LinearLayout layoutLine1;
    private LinearLayout layoutLine2;
    /**
     * Created in onResume; save uses it to track each new transfer.
     */
    private SetAnalytics analytics;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both the context and the host activity are captured here because the helpers built in
        // onCreateView, and the dialogs, need them.
        this.context = context;
        this.activity = this.getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflectively clears, on this instance, a field named D declared on the support
            // Fragment class. The lookup is by exact name, so if that class declares no such field
            // the detach fails with a RuntimeException wrapping NoSuchFieldException.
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
        // A new tracker is built on every resume, labelled with this class's simple name.
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Helpers are created before the theme and before any database read because the views and
        // the adapter built below take them as arguments.
        View layout = inflater.inflate(R.layout.fragment_accounts, container, false);
        this.currency = new Currency(context);
        this.func = new Function(context);
        this.dialog = new CustomDialog(context, activity);
        database = new Database(context);
        Theme theme = new Theme(context, layout);
        this.preferences = func.getSharedPreferences();
        this.appIsoCode = database.getISOCode();
        // The icon factory is shared from ActivityMain's static field rather than created here.
        this.iconFactory = ActivityMain.iconFactory;

        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        textTotal1 = theme.setTotalText(R.id.textTotal1);
        textTotal2 = theme.setTotalText(R.id.textTotal2);
        textTotal3 = theme.setTotalText(R.id.textTotal3);
        textTotal4 = theme.setTotalText(R.id.textTotal4);
        layoutLine1 = (LinearLayout) layout.findViewById(R.id.layoutTotalLine1);
        layoutLine2 = (LinearLayout) layout.findViewById(R.id.layoutTotalLine2);
        layoutProgress = (LinearLayout) layout.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);

        Button buttonAddAccount = theme.setButton(R.id.buttonNewAccount);
        Button buttonTransfer = theme.setButton(R.id.buttonTransfer);
        ImageButton imageButtonUpdate = (ImageButton) layout.findViewById(R.id.imageButtonUpdate);
        theme.changeDrawableColor(imageButtonUpdate, theme.getDialogTextColor());
        imageButtonUpdate.setBackgroundResource(theme.getButtonBackground());

        // Default accounts are seeded on an empty table before the first cursor is opened, so the
        // adapter sees them.
        if (database.isEmpty("table_accounts"))
            database.createAccounts(false);

        //loading data
        cursor = getCursorAccount();
        // The adapter starts on the cursor just opened, which also stays in the cursor field for
        // the edit helpers. Until asyncUpdate recomputes them, the list shows the balances last
        // written to the table.
        adapter = new AdapterAccounts(context, cursor, database, currency, preferences, iconFactory);
        listAccounts = theme.setListView(R.id.listAccounts);
        listAccounts.setAdapter(adapter);
        // The item id from the adapter is used as the account's _id, so the menu actions address
        // the tapped row directly rather than by list position.
        listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                showMenuActions(view, id);
            }
        });

        buttonAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editAccount(true);
            }
        });
        buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTransfer();
            }
        });
        imageButtonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRates();
            }
        });

        // First refresh: recomputes every balance in the background, then fills the header totals
        // and re-binds the list.
        new asyncUpdate().execute();
        return layout;
    }

    /**
     * AsyncTask callbacks and delayed handlers may run after the user has left this screen. UI
     * updates therefore proceed only while the fragment is added, attached, not being removed and
     * still has its view.
     */
    private boolean isFragmentSafe() {
        return !(isRemoving() || getActivity() == null || isDetached() || !isAdded() || getView() == null);
    }

    /**
     * Runs on the AsyncTask background thread. For every account it sums income and expense
     * movements, adds the signed initial balance, and writes the three results back to the row.
     * Balances of accounts marked include_total are accumulated into one total per ISO code. The
     * returned list always starts with the app currency at zero, so an included account in that
     * currency adds into slot 0, and the header's first total is the app currency.
     */
    private List<ModelAccounts> readingDatabase() {

        List<ModelAccounts> listTotals = new ArrayList<>();

        String appSymbol = database.getSymbolFromIsoCode(appIsoCode);
        listTotals.add(new ModelAccounts(0, appIsoCode, appSymbol));

        Cursor cursor = getCursorAccount();
        if (cursor.moveToFirst()) {
            do {
                String account = database.getString(cursor, "account");
                String sign = database.getString(cursor, "sign");
                String isoCode = database.getString(cursor, "iso_code");
                double initialBalance = database.getDouble(cursor, "initial_balance");

                // The extra filter is empty, so these sums cover all of the account's movements
                // with no date limit.
                accountIncome = getSum(account, "+", "");
                accountExpense = getSum(account, "-", "");
                // An expense-type account stores its initial balance as a positive number that
                // counts against it. Example: initial 100 on a '-' account with 50 income and 20
                // expense gives -100 + 50 - 20 = -70; the same figures on a '+' account give 130.
                accountBalance = accountIncome - accountExpense;

                // Initial balance
                if (sign.equals("-")) {
                    // This is an expense, subtract the initial balance
                    initialBalance = initialBalance * -1;
                }

                // Add Initial Balance to Balance
                accountBalance = initialBalance + accountIncome - accountExpense;

                //Update all previous accounts with empty isoCode
                if (isoCode != null && isoCode.isEmpty()) {
                    // An account whose iso_code is empty is given the app currency permanently,
                    // and the local copy is updated so this same pass totals it under that code. A
                    // null iso_code does not match this check and is left as is.
                    database.update("table_accounts", "iso_code", appIsoCode, "account='" + account + "'");
                    Log.i(TAG, "Updating account with empty iso code: " + account);
                    isoCode = appIsoCode;
                }

                // Accounts excluded from the total still get their balances written below; only
                // the per-currency accumulation skips them.
                boolean includeForTotal = database.getBoolean(cursor, "include_total");
                if (includeForTotal) {
                    // A currency seen for the first time gets a new entry, with its symbol looked
                    // up from the account. Later accounts in the same currency add into that
                    // entry. Example: balances 50 and 30 in a second currency give one entry of 80
                    // after the second account.
                    int index = search(isoCode, listTotals);
                    if (index == -1) {
                        String _symbol = database.getSymbolFromAccount(account);
                        listTotals.add(new ModelAccounts(accountBalance, isoCode, _symbol));
                    } else {
                        final ModelAccounts model = listTotals.get(index);
                        double total = model.getTotal();
                        total += accountBalance;
                        model.setTotal(total);

                        listTotals.set(index, model);
                    }
                }
                // Persists income, expense and balance, so the list adapter shows the new figures
                // after updateAdapter.
                database.writeAccount(account, accountIncome, accountExpense, accountBalance);
            } while (cursor.moveToNext());
        }
        // This local cursor is separate from the adapter's, so closing it does not affect the
        // list.
        cursor.close();
        return listTotals;
    }

    /**
     * Fills up to four header slots from the totals list, in list order; currencies beyond the
     * fourth are not shown. Slot 1 holds the app currency because readingDatabase puts it first.
     * Example: three currencies fill slots 1 to 3, show the second line, and hide slot 4 while
     * keeping its space. An empty list only arrives when asyncUpdate skipped its read, and then
     * both lines are hidden.
     */
    private void updateBalances(List<ModelAccounts> listTotals) {

        int size = listTotals.size();
        if (size == 0) {
            layoutLine1.setVisibility(View.INVISIBLE);
            layoutLine2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "No currencies...");
        } else if (size == 1) {
            // Updating first currency
            textTotal1.setText(getTotalFrom(0, listTotals));
            // With one currency the second line is removed from the layout, and slot 2 is hidden
            // but keeps its width.
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "One currency...");
        } else if (size == 2) {
            // Updating currency totals
            textTotal1.setText(getTotalFrom(0, listTotals));
            textTotal2.setText(getTotalFrom(1, listTotals));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.VISIBLE);
            Log.i(TAG, "Two currencies...");
        } else if (size == 3) {
            // Updating currency totals
            textTotal1.setText(getTotalFrom(0, listTotals));
            textTotal2.setText(getTotalFrom(1, listTotals));
            textTotal3.setText(getTotalFrom(2, listTotals));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.INVISIBLE);
            Log.i(TAG, "Three currencies...");
        } else if (size >= 4) {
            // Updating currency totals
            textTotal1.setText(getTotalFrom(0, listTotals));
            textTotal2.setText(getTotalFrom(1, listTotals));
            textTotal3.setText(getTotalFrom(2, listTotals));
            textTotal4.setText(getTotalFrom(3, listTotals));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.VISIBLE);
            Log.i(TAG, "Four currencies or more...");
        }
    }

    /**
     * Formats one total with its own ISO code and symbol; position must be below the list size.
     */
    private String getTotalFrom(int position, List<ModelAccounts> listTotals) {
        final ModelAccounts modelAccounts = listTotals.get(position);
        return currency.format(modelAccounts.getTotal(), modelAccounts.getIsoCode(), modelAccounts.getSymbol());
    }

    // Search for a currency from a model list
    private int search(String isoCode, List<ModelAccounts> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ModelAccounts account = list.get(i);
            String tempCode = account.getIsoCode();
            if (tempCode.equals(isoCode))
                return i; // isoCode found, return index
        }
        // isoCode not found, return -1
        return -1;
    }

    /**
     * Opens the per-account action menu. The tapped row's view is kept for the delete animation,
     * and its id becomes pointer, which each action uses to find the account. The menu closes
     * after any choice; a position outside the five known cases only closes it.
     */
    private void showMenuActions(final View view, long id) {
        pointer = (int) id;

        final Dialog dialog1 = dialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> items = func.getListActions(true);
        // Appended after the shared actions, so reset and change icon land at the positions the
        // ACCOUNT_RESET and ACCOUNT_CHANGE_ICON constants expect.
        items.add(new ModelImageText(R.drawable.option_reset_account, R.string.account_reset));
        items.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

        ListView listView = dialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                switch (position) {
                    case ACCOUNT_EDIT:
                        editAccount(false);
                        break;
                    case ACCOUNT_DELETE:
                        deleteAccount(view);
                        break;
                    case ACCOUNT_DETAILS:
                        detailsAccount();
                        break;
                    case ACCOUNT_RESET:
                        resetAccount();
                        break;
                    case ACCOUNT_CHANGE_ICON:
                        // false makes the chosen icon go straight to the account row instead of
                        // into the edit dialog.
                        showGalleryIcons(false);
                        break;
                }
                dialog1.dismiss();
            }
        });
    }

    // Show dialog transfer balance
    private void dialogTransfer() {

        // Builds the transfer dialog. Its views are stored in fields because saveTransfer and save
        // read them later. The date and time pickers write into their own buttons, and the time is
        // read back from spinnerTime when saving.
        final Dialog dialog1 = this.dialog.buildDialog(R.layout.dialog_transfer, true);
        ImageView imageCalculator = (ImageView) dialog1.findViewById(R.id.imageCalculator);
        editAmount = (EditText) dialog1.findViewById(R.id.editAmount);
        spinnerSource = this.dialog.setSpinnerDialog(R.id.spinnerSource);
        spinnerTarget = this.dialog.setSpinnerDialog(R.id.spinnerTarget);
        editDetail = (EditText) dialog1.findViewById(R.id.editDetail);
        this.dialog.setTextDialog(R.id.text1);
        this.dialog.setTextDialog(R.id.text2);
        this.dialog.setTextDialog(R.id.text3);
        spinnerDate = this.dialog.setSpinnerDialog(R.id.spinnerDate);
        spinnerTime = this.dialog.setSpinnerDialog(R.id.spinnerTime);

        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

        // Today's date is the default. It is handed to CustomDialog and also shown in the date
        // button in display form.
        realDate = func.getDate();
        this.dialog.updateRealDate(realDate);

        spinnerDate.setText(func.getDateToDisplay(realDate));
        spinnerTime.setText(func.getTimeToDisplay(func.getTime()));

        // Checks for changes in edit text
        editAmount.addTextChangedListener(func.getWatcher(editAmount, buttonOk));
        // Set after the watcher is attached, so the dialog opens with OK disabled while the amount
        // field is still empty.
        buttonOk.setEnabled(false);

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculator writes its result into editAmount, which in turn triggers the
                // watcher that enables OK.
                new Calculator(editAmount, context, activity);
            }
        });
        spinnerSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts(spinnerSource);
            }
        });
        spinnerTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts(spinnerTarget);
            }
        });
        spinnerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.Calendar(spinnerDate);
            }
        });
        spinnerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dialogTime(spinnerTime);
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTransfer(dialog1);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });
    }

    private void saveTransfer(Dialog dialog) {

        boolean isAmountValid;
        String sourceAccount = spinnerSource.getText().toString();
        String targetAccount = spinnerTarget.getText().toString();
        // The ISO codes are looked up before validation but compared only once the accounts pass
        // the checks.
        String sourceIsoCode = database.getISOCodeFromAccount(sourceAccount);
        String targetIsoCode = database.getISOCodeFromAccount(targetAccount);
        String strAmount = editAmount.getText().toString();
        String strDetail = editDetail.getText().toString();
        // The description is stored on both movements: the optional detail, then a space only if
        // the detail is not empty, then a bracketed note naming the source and target accounts.
        // Example: detail rent with accounts A and B gives rent followed by the note with A -> B;
        // an empty detail gives just the note.
        String strDescription = strDetail + (strDetail.isEmpty() ? "" : " ")
                + "(" + func.getstr(R.string.transfer) + " " + func.getstr(R.string.account_text_05)
                + " " + sourceAccount + " -> " + func.getstr(R.string.account_text_06)
                + " " + targetAccount + ")";

        // Checks run in order and stop at the first problem, each with its own attention dialog:
        // no source chosen (its button still shows the placeholder text), no target, the same
        // account twice, or an amount that is not a valid number. The transfer dialog stays open
        // so the input can be corrected.
        if (sourceAccount.equals(func.getstr(R.string.spinner_text))) {
            this.dialog.createDialog(R.string.message_attention_16, "", R.layout.dialog_attention);
            isAmountValid = false;
        } else if (targetAccount.equals(func.getstr(R.string.spinner_text))) {
            this.dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
            isAmountValid = false;
        } else if (sourceAccount.equals(targetAccount)) {
            this.dialog.createDialog(R.string.message_attention_18, "", R.layout.dialog_attention);
            isAmountValid = false;
        } else if (!func.isValidDouble(strAmount)) {
            String message = func.getstr(R.string.message_attention_46);
            this.dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
            isAmountValid = false;
        } else {
            isAmountValid = true;
        }

        // A valid cross-currency transfer never saves directly. It always hands off to the converter
        // dialog, which supplies a separate target amount.
        if (isAmountValid && !sourceIsoCode.equals(targetIsoCode)) {
            isAmountValid = false;
            dialogCurrencyConverter(sourceAccount, targetAccount, strAmount, strDescription, dialog);
        }

        // Same currency: the amount is formatted once, and that same value goes out of the source
        // and into the target.
        if (isAmountValid) {
            String value = func.getFormattedValue(strAmount);
            save(sourceAccount, targetAccount, value, value, strDescription, dialog);
        }
    }

    /**
     * Writes a transfer as two movements that share category, description, date and time:
     * strAmount1 as '-' on the source and strAmount2 as '+' on the target. The two amounts differ
     * only after a currency conversion. Callers pass null as dialog when they have already closed
     * it. After writing, the list is re-bound at once, and asyncUpdate then recomputes balances
     * and totals.
     */
    private void save(String source, String target, String strAmount1, String strAmount2, String strDescription, Dialog dialog) {

        analytics.setTracker("new_record", "transfer");

        // The date comes from the real_date preference, falling back to today, not from the date
        // button's text. The time is read from spinnerTime and converted by getTimeApp.
        realDate = preferences.getString("real_date", func.getDate());
        String time = spinnerTime.getText().toString();
        time = func.getTimeApp(time);

        database.writeMovement(0, source, func.getstr(R.string.transfer), strAmount1, "-", strDescription, realDate, time, "", "", true, true);
        database.writeMovement(0, target, func.getstr(R.string.transfer), strAmount2, "+", strDescription, realDate, time, "", "", true, true);

        func.toast(R.string.message_toast_01);
        if (dialog != null)
            dialog.dismiss();
        new asyncUpdate().execute();
        updateAdapter();
    }

    /**
     * Second step of a cross-currency transfer. It shows both ISO codes and the source amount,
     * starts a rate request at once, and enables OK only when the target field has text. OK closes
     * both this dialog and the transfer dialog before saving, which is why save receives null.
     * Close dismisses only this dialog and returns to the transfer dialog.
     */
    private void dialogCurrencyConverter(final String sourceAccount, final String targetAccount,
                                         final String strAmount, final String strDescription,
                                         final Dialog dialog) {

        final String sourceIsoCode = database.getISOCodeFromAccount(sourceAccount);
        final String targetIsoCode = database.getISOCodeFromAccount(targetAccount);

        final Dialog dialog1 = this.dialog.buildDialog(R.layout.dialog_currency_converter, true);
        TextView textInfo = this.dialog.setTextDialog(R.id.textInfo);
        TextView textCurrency1 = (TextView) dialog1.findViewById(R.id.textSourceIsoCode);
        TextView textCurrency2 = (TextView) dialog1.findViewById(R.id.textTargetIsoCode);
        final ImageView imageLoad = (ImageView) dialog1.findViewById(R.id.imageLoading);
        final EditText editSrcAmount = this.dialog.setEditDialog(R.id.editSourceAmount);
        final EditText editTgtAmount = this.dialog.setEditDialog(R.id.editTargetAmount);

        // When offline only a notice is shown; the dialog still opens and the target amount can be
        // typed by hand.
        if (!func.isOnline())
            textInfo.setText(R.string.message_attention_40);

        textCurrency1.setText(sourceIsoCode);
        textCurrency2.setText(targetIsoCode);
        editSrcAmount.setText(strAmount);

        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

        // The target field starts empty, so OK begins disabled. The watcher enables it once a
        // value is typed or filled in by the rate request.
        if (editTgtAmount.getText().toString().isEmpty())
            buttonOk.setEnabled(false);
        editTgtAmount.addTextChangedListener(func.getWatcher(editTgtAmount, buttonOk));

        // Each tap starts a fresh RequestExchange that animates the loading image and writes the
        // converted amount from the source field into the target field.
        imageLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                RequestExchange exchange = new RequestExchange(sourceIsoCode, targetIsoCode);
                exchange.setImageLoading(imageLoad, animation);
                exchange.setEditText(editSrcAmount, editTgtAmount, func);
                exchange.execute();
            }
        });

        // Click to Save Button
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                dialog.dismiss();
                String strAmount2 = editTgtAmount.getText().toString();
                // The source side keeps the typed amount, and the target side uses whatever the
                // target field holds, whether fetched or edited by hand.
                save(sourceAccount, targetAccount, strAmount, strAmount2, strDescription, null);
            }
        });
        // Click to close Dialog
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        // A simulated tap, so the first conversion request starts as soon as the dialog appears.
        imageLoad.performClick(); //clicking the button to update rates
        dialog1.show();
    }

    // Update all Currency Rates to API exchange
    private void updateRates() {

        // Starts one RequestExchange per account whose currency differs from the app currency,
        // each given the account so it can store the new rate. A non-cancelable progress dialog
        // stays up one second per such account, or one second if there are none. Then balances are
        // recomputed, the dialog is closed and the query cursor is closed. Example: three foreign
        // accounts wait 3000 ms. The handler waits only this time, not on the requests themselves.
        if (func.isOnline()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_progress, false);
            this.dialog.setTextDialog(R.id.textMessage).setText(R.string.message_progress_08);
            dialog.setCancelable(false);
            dialog.show();

            int timeToLive = 1000;

            // The cursor is final and is closed only inside the delayed runnable, after the loop
            // below has used it.
            final Cursor cursor = database.getCursorWhere("table_accounts", "*", "iso_code<>'" + appIsoCode + "'", "");
            if (cursor.moveToFirst()) {

                timeToLive = cursor.getCount() * timeToLive;

                do {
                    String account = database.getString(cursor, "account");
                    String isoCode = database.getString(cursor, "iso_code");

                    if (!isoCode.equals(appIsoCode)) {
                        // Currency Converter
                        RequestExchange exchange = new RequestExchange(isoCode, appIsoCode);
                        exchange.setAccount(database, account, func);
                        exchange.execute();
                    }
                } while (cursor.moveToNext());
            }

            // Starts the execution after the task above execution's time
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new asyncUpdate().execute();
                    dialog.dismiss();
                    cursor.close();
                }
            }, timeToLive);
        } else {
            // When offline no requests start and no progress dialog appears, only an attention
            // message.
            this.dialog.createDialog(R.string.message_attention_40, "", R.layout.dialog_attention);
        }
    }

    // Show for new and edit account
    private void editAccount(boolean isNew) {

        // One dialog serves both creating and editing. The account* fields hold the working
        // values: defaults for a new account, or for an edit the row the cursor field is
        // positioned on. The switches and pickers change only these fields. Nothing reaches the
        // database until Save runs SaveAccount, and Cancel discards the changes.
        dlgEdit = dialog.buildDialog(R.layout.dialog_edit_account, true);
        TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
        TextView textType = dialog.setTextDialog(R.id.textType);
        this.dialog.setTextDialog(R.id.textCurrency);
        this.dialog.setTextDialog(R.id.textInitialBalance);
        this.dialog.setTextDialog(R.id.textLimitNegative);
        this.dialog.setTextDialog(R.id.textLimitPositive);
        this.dialog.setTextDialog(R.id.textTotal);
        this.dialog.setTextDialog(R.id.textBalance);
        imageAccount = (ImageView) dlgEdit.findViewById(R.id.imageAccount);
        editAccountName = this.dialog.setEditDialog(R.id.editAccountName);
        editDetail = this.dialog.setEditDialog(R.id.editDescription);
        spinnerType = this.dialog.setSpinnerDialog(R.id.spinnerType);
        spinnerCurrency = this.dialog.setSpinnerDialog(R.id.spinnerCurrency);
        editInitialBalance = this.dialog.setEditDialog(R.id.editInitialBalance);
        editLimitNegative = this.dialog.setEditDialog(R.id.editLimitNegative);
        editLimitPositive = this.dialog.setEditDialog(R.id.editLimitPositive);
        layoutNegative = (LinearLayout) dlgEdit.findViewById(R.id.layoutNegative);
        layoutPositive = (LinearLayout) dlgEdit.findViewById(R.id.layoutPositive);
        imageBalance = (ImageView) dlgEdit.findViewById(R.id.imageInitialBalance);
        imageTotal = (ImageView) dlgEdit.findViewById(R.id.imageIncludeTotal);

        buttonSave = this.dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

        //set values
        isNewAccount = isNew;
        // A new account starts with Save disabled until a name is typed, and with pointer set to
        // 0.
        if (isNew) {

            titleDialog.setText(R.string.account_text_01); // New Account
            buttonSave.setEnabled(false);
            layoutNegative.setVisibility(View.GONE);
            // Defaults
            pointer = 0;
            accountIcon = "cash";
            accountName = "";
            accountDescription = "";
            accountSign = "+"; // positive
            accountInitialBalance = 0;
            accountIsoCode = appIsoCode;
            accountRate = 1;
            accountPositiveMax = 1000;
            accountNegativeMax = 1000;
            accountIsSelected = false;
            accountIsBalancePositive = true;
            accountIsIncludeForTotal = true;
        } else {
            titleDialog.setText(R.string.account_text_02);//Edit Account
            // Read through the helpers, so the edit shows the row at the cursor field's current
            // position.
            accountIcon = getString("icon");
            accountName = getString("account");
            accountDescription = getString("detail");
            accountSign = getString("sign");
            accountIsoCode = getString("iso_code");
            accountRate = getDouble("rate");
            accountInitialBalance = getDouble("initial_balance");
            accountPositiveMax = getDouble("positive_max");
            accountNegativeMax = getDouble("negative_max");
            accountIsSelected = getBoolean("selected");
            accountIsBalancePositive = getBoolean("value_type");
            accountIsIncludeForTotal = getBoolean("include_total");
        }

        // update dialog
        imageAccount.setImageResource(iconFactory.getAccountResource(accountIcon));
        editAccountName.setText(accountName);
        editAccountName.addTextChangedListener(func.getWatcher(editAccountName, buttonSave));
        editDetail.setText(accountDescription);
        spinnerCurrency.setText(accountIsoCode);
        // Amounts are rounded for display by func.roundDouble; SaveAccount parses the fields back
        // with strToDouble.
        editInitialBalance.setText(func.roundDouble(accountInitialBalance));
        editLimitPositive.setText(func.roundDouble(accountPositiveMax));
        editLimitNegative.setText(func.roundDouble(accountNegativeMax));
        setSwitch(imageBalance, accountIsBalancePositive);
        setSwitch(imageTotal, accountIsIncludeForTotal);

        // Shows the type label and the limit row that match accountSign.
        updateAccount();

        // Click to Switch Include Initial Balance
        imageBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountIsBalancePositive = !accountIsBalancePositive;
                setSwitch(imageBalance, accountIsBalancePositive);
            }
        });
        // Click to Switch Include in Total
        imageTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountIsIncludeForTotal = !accountIsIncludeForTotal;
                setSwitch(imageTotal, accountIsIncludeForTotal);
            }
        });
        // Click to show toast
        textType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast();
            }
        });
        // Click to selected image icon
        imageAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGalleryIcons(true);
            }
        });
        // Click to Account Type
        spinnerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListTypes();
            }
        });
        // Click to Currency
        spinnerCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCurrencies();
            }
        });
        // Click to Save Button
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and writing happen in SaveAccount, and the edit dialog closes only
                // when it reports success.
                new SaveAccount().execute();
            }
        });
        // Click to close dialog
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgEdit.dismiss();
            }
        });
    }

    // Update account
    private void updateAccount() {
        // Only the limit that applies to the current sign is visible: '+' shows the positive
        // limit, and any other sign the negative one. Both values are still saved.
        if (accountSign.equals("+")) {
            spinnerType.setText(R.string.income);
            layoutPositive.setVisibility(View.VISIBLE);
            layoutNegative.setVisibility(View.GONE);
        } else {
            spinnerType.setText(R.string.expense);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);
        }
    }

    // Get items to Account Type
    private void getListTypes() {
        // Two-entry list with the current type flagged. Position 0 is income and becomes '+', and
        // position 1 is expense and becomes '-', so the order of the adds must match that mapping.
        final List<ModelSimpleText> listTypes = new ArrayList<>();
        if (accountSign.equals("+")) {
            listTypes.add(new ModelSimpleText(func.getstr(R.string.income), true));
            listTypes.add(new ModelSimpleText(func.getstr(R.string.expense), false));
        } else {
            listTypes.add(new ModelSimpleText(func.getstr(R.string.income), false));
            listTypes.add(new ModelSimpleText(func.getstr(R.string.expense), true));
        }

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listView);
        AdapterSimpleText adapter = new AdapterSimpleText(context, listTypes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                ModelSimpleText item = listTypes.get(position);
                spinnerType.setText(item.getText());
                if (position == 0)
                    accountSign = "+"; //income
                else
                    accountSign = "-"; //expense
                updateAccount();
                dialog.dismiss();
            }
        });
    }

    // List of currencies to Account Currency
    private void showListCurrencies() {
        // The instance is discarded, so only its constructor's work matters; it runs before the
        // currency list is read.
        new AddNewCurrencies(context);
        // The list is read with the account's current ISO code. A pick changes only accountIsoCode
        // and the button text until Save.
        final List<ModelCurrency> list = database.getListRowCurrencies(accountIsoCode);

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listView);
        AdapterCurrencies adapter = new AdapterCurrencies(context, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                ModelCurrency item = list.get(position);
                accountIsoCode = item.getIsoCode();
                spinnerCurrency.setText(accountIsoCode);
                dialog.dismiss();
            }
        });
        scrollListCurrencies(listView);
    }

    /**
     * Waits 200 ms so the list is laid out before scrolling. It then walks the fragment's account
     * cursor and scrolls to the position of each row flagged selected, leaving that shared cursor
     * moved past its last row.
     */
    private void scrollListCurrencies(final ListView listView) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cursor.moveToFirst()) {
                    do {
                        if (database.getBoolean(cursor, "selected"))
                            listView.smoothScrollToPosition(cursor.getPosition());
                    } while (cursor.moveToNext());
                }
            }
        }, 200);
    }

    // Delete Account
    private void deleteAccount(final View view) {

        // Movements are counted first. With movements, the dialog shows the count and the checkbox
        // for deleting related data; with none, both are hidden and only the plain confirmation
        // remains.
        int items = getAccountCount(pointer);

        final Dialog dialog1 = this.dialog.buildDialog(R.layout.dialog_delete_account, true);
        this.dialog.setTextDialog(R.id.textBody);
        TextView textMessage1 = this.dialog.setTextDialog(R.id.textMessage1);
        TextView textMessage2 = this.dialog.setTextDialog(R.id.textMessage2);
        checkDelete = this.dialog.setCheckBoxDialog(R.id.checkDelete);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

        if (items > 0) {
            textMessage1.setText(R.string.message_attention_25);
            textMessage2.setText(func.getstr(R.string.database_table_1) + " " + items);
        } else {
            textMessage1.setText(R.string.message_attention_24);
            textMessage2.setVisibility(View.GONE);
            checkDelete.setVisibility(View.GONE);
        }

        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // delete reads the checkbox that this dialog set up.
                delete(pointer);
                func.toast(R.string.message_toast_02);
                dialog1.dismiss();

                //loading animation delete
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                // The row view plays the delete animation. The refresh is posted after
                // func.getAnimationDelay(), so re-binding the list does not cut the animation
                // short.
                view.startAnimation(animation);

                //refresh adapter
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new asyncUpdate().execute();
                    }
                }, func.getAnimationDelay());
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });
    }

    // Delete data Account
    public void delete(int pointer) {
        // Looks up the account by pointer to learn its name, then deletes its row. When the
        // checkbox is ticked it also deletes the account's categories, movements and records by
        // that name. Another account then becomes selected through getFirstAccount. If no row
        // matches pointer, nothing is deleted. This method is public, but it needs checkDelete to
        // be set by deleteAccount first.
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + pointer + "'", "account");
        if (cursor.moveToFirst()) {
            accountName = database.getString(cursor, "account");
            database.delete("table_accounts", "_id='" + pointer + "'");
            if (checkDelete.isChecked()) {
                database.delete("table_categories", "account='" + accountName + "'");
                database.delete("table_movements", "account='" + accountName + "'");
                database.delete("table_records", "account='" + accountName + "'");
            }
            database.selectAccount(getFirstAccount());
        }
        cursor.close();
    }

    // Reset data Account
    private void resetAccount() {

        // Confirmation dialog; only Yes calls reset.
        final Dialog dialog1 = this.dialog.buildDialog(R.layout.dialog_confirm, true);
        ImageView imageIcon = (ImageView) dialog1.findViewById(R.id.imageView);
        TextView textBody = this.dialog.setTextDialog(R.id.textBody);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

        imageIcon.setImageResource(R.drawable.icon_attention);
        textBody.setText(R.string.account_reset_confirmation);

        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(dialog1);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    // Reset data
    private void reset(Dialog dialog) {
        // The account name comes from the cursor field's current row, not from pointer. Only
        // movements are deleted, so after the refresh the balance falls back to the signed initial
        // balance.
        String account = this.getString("account");
        database.delete("table_movements", "account='" + account + "'");
        func.toast(R.string.message_toast_02);

        new asyncUpdate().execute();
        dialog.dismiss();
    }

    // Get name first account
    private String getFirstAccount() {
        // Takes whichever row the query returns first, since no order is given, and reads column
        // 0, the only column requested. An empty table falls back to the localized cash label.
        Cursor cursor = database.getCursorOrder("table_accounts", "account", "");
        String str = cursor.moveToFirst() ? cursor.getString(0) : func.getstr(R.string.cash);
        cursor.close();
        return str;
    }

    // Show all accounts to pick one
    private void showListAccounts(final TextView textView) {
        // The button's current text is passed to getListRowAccounts. Picking an entry only
        // replaces that text, which saveTransfer later reads as the account name.
        String name = textView.getText().toString();
        final List<ModelAccounts> list = database.getListRowAccounts(name);

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                ModelAccounts item = list.get(position);
                String account = item.getAccount();
                textView.setText(account);
                dialog.dismiss();
            }
        });
    }

    // Show all icons to selected
    private void showGalleryIcons(final boolean isNewOrEdit) {
        // Icons from purchased packs come first, and the free pack is appended as the last
        // section, all shown in a five-column grid. With isNewOrEdit true the choice goes to the
        // open edit dialog and is stored later by SaveAccount. With false it is written to the
        // account row at pointer at once and the list is re-bound.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_gallery, true);

        List<Section> sections = iconFactory.getSectionsFromPurchasedPacks();
        sections.add(new Section(func.getstr(R.string.pack_free), iconFactory.getListAccountModel()));

        RecyclerView recyclerView = this.dialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setHasFixedSize(true);

        final AdapterGallerySectioned adapter = new AdapterGallerySectioned(activity, sections, recyclerView);
        recyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {

                // The adapter maps the grid position to an icon. Its name is what goes into the
                // icon column; its resource is used only for display.
                ModelIcon model = adapter.getItem(position);
                accountIcon = model.getName();

                if (isNewOrEdit) {
                    imageAccount.setImageResource(model.getResource());//new or edit
                } else {
                    database.update("table_accounts", "icon", accountIcon, "_id='" + pointer + "'");
                    updateAdapter(); // update adapter
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns how many movements the account with this _id has, or 0 when no row matches or it has
     * none. The name is looked up first because movements refer to accounts by name.
     */
    public int getAccountCount(int pointer) {
        String account = "";
        Cursor cursor = database.getCursorWhere("table_accounts", "account", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            account = cursor.getString(0);
        }
        cursor.close();

        int count = 0;
        if (!account.isEmpty()) {
            cursor = database.getCursorWhere("table_movements", "*", "account='" + account + "'", "");
            if (cursor.moveToFirst())
                count = cursor.getCount();
        }
        cursor.close();

        return count;
    }

    // Show Account Details
    private void detailsAccount() {
        // Fills a four-period table (today, this week, this month, this year) with income, expense
        // and their difference for the account at pointer. Below it go the limit, stored balance
        // and remaining room computed by getAccountInfo. getAccountInfo must run before the labels
        // and sums because it sets accountName and accountSign.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_account_details, true);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
        TextView textAccount = this.dialog.setHeaderDialog(R.id.textAccount);
        this.dialog.setHeaderDialog(R.id.details_header_1);
        this.dialog.setHeaderDialog(R.id.details_header_2);
        this.dialog.setHeaderDialog(R.id.details_header_3);
        this.dialog.setHeaderDialog(R.id.details_header_4);
        this.dialog.setCellDialog(R.id.details_name_1);
        this.dialog.setCellDialog(R.id.details_name_2);
        this.dialog.setCellDialog(R.id.details_name_3);
        this.dialog.setCellDialog(R.id.details_name_4);
        TextView details_expenses_1 = this.dialog.setCellDialog(R.id.details_expenses_1);
        TextView details_expenses_2 = this.dialog.setCellDialog(R.id.details_expenses_2);
        TextView details_expenses_3 = this.dialog.setCellDialog(R.id.details_expenses_3);
        TextView details_expenses_4 = this.dialog.setCellDialog(R.id.details_expenses_4);
        TextView details_incomes_1 = this.dialog.setCellDialog(R.id.details_incomes_1);
        TextView details_incomes_2 = this.dialog.setCellDialog(R.id.details_incomes_2);
        TextView details_incomes_3 = this.dialog.setCellDialog(R.id.details_incomes_3);
        TextView details_incomes_4 = this.dialog.setCellDialog(R.id.details_incomes_4);
        TextView details_balance_1 = this.dialog.setCellDialog(R.id.details_balance_1);
        TextView details_balance_2 = this.dialog.setCellDialog(R.id.details_balance_2);
        TextView details_balance_3 = this.dialog.setCellDialog(R.id.details_balance_3);
        TextView details_balance_4 = this.dialog.setCellDialog(R.id.details_balance_4);
        TextView textName1 = this.dialog.setCellDialog(R.id.textName1);
        this.dialog.setCellDialog(R.id.textName2);
        TextView textName3 = this.dialog.setCellDialog(R.id.textName3);
        TextView textValue1 = this.dialog.setCellDialog(R.id.textValue1);
        TextView textValue2 = this.dialog.setCellDialog(R.id.textValue2);
        TextView textValue3 = this.dialog.setCellDialog(R.id.textValue3);

        getAccountInfo();

        String today = func.getDate();
        textAccount.setText(accountName);

        // For a '-' account the third label keeps its layout text; for a '+' account it is
        // blanked.
        if (accountSign.equals("+")) {
            textName1.setText(R.string.account_text_04);
            textName3.setText("");
        } else {
            textName1.setText(R.string.account_text_03);
        }

        /**********************************************************************/
        // Today
        String where = "AND date='" + today + "'";
        // Each period appends an AND clause to the account filter in getSum. Example: 200 income
        // and 50 expense today show a balance of 150.
        double incomesToday = getSum(accountName, "+", where);
        double expensesToday = getSum(accountName, "-", where);
        double totalToday = incomesToday - expensesToday;
        // Incomes Today
        details_incomes_1.setText(currency.format(incomesToday));
        // Expenses Today
        details_expenses_1.setText(currency.format(expensesToday));
        // Balance Today
        details_balance_1.setText(currency.format(totalToday));

        /**********************************************************************/
        // Week
        int week = func.getWeekNumber(today);
        // Week and month are matched together with the year, so the same week or month of other
        // years is not counted.
        int year = func.getYearNumber(today);
        where = "AND week='" + week + "' AND year='" + year + "'";
        double incomesWeek = getSum(accountName, "+", where);
        double expensesWeek = getSum(accountName, "-", where);
        double totalWeek = incomesWeek - expensesWeek;
        // Incomes week
        details_incomes_2.setText(currency.format(incomesWeek));
        // Expenses week
        details_expenses_2.setText(currency.format(expensesWeek));
        // Balance week
        details_balance_2.setText(currency.format(totalWeek));

        /**********************************************************************/
        // Month
        int monthNumber = func.getMonthNumber(today);
        where = "AND month='" + monthNumber + "' AND year='" + year + "'";
        double incomesMonth = getSum(accountName, "+", where);
        double expensesMonth = getSum(accountName, "-", where);
        double totalMonth = incomesMonth - expensesMonth;
        // Incomes month
        details_incomes_3.setText(currency.format(incomesMonth));
        // Expenses month
        details_expenses_3.setText(currency.format(expensesMonth));
        // Balance month
        details_balance_3.setText(currency.format(totalMonth));

        /**********************************************************************/
        // Year
        where = "AND year='" + year + "'";
        double incomesYear = getSum(accountName, "+", where);
        double expensesYear = getSum(accountName, "-", where);
        double totalYear = incomesYear - expensesYear;
        // Incomes Year
        details_incomes_4.setText(currency.format(incomesYear));
        // Expenses Year
        details_expenses_4.setText(currency.format(expensesYear));
        // Balance Year
        details_balance_4.setText(currency.format(totalYear));

        /**********************************************************************/
        // Balances
        textValue1.setText(currency.format(limitAccount));
        // These three values come from the stored row, not from the period sums above.
        textValue2.setText(currency.format(currentBalance));
        textValue3.setText(currency.format(balanceAccount));

        // Close dialog
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The detail values are reset first, so a pointer with no matching row shows an empty name and
     * zeros; accountSign is not reset and keeps its last value in that case. For a '+' account the
     * limit is positive_max and the room is limit minus balance: 1000 and 400 give 600. For a '-'
     * account the limit is negative_max and the room is limit plus balance: 1000 and -300 give
     * 700.
     */
    private void getAccountInfo() {
        accountName = "";
        limitAccount = 0.0;
        currentBalance = 0.0;
        balanceAccount = 0.0;

        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            accountSign = database.getString(cursor, "sign");
            accountName = database.getString(cursor, "account");
            limitAccount = database.getDouble(cursor, "negative_max");
            currentBalance = database.getDouble(cursor, "balance");

            if (accountSign.equals("+")) {
                // Positive
                limitAccount = database.getDouble(cursor, "positive_max");
                balanceAccount = limitAccount - currentBalance;
            } else {
                // Negative
                balanceAccount = limitAccount + currentBalance;
            }
        }
        cursor.close();
    }

    // Toast if "balance" or "expense"
    private void showToast() {
        // Explains the account type currently chosen in the edit dialog, based on the working
        // accountSign.
        if (accountSign.equals("+")) {
            Toast.makeText(context, R.string.account_for_income, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.account_for_expense, Toast.LENGTH_LONG).show();
        }
    }

    // Update adapter
    private void updateAdapter() {
        // Opens a new accounts cursor and hands it to the adapter. The cursor field follows it, so
        // the edit helpers read the same data the list shows.
        cursor = this.getCursorAccount();
        adapter.changeCursor(cursor);
    }

    private Cursor getCursorAccount() {
        // Accounts with the higher include_total value are listed first, then sorted by name.
        String orderBy = "include_total DESC, account";
        return database.getCursorOrder("table_accounts", "*", orderBy);
    }

    // Show total amount
    private double getSum(String account, String sign, String where) {
        // where must be empty or start with AND, because it is appended after the account filter,
        // as in the period clauses built in detailsAccount. The sign chooses which movements are
        // summed.
        String queryWhere = "account='" + account + "' " + where;
        return database.getSum(sign, queryWhere, this.getClass().getSimpleName() + " (926)");
    }

    // Get account's boolean parameter
    private boolean getBoolean(String column) {
        // Reads the cursor field's current row; no move happens here.
        return database.getBoolean(cursor, column);
    }

    // Get account's double parameter
    private double getDouble(String column) {
        return database.getDouble(cursor, column);
    }

    // Get account's string parameter
    private String getString(String column) {
        return database.getString(cursor, column);
    }

    // Switch
    private void setSwitch(ImageView view, boolean status) {
        int resource = status ? R.drawable.switch_on_small : R.drawable.switch_off_small;
        view.setImageResource(resource);
    }

    /*****************************************************************
     * Reload balances in AsyncTask
     ****************************************************************************/

    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts empty. If doInBackground skips the read, onPostExecute passes this empty list to
         * updateBalances.
         */
        private List<ModelAccounts> listTotals = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread: the progress layout replaces the list while balances are
            // recomputed.
            layoutProgress.setVisibility(View.VISIBLE);
            listAccounts.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Each execute creates a new task object, so the guard lives in the fragment field
            // that all of them share.
            if (!isWorking) {
                isWorking = true;
                listTotals = readingDatabase();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared even when the view is gone, so later refreshes are not blocked.
            isWorking = false;
            if (isFragmentSafe()) {
                if (!isCancelled()) {
                    layoutProgress.setVisibility(View.GONE);
                    listAccounts.setVisibility(View.VISIBLE);

                    updateBalances(listTotals); // update header total balance
                    updateAdapter(); // update adapter
                }
            }
        }
    }

    // Save data Account in Background
    @SuppressLint("StaticFieldLeak")
    private class SaveAccount extends AsyncTask<String, Void, Boolean> {

        /**
         * Non-cancelable progress dialog shown while the account is checked and written.
         */
        private ProgressDialog dlgProgress;
        /**
         * Resource id of the attention message for the first failed check; 0 means there is none.
         */
        private int messageError = 0;
        private String name;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            dlgProgress = ProgressDialog.show(context, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_05));
            dlgProgress.setCancelable(false);
            // Save is disabled so repeated taps cannot start a second save; onPostExecute
            // re-enables it.
            buttonSave.setEnabled(false);//delay onClick button save
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Log.i(TAG, "doInBackground()");
            boolean status = true;
            // Checks run in order and stop at the first failure. They reject an empty trimmed
            // name, and a name containing an apostrophe, which would end the quoted string in the
            // where clauses built from account names. They also reject a name already in use. That
            // last check runs only for a new account or a changed name, so saving an unchanged
            // name does not clash with itself.
            name = editAccountName.getText().toString().trim();
            if (name.isEmpty()) {
                messageError = R.string.message_attention_31;
                status = false;//account empty
            } else if (name.indexOf("'") > -1) {
                messageError = R.string.message_attention_27;
                status = false;// Character ' is not allowed
            } else if ((isNewAccount || !accountName.equals(name)) && database.isExistAccount(name)) {
                messageError = R.string.message_attention_14;
                status = false;//Account already exists
            } else {
                // Numeric fields are parsed with strToDouble at save time; the switches, icon,
                // type and currency were already stored in fields by the dialog.
                accountDescription = editDetail.getText().toString();
                accountInitialBalance = func.strToDouble(editInitialBalance.getText().toString());
                accountNegativeMax = func.strToDouble(editLimitNegative.getText().toString());
                accountPositiveMax = func.strToDouble(editLimitPositive.getText().toString());
                // Save data
                database.writeAccount(pointer, name, accountDescription, accountInitialBalance, accountSign,
                        accountIsoCode, accountRate, accountIcon, accountIncome, accountExpense, accountBalance,
                        accountNegativeMax, accountPositiveMax, accountIsBalancePositive, accountIsIncludeForTotal, accountIsSelected);

                // Utility: update values from table_movements when moving different currencies
                database.update("table_movements", "iso_code", accountIsoCode, "account='" + name + "'");

                // On rename, accountName still holds the name loaded in editAccount, so each table
                // that refers to the account by name is moved from the old name to the new one. An
                // exception is logged and skips the remaining updates in this block without
                // failing the save.
                if (!isNewAccount && !accountName.equals(name)) {
                    // Update Tables
                    String strOldAccount = accountName; // save the previous name for the query
                    try {
                        database.update("table_categories", "account", name, "account='" + strOldAccount + "'");
                        database.update("table_movements", "account", name, "account='" + strOldAccount + "'");
                        database.update("table_automatics", "account", name, "account='" + strOldAccount + "'");
                        database.update("table_records", "account", name, "account='" + strOldAccount + "'");
                        database.update("table_budgets", "account", name, "account='" + strOldAccount + "'");
                    } catch (Exception e) {
                        Log.i(TAG, "Error: " + e.getMessage());
                    }
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // A cancelled task leaves the progress dialog and the Save button as they are.
            if (!isCancelled()) {
                dlgProgress.dismiss();
                buttonSave.setEnabled(true);
                if (status) {
                    dlgEdit.dismiss();
                    // A foreign-currency account first requests its rate toward the app currency,
                    // and the confirmation and refresh wait one second for it. An account in the
                    // app currency refreshes at once.
                    if (!appIsoCode.equals(accountIsoCode)) {
                        // Currency Converter
                        RequestExchange exchange = new RequestExchange(accountIsoCode, appIsoCode);
                        exchange.setAccount(database, name, func);
                        exchange.execute();
                        // Starts the execution after the task above execution's time
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                func.toast(R.string.message_toast_01);
                                new asyncUpdate().execute();
                            }
                        }, 1000);
                    } else {
                        func.toast(R.string.message_toast_01);
                        new asyncUpdate().execute();
                    }
                } else {
                    // On failure the edit dialog stays open with the entered values.
                    if (messageError != 0)
                        dialog.createDialog(messageError, "", R.layout.dialog_attention);
                }
            }
        }
    }
}
