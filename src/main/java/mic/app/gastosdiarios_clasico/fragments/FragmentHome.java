/*
 * Home menu fragment: it builds a grid of menu buttons that open the other screens, an account
 * selector, a balance display, and a row of top buttons for mode switching, the icon store, about
 * and exit. onCreateView wires all views and listeners. onStart applies the PRO or Free screen
 * layout and plays the entry animation. onResume resets the host toolbar and may show a
 * full-screen ad. Each FRAGMENT_* identifier picks, in step, a case in displayFragment, a row in
 * listLayout (at identifier-1) and a title in listTitles (at identifier). State is shared through
 * SharedPreferences keys such as account_selection, current_fragment and the interstitial
 * counters, and through the account selection flags kept in Database.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityIconStore;
import mic.app.gastosdiarios_clasico.activities.ActivityLivetopic;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelFragment;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

// este fragment representa a la pantalla de inicio donde aparecen todos los botones
public class FragmentHome extends Fragment {

    /**
     * Log tags: TAG for general messages, ADS for tracing the interstitial flow.
     */
    private final static String TAG = "INFORMATION";
    private final static String ADS = "ADMOB_TEST";
    /**
     * Menu identifiers. A value v selects listLayout.get(v-1) and listTitles.get(v), so the
     * numbering must stay 1 to 10 with no gaps and match the order of the addLayout and
     * setListTitles calls. Example: FRAGMENT_BUDGETS = 7 highlights listLayout index 6
     * (layoutBudgets) and uses the title at index 7 (title_budgets).
     */
    private final static int FRAGMENT_ADD_INCOME = 1;
    private final static int FRAGMENT_ADD_EXPENSES = 2;
    private final static int FRAGMENT_MOVEMENT_LIST = 3;
    private final static int FRAGMENT_REPORTS_BY_DATE = 4;
    private final static int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private final static int FRAGMENT_AGENDA = 6;
    private final static int FRAGMENT_BUDGETS = 7;
    private final static int FRAGMENT_ACCOUNTS = 8;
    private final static int FRAGMENT_FREQUENT_RECORDS = 9;
    private final static int FRAGMENT_SETTINGS = 10;
    /**
     * Values stored under account_selection. getAccountSelection defaults to
     * SELECTION_ONE_ACCOUNT, and any other value makes updateTextAccount show the generic cards
     * icon.
     */
    private final static int SELECTION_ONE_ACCOUNT = 1;
    private final static int SELECTION_MULTIPLE = 2;
    private final static int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * Cap on interstitials shown between two resetAdsCounters calls. With 1, the first show raises
     * interstitial_counter to 1, and both requestNewInterstitial and showInterstitial then skip
     * until the counter is reset.
     */
    private final static int INTERSTITIAL_MAX = 1;

    /**
     * Static, so the ad object outlives a single fragment instance. An ad requested just before
     * this fragment is removed from the container can still be shown by the onResume of a later
     * FragmentHome.
     */
    private static InterstitialAd interstitialAd;
    private Activity activity;
    private Context context;
    private Function func;
    private Database database;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private BalanceView balanceView;
    /**
     * Toolbar title and transaction tag per identifier, filled by setListTitles with the home
     * entry at index 0.
     */
    private List<ModelFragment> listTitles = new ArrayList<>();
    /**
     * Menu row layouts in addLayout call order; setActiveLayout depends on this order to turn an
     * identifier into an index.
     */
    private List<LinearLayout> listLayout = new ArrayList<>();
    /**
     * Frame animation loaded in onCreateView. updateScreenMode attaches it to imageCertificate and
     * starts it only when func.isPRO() is true and func.isScreenPRO() is false.
     */
    private AnimationDrawable animationDrawable;
    private View view;

    private Button buttonAddIncome, buttonAddExpenses, buttonMovementList, buttonReportsByDate,
            buttonReportsByCategory, buttonAgenda, buttonFrequentRecords, buttonBudgets, buttonSettings,
            buttonAccounts, spinnerSelectedAccount;
    private LinearLayout layoutAddIncome, layoutAddExpenses, layoutReportsByCategory, layoutAgenda,
            layoutAccounts, layoutBudgets;
    private ImageButton imageCertificate;
    private String selectedAccount;
    /**
     * Identifier last opened through displayFragment. It starts at 0, for which displayFragment
     * builds nothing and highlights nothing.
     */
    private int currentFragment;

    // este listener me permite comunicar este fragment con la activity
    public OnChangeToolbarListener commanderToolbar;
    /**
     * The host activity implements this; setToolBar receives a string resource id for the title
     * and whether to show the logo.
     */
    public interface OnChangeToolbarListener {
        void setToolBar(int id, Boolean displayLogo);
    }

    public OnShowBannerListener commanderBanner;
    public interface OnShowBannerListener {
        void showBanner(boolean show);
        void loadBanner();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        // Both casts throw ClassCastException unless the host activity implements both interfaces.
        // context and activity are kept for the helpers built later in onCreateView.
        commanderToolbar = (OnChangeToolbarListener) activity;
        commanderBanner = (OnShowBannerListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the app title and logo back every time home becomes visible, because
        // displayFragment sets a screen title without logo when it navigates away on a phone.
        commanderToolbar.setToolBar(R.string.app_folder, true);
        // The SetAnalytics instance is not kept; only the work done by its constructor matters,
        // and it receives the simple class name of this fragment.
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
        // show interstitial
        showInterstitial();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because addLayout looks up rows through it, so it must be assigned
        // before any addLayout call.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // The helpers are built here rather than in onAttach. Later lifecycle methods and click
        // handlers use them, and onStart and onResume only run after this method.
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        Theme theme = new Theme(context, view);
        // Initial text for the account spinner, read from the database's current selection.
        selectedAccount = func.getSelectedAccounts(database);

        // fondo ScrollView
        ((ScrollView) view.findViewById(R.id.scrollMain)).setBackgroundResource(theme.getBackgroundResource());

        // widgets
        spinnerSelectedAccount = theme.setSpinner(R.id.spinnerSelectedAccount);
        buttonAddIncome = theme.setButton(R.id.buttonAddIncome);
        buttonAddExpenses = theme.setButton(R.id.buttonAddExpenses);
        buttonMovementList = theme.setButton(R.id.buttonMovementList);
        buttonAgenda = theme.setButton(R.id.buttonAgenda);
        buttonReportsByDate = theme.setButton(R.id.buttonReportsByDate);
        buttonReportsByCategory = theme.setButton(R.id.buttonReportsByCategory);
        buttonSettings = theme.setButton(R.id.buttonSettings);
        buttonAccounts = theme.setButton(R.id.buttonAccountBalances);
        buttonFrequentRecords = theme.setButton(R.id.buttonFrequentRecords);
        buttonBudgets = theme.setButton(R.id.buttonBudgets);

        // eventos
        spinnerSelectedAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts();
            }
        });
        // Every menu button only forwards its identifier; displayFragment decides on licensing, ad
        // requests and navigation.
        buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_ADD_INCOME);
            }
        });
        buttonAddExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_ADD_EXPENSES);
            }
        });
        buttonMovementList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_MOVEMENT_LIST);
            }
        });
        buttonAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_AGENDA);
            }
        });
        buttonReportsByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_REPORTS_BY_DATE);
            }
        });
        buttonReportsByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_REPORTS_BY_CATEGORY);
            }
        });
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_SETTINGS);
            }
        });
        buttonAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_ACCOUNTS);
            }
        });
        buttonFrequentRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_FREQUENT_RECORDS);
            }
        });
        buttonBudgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_BUDGETS);
            }
        });

        // este es el layout con el fondo de color que me permite saber cual elemento
        // del menu esta seleccionado
        layoutAddIncome = addLayout(R.id.layoutAddIncome);
        // These calls must stay in FRAGMENT_* order: AddIncome at index 0 (identifier 1) through
        // Settings at index 9 (identifier 10). Only the rows that updateScreenMode resizes or
        // needs as a size reference are kept in fields; the rest are reachable only through
        // listLayout.
        layoutAddExpenses = addLayout(R.id.layoutAddExpenses);
        addLayout(R.id.layoutMovementList);
        addLayout(R.id.layoutReportsByDate);
        layoutReportsByCategory = addLayout(R.id.layoutReportsByCategory);
        layoutAgenda = addLayout(R.id.layoutAgenda);
        layoutBudgets = addLayout(R.id.layoutBudgets);
        layoutAccounts = addLayout(R.id.layoutAccounts);
        addLayout(R.id.layoutFrequentRecords);
        addLayout(R.id.layoutSettings);

        // layout que es visible solo en Mexico o España
        LinearLayout layoutLivetopic = addLayout(R.id.layoutLivetopic);

        // boton del layoutLivetopic
        Button buttonLivetopic = theme.setButton(R.id.buttonLivetopic);
        buttonLivetopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ActivityLivetopic.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        // A missing country code reads as empty and matches neither branch, so the row keeps the
        // visibility declared in the layout. Both branches also require show_livetopic, which
        // defaults to false.
        String userCountryCode = preferences.getString("user_country_code", "");
        Log.i(TAG, "Country code: " + userCountryCode);
        if (userCountryCode.equals("MX") && preferences.getBoolean("show_livetopic", false)) {
            // Both countries show the same row; only the left drawable on its button differs.
            buttonLivetopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.livetopic_logo_mx, 0, 0, 0);
            layoutLivetopic.setVisibility(View.VISIBLE);
        }
        else if (userCountryCode.equals("ES") && preferences.getBoolean("show_livetopic", false)) {
            buttonLivetopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.livetopic_logo_es, 0, 0, 0);
            layoutLivetopic.setVisibility(View.VISIBLE);
        }

        // animacion para boton circular
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anime_button_pro);

        // botones superiores
        imageCertificate = (ImageButton) view.findViewById(R.id.imageCertificate);
        ImageButton imageStore = (ImageButton) view.findViewById(R.id.imageStore);
        ImageButton imageAbout = (ImageButton) view.findViewById(R.id.imageAbout);
        ImageButton imageQuit = (ImageButton) view.findViewById(R.id.imageQuit);
        Button buttonGetPro = (Button) view.findViewById(R.id.buttonGetPro);

        // mostrar o ocultar boton buttonGetPro
        if (func.isPRO()) {
            // Without the license the button keeps its layout visibility and opens
            // ActivityAboutPRO when tapped.
            buttonGetPro.setVisibility(View.GONE);
        }

        // eventos
        imageCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modePRO();
            }
        });
        imageStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityIconStore();
            }
        });
        imageAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogAbout();
            }
        });
        imageQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit();
            }
        });
        buttonGetPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAboutPRO();
            }
        });

        // Fills indices 0 to 10 of listTitles, which displayFragment reads by identifier on
        // phones.
        setListTitles();
        // Sets the spinner text and icon before balanceView exists; updateTextAccount does not use
        // balanceView, so this order works.
        updateTextAccount(selectedAccount);

        // el balance (VIEW) mayor a cero aparecera por debajo de la flecha hacia arriba
        ViewGroup frameBalanceTop = (ViewGroup) view.findViewById(R.id.frameBalanceTop);

        // el balance (VIEW) menor a cero aparecera por debajo de la flecha hacia abajo
        ViewGroup frameBalanceBottom = (ViewGroup) view.findViewById(R.id.frameBalanceBottom);

        // el balance de la cuenta o suma de todas
        balanceView = new BalanceView(activity, context, frameBalanceTop, frameBalanceBottom);

        // si es tablet horizontal se marca el ultimo fragmento guardado
        if (func.isTabletLandscape()) {
            // The default 0 and the 1 to 10 range check keep setActiveLayout from indexing outside
            // listLayout. On tablet landscape displayFragment does not remove this fragment, so
            // the saved item is highlighted again when the menu is rebuilt.
            int fragment = preferences.getInt("current_fragment", 0);
            if (fragment >= 1 && fragment <= 10) {
                setActiveLayout(fragment);
            }
        }

        // reset contadores y flags
        resetAdsCounters();

        // mostrar alerta para recuperar copia de seguridad del almacenamiento del dispositivo
        recoverBackupsOnDevice();

        // resetAdsCounters above zeroed the ad counter and cleared the loaded flag.
        // recoverBackupsOnDevice runs after balanceView is created because its OK handler calls
        // balanceView.update().
        return view;
    }

    @Override
    public void onStart() {
        // Runs after onCreateView, so the spinner, imageCertificate and row layouts that
        // updateScreenMode touches already exist. It runs again whenever the fragment restarts,
        // which replays the animation and reapplies the mode.
        super.onStart();
        // modo PRO o Free
        updateScreenMode();
        // animacion botones de la pantalla de inicio
        startHomeAnimation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // limpiar por reflexion el campo interno "D" de Fragment
        try {
            // Looks up the declared field named D on the support Fragment class, makes it
            // accessible, and sets it to null for this instance. Either reflection exception is
            // rethrown unchecked, so if no field has that name, detaching ends in a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // muestra un cuadro de dialogo con la lista de todas las cuentas
    private void showListAccounts() {
        // Without func.isPRO() the account list never opens and the license dialog appears
        // instead.
        if (func.isPRO()) {
            // mostrar lista de cuentas en forma de dialog
            final List<ModelAccounts> accounts = func.getListRowAccounts(database);
            final Dialog dialogAccounts = this.dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = this.dialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), accounts);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list dialog closes before any branch runs, so multi-selection opens as a
                    // separate dialog.
                    dialogAccounts.dismiss();

                    // Si se selecciona la opcion para mostrar todas las cuentas
                    if (position == accounts.size() -1) {
                        // The selection type is saved before setAccount because updateTextAccount
                        // reads it to choose between the account icon and the generic icon.
                        saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                        // Every account is flagged here, so setAccount("") leaves the flags alone
                        // and only refreshes the text and balance.
                        database.selectAllAccounts();
                        setAccount("");
                    }
                    // cuando se muestran multiples cuentas se abre un dialog con una lista de cuentas
                    else if (position == accounts.size() -2) {
                        // account_selection is set to multiple before the dialog opens; its OK
                        // handler may change it back to one account.
                        saveAccountSelection(SELECTION_MULTIPLE);
                        dialogMultiSelection();
                    }
                    // se selecciono una sola cuenta
                    else {
                        saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        setAccount(accounts.get(position).getAccount());
                    }

                    // volver a mostrar el fragment actual si es tablet y horizontal
                    if (func.isTabletLandscape()) {
                        // Rebuilds the open screen so it reflects the new selection. If nothing
                        // was opened yet, currentFragment is 0 and displayFragment does nothing.
                        displayFragment(currentFragment);
                    }
                }
            });
        }
        else{
            dialog.dialogLicenseRequired();
        }
    }

    // selecciona la cuenta indicada (si no esta vacia) y actualiza el texto y el balance
    private void setAccount(String account) {
        // An empty name means the flags were already set in the database (all accounts, or toggled
        // in the multi-selection dialog), so only the display is refreshed. Any other name becomes
        // the only selected account.
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
        }
        // actualizar campo account
        selectedAccount = func.getSelectedAccounts(database);
        updateTextAccount(selectedAccount);
        // actualizar balance
        balanceView.update();
    }

    // actualizar balance de todas las cuentas marcadas
    public void updateBalance() { balanceView.update(); }

    // se actualiza en el spinnerAccounts el nombre la cuenta seleccionada
    private void updateTextAccount(String account) {
        // Names at or above func.getMaxLength() are cut and get an ellipsis. Example: with a
        // maximum of 10, a 14-character name shows its first 10 characters plus "...". A name of
        // exactly 10 characters keeps all of them and also gets "...".
        if (account.length() >= func.getMaxLength()) {
            spinnerSelectedAccount.setText(account.substring(0, func.getMaxLength()) + "...");
        }
        else {
            spinnerSelectedAccount.setText(account);
        }
        // The icon is looked up with the full, untruncated name before the selection-type override
        // below.
        int icon = database.getAccountIcon(account);
        // si se selecciono todas las cuentas o varias se muestra un icono generico
        if (getAccountSelection() != SELECTION_ONE_ACCOUNT) {
            icon = R.drawable.acc_cards;
        }
        // The right drawable is a down arrow, so the button reads as a drop-down.
        spinnerSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
    }

    // guardar que tipo de seleccion se eligio
    private void saveAccountSelection(int selection) {
        // apply writes to disk asynchronously, but the in-memory value is visible at once, so a
        // getAccountSelection call right after sees the new type.
        preferences.edit().putInt("account_selection", selection).apply();
    }

    // retorna que cuantas cuentas se mostrara
    private int getAccountSelection() {
        // The default SELECTION_ONE_ACCOUNT means that, with nothing stored, the selected
        // account's own icon is shown.
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    // mostrar un dialog con una lista de cuentas y un boton OK para
    // confirmar la selección, debe haber como mínimo 1 cuenta tildada, el usuario puede tildar todas
    // las cuentas si lo desea
    private void dialogMultiSelection() {
        boolean addItemAccounts = false;
        boolean addItemCreateAccounts = false;
        // The rows arrive with their current selected flags from the database, and the click
        // handler below toggles those flags.
        final List<ModelAccounts> listAccounts = database.getListRowAccounts(addItemAccounts, addItemCreateAccounts);

        // mostrar dialog custom
        final Dialog accountsDialog = dialog.buildDialog(R.layout.dialog_list_accounts, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);
        final AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), listAccounts);

        // Not cancelable, so neither back nor an outside tap closes it; the only way out is OK
        // with at least one account checked.
        accountsDialog.setCancelable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap writes the new flag to the database immediately and mirrors it in the
                // row model, so selections persist even before OK is pressed.
                ModelAccounts accounts = listAccounts.get(position);
                String account = accounts.getAccount();
                if (accounts.isSelected()) {
                    database.unSelectAccount(account);
                    accounts.setSelected(false);
                }
                else {
                    database.selectAccount(account);
                    accounts.setSelected(true);
                }
                // Stores the same object back; notifyDataSetChanged then redraws the check marks.
                listAccounts.set(position, accounts);
                adapter.notifyDataSetChanged();
            }
        });

        // boton ok
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the selected set from the database rather than from listAccounts, so it
                // matches what the taps stored.
                List<String> listSelected = database.getListSelectedAccounts();
                // si no hay ninguna cuenta tildada debe seleccionar como minimo una cuenta
                if (listSelected.isEmpty()) {
                    dialog.createDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
                }
                else {
                    // si se hizo la tilde de una sola cuenta es como si se hubiera seleccionado
                    // una sola cuenta
                    if (listSelected.size() == 1) {
                        // With exactly one checked account, updateTextAccount shows that account's
                        // icon instead of the generic one.
                        saveAccountSelection(SELECTION_ONE_ACCOUNT);
                    }

                    // An empty name keeps the toggled flags and only refreshes the spinner text
                    // and balance.
                    setAccount("");
                    accountsDialog.dismiss();
                }
            }
        });
    }

    // mostrar el fragmento seleccionado
    private void displayFragment(int identifier) {
        // Identifiers 5, 6, 7 and 8 (category reports, agenda, budgets, accounts) need
        // func.isPRO(); all other items open for everyone.
        boolean isRequiredPRO = false;
        if (identifier == FRAGMENT_AGENDA) {
            isRequiredPRO = true;
        }
        if (identifier == FRAGMENT_REPORTS_BY_CATEGORY) {
            isRequiredPRO = true;
        }
        if (identifier == FRAGMENT_BUDGETS) {
            isRequiredPRO = true;
        }
        if (identifier == FRAGMENT_ACCOUNTS) {
            isRequiredPRO = true;
        }
        // pedir un nuevo interstitial al entrar a FragmentMovementList, FragmentReportByDate
        // o FragmentSettings
        if (identifier == FRAGMENT_MOVEMENT_LIST
                || identifier == FRAGMENT_REPORTS_BY_DATE
            || identifier == FRAGMENT_SETTINGS) {
            // The ad request comes before the license check and is made on every visit to items 3,
            // 4 or 10. requestNewInterstitial returns early for PRO users or once the counter
            // reaches INTERSTITIAL_MAX.
            requestNewInterstitial();
        }
        // condicion para mostrar el layout
        if (!func.isPRO() && isRequiredPRO) {
            dialog.dialogLicenseRequired();
        }
        else {
            // Stays null for any identifier the switch does not cover, such as 0 from an unset
            // currentFragment.
            Fragment fragment = null;
            switch (identifier) {
                case FRAGMENT_ADD_INCOME:
                    fragment = new FragmentAddRecord();
                    // Income and expenses share FragmentAddRecord. edit_fragment, 0 for income and
                    // 1 for expenses, is written before the transaction so the new fragment can
                    // read it.
                    preferences.edit().putInt("edit_fragment", 0).apply();
                    break;
                case FRAGMENT_ADD_EXPENSES:
                    fragment = new FragmentAddRecord();
                    preferences.edit().putInt("edit_fragment", 1).apply();
                    break;
                case FRAGMENT_MOVEMENT_LIST:
                    fragment = new FragmentMovementList();
                    break;
                case FRAGMENT_REPORTS_BY_DATE:
                    fragment = new FragmentReportByDate();
                    break;
                case FRAGMENT_REPORTS_BY_CATEGORY:
                    fragment = new FragmentReportByCategory();
                    break;
                case FRAGMENT_AGENDA:
                    fragment = new FragmentAgenda();
                    break;
                case FRAGMENT_BUDGETS:
                    fragment = new FragmentBudgets();
                    break;
                case FRAGMENT_ACCOUNTS:
                    fragment = new FragmentAccounts();
                    break;
                case FRAGMENT_FREQUENT_RECORDS:
                    fragment = new FragmentFrequentRecords();
                    break;
                case FRAGMENT_SETTINGS:
                    fragment = new FragmentSettings();
                    break;
            }
            // marcar el layout seleccionado y mostrar el fragment
            if (identifier >= 1 && identifier <= 10) {
                // Only identifiers 1 to 10 get here, which also keeps the listLayout index in
                // bounds.
                setActiveLayout(identifier);

                if (fragment != null) {
                    // Saved so onCreateView can highlight this item again on tablet landscape.
                    currentFragment = identifier;
                    preferences.edit().putInt("current_fragment", currentFragment).apply();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Tablet landscape: the new screen replaces the container content while this
                    // menu stays, so the toolbar keeps the app title and logo.
                    if (func.isTabletLandscape()) {
                        commanderToolbar.setToolBar(R.string.app_folder, true);
                        fragmentTransaction.replace(R.id.frameContainer, fragment);
                    }
                    else {
                        // Phone: the title and tag come from listTitles at the identifier itself,
                        // since index 0 is home. The new screen is added with that tag and this
                        // fragment is removed in the same transaction, so only the chosen screen
                        // remains.
                        ModelFragment model = listTitles.get(identifier);
                        commanderToolbar.setToolBar(model.getTitle(), false);
                        fragmentTransaction.add(R.id.frameContainer, fragment, model.getTag());
                        fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
                        fragmentTransaction.remove(FragmentHome.this);
                        fragmentTransaction.show(fragment);
                    }
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity saved its state; the change is then simply absent from that saved
                    // state.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    // dar el color de fondo al layout seleccionado por el usuario
    private void setActiveLayout(int identifier) {
        // eliminar todos los colores de fondo
        for (int x=0; x<listLayout.size(); x++) {
            // Clears every row, including the extra last row added in onCreateView that no
            // identifier reaches. Then only index identifier-1 gets the fixed highlight color; for
            // example, identifier 3 colors listLayout.get(2), the movement list row.
            listLayout.get(x).setBackgroundColor(Color.TRANSPARENT);
        }

        // dar color de fondo a layout escogido
        listLayout.get(identifier-1).setBackgroundColor(Color.rgb(234, 165, 72));
    }

    // en el layout en blanco se podra modificar el color de fondo al tocar el widget del respectivo
    // layout dentro de la pantalla HOME de inicio
    private LinearLayout addLayout(int id) {
        // Each row starts transparent so none looks selected until setActiveLayout runs. The cast
        // requires each id to be a LinearLayout.
        LinearLayout layout = (LinearLayout) view.findViewById(id);
        layout.setBackgroundColor(Color.TRANSPARENT);
        listLayout.add(layout);
        return layout;
    }

    // animacion botones de la pantalla de inicio
    private void startHomeAnimation() {
        // The buttons sit in pairs. In each pair the first gets a left-to-right animation and the
        // second the right-to-left one with the same suffix, and the suffix rises from 200 to 400
        // going down the menu.
        Animation animation400 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_400);
        Animation animation350 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_350);
        Animation animation300 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_300);
        Animation animation250 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_250);
        Animation animation200 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_200);

        Animation animation400b = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_400);
        Animation animation350b = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_350);
        Animation animation300b = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_300);
        Animation animation250b = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_250);
        Animation animation200b = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_200);

        buttonAddIncome.startAnimation(animation200);
        buttonAddExpenses.startAnimation(animation200b);
        buttonMovementList.startAnimation(animation250);
        buttonReportsByDate.startAnimation(animation250b);
        buttonAgenda.startAnimation(animation300);
        buttonReportsByCategory.startAnimation(animation300b);
        buttonBudgets.startAnimation(animation350);
        buttonAccounts.startAnimation(animation350b);
        buttonFrequentRecords.startAnimation(animation400);
        buttonSettings.startAnimation(animation400b);

        Log.i(TAG, "Start home animation");
    }

    // dialog salir de la aplicacion
    private void dialogExit() {
        // Exit confirmation: OK closes the database, dismisses the dialog, then finishes the host
        // activity; Cancel only dismisses.
        final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // texto
        textBody.setText(R.string.message_question_exit);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.closeDatabase();
                dialogConfirm.dismiss();
                activity.finish();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });
    }

    // dialog para cambiar de modo Free a Pro y viceversa
    private void modePRO() {
        final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // The message offers the opposite of the current mode, and OK then flips it through
        // changeScreenMode.
        if (func.isScreenPRO()) {
            textBody.setText(R.string.message_change_free_mode);
        }
        else {
            textBody.setText(R.string.message_change_pro_mode);
        }
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreenMode();
                dialogConfirm.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });
    }

    // cambiar entre modo Pro y Free
    private void changeScreenMode() {
        // Any stored value other than "si", including a missing key read as "no", switches to
        // "si". updateScreenMode then redraws right away instead of waiting for the next onStart.
        if (preferences.getString("is_screen_pro", "no").equals("si")) {
            preferences.edit().putString("is_screen_pro", "no").apply();
        }
        else {
            preferences.edit().putString("is_screen_pro", "si").apply();
        }
        updateScreenMode();
    }

    // actualizar la pantalla segun el modo PRO o Free
    private void updateScreenMode() {
        // Branches on the display mode from func.isScreenPRO(), not on the license from
        // func.isPRO(). The two can differ, which the animated-button case below covers.
        if (func.isScreenPRO()) {
            spinnerSelectedAccount.setVisibility(View.VISIBLE);
            imageCertificate.setImageResource(R.drawable.circular_button_pro);
        }
        else {
            // se fuerza a seleccionar la cuenta efectivo para que no se tenga un cuenta no
            // visual en todos los calculos de la aplicacion
            String cashAccount = func.getstr(R.string.cash);
            spinnerSelectedAccount.setVisibility(View.GONE);
            imageCertificate.setImageResource(R.drawable.circular_button_free);
            if (database.isExistAccount(cashAccount)) {
                selectedAccount = cashAccount;
                preferences.edit().putString("current_account", selectedAccount).apply();
                spinnerSelectedAccount.setText(selectedAccount);
            }
        }

        // si tiene licencia PRO pero la pantalla esta en modo Free se anima el boton
        if (func.isPRO() && !func.isScreenPRO()) {
            // Replaces the free-mode image set just above with the animated drawable, so the last
            // assignment wins.
            imageCertificate.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        // cambio de tamaño y ocultar botones
        changeLayoutWidth(layoutAgenda, layoutAddIncome);
        changeLayoutWidth(layoutReportsByCategory, layoutAddExpenses);
        changeLayoutWidth(layoutBudgets, layoutAddIncome);
        changeLayoutWidth(layoutAccounts, layoutAddExpenses);
    }

    // cambia la altura y los margenes del layout
    private void changeLayoutWidth(LinearLayout layoutA, LinearLayout layoutB) {
        // Sets height and margins, not width. In PRO screen mode layoutA copies layoutB's height
        // and all four margins; in Free mode height 0 and zero margins hide the row while it stays
        // in the layout. updateScreenMode pairs each PRO-only row (agenda, category reports,
        // budgets, accounts) with an income or expense row as the size reference.
        LinearLayout.LayoutParams paramA =
                (LinearLayout.LayoutParams) layoutA.getLayoutParams();
        LinearLayout.LayoutParams paramB =
                (LinearLayout.LayoutParams) layoutB.getLayoutParams();

        if (func.isScreenPRO()) {
            paramA.height = paramB.height;
            paramA.setMargins(paramB.leftMargin, paramB.topMargin,
                    paramB.rightMargin, paramB.bottomMargin);
        }
        else {
            paramA.height = 0;
            paramA.setMargins(0, 0, 0, 0);
        }
        // asignar cambios
        layoutA.setLayoutParams(paramA);
    }

    // los tags son identificadores que los fragments presentan antes de ser agregados al contenedor
    // estos tags se usan para reconocer el último fragment añadido al contenedor y asi navegar por el
    private void setListTitles() {
        // Index 0 is the home entry, so listTitles.get(identifier) lines up with
        // FRAGMENT_ADD_INCOME = 1 through FRAGMENT_SETTINGS = 10, for 11 entries in all.
        listTitles.add(new ModelFragment(R.string.app_folder, "FRAGMENT_HOME"));
        listTitles.add(new ModelFragment(R.string.title_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new ModelFragment(R.string.title_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new ModelFragment(R.string.title_movement_list, "FRAGMENT_MOVEMENT_LIST"));
        listTitles.add(new ModelFragment(R.string.title_report_by_date, "FRAGMENT_REPORT_BY_DATE"));
        listTitles.add(new ModelFragment(R.string.title_report_by_category, "FRAGMENT_REPORT_BY_CATEGORY"));
        listTitles.add(new ModelFragment(R.string.title_agenda, "FRAGMENT_AGENDA"));
        listTitles.add(new ModelFragment(R.string.title_budgets, "FRAGMENT_BUDGETS"));
        listTitles.add(new ModelFragment(R.string.title_accounts, "FRAGMENT_ACCOUNTS"));
        listTitles.add(new ModelFragment(R.string.title_frequent_records, "FRAGMENT_FREQUENT_RECORDS"));
        listTitles.add(new ModelFragment(R.string.title_settings, "FRAGMENT_SETTINGS"));
    }

    // mostrar tienda iconos
    private void startActivityIconStore() {
        // The store and about-PRO screens open with the same slide transition that displayFragment
        // uses on phones.
        startActivity(new Intent(context, ActivityIconStore.class));
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // mostrar el menu PRO
    private void startActivityAboutPRO() {
        startActivity(new Intent(context, ActivityAboutPRO.class));
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // cargar un nuevo interstitial si aun no se alcanzo el maximo de interstitials mostrados
    private void requestNewInterstitial() {
        // Only for users without the PRO license. It does not check show_ads; that gate is applied
        // in showInterstitial.
        if (!func.isPRO()) {
            int interstitialCounter = preferences.getInt("interstitial_counter", 0);
            if (interstitialCounter < INTERSTITIAL_MAX) {
                // la condicion "interstitialCounter < INTERSTITIAL_MAX" asegura que no se carguen
                // más de INTERSTITIAL_MAX interstitials
                interstitialAd = new InterstitialAd(activity);
                // Each qualifying call replaces the static ad with a fresh one, so an ad that
                // loaded but was not yet shown is dropped on the next qualifying menu tap.
                interstitialAd.setAdUnitId(func.getstr(R.string.admob_interstitial_id));
                // The request registers one test device id with the builder.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
                interstitialAd.loadAd(adRequest);
                // Only the load callback is handled. It sets interstitial_show, which
                // showInterstitial requires; a failed load leaves the flag unchanged.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // flag para saber que el interstitial esta listo para mostrarse
                        preferences.edit().putBoolean("interstitial_show", true).apply();
                        Log.i(ADS, "interstitial has been loaded!");
                    }
                });
            }
            else {
                Log.i(ADS, "interstitial was already shown " + interstitialCounter + " times!");
            }
        }
    }

    // muestra el anuncio en pantalla completa
    private void showInterstitial() {
        // solo para usuarios no PRO con anuncios activados
        if (!func.isPRO() && preferences.getBoolean("show_ads", true)) {
            // All four must hold: the loaded flag, the counter below INTERSTITIAL_MAX, a non-null
            // static ad, and the ad's own isLoaded. The null check covers a process where no
            // request has been made yet.
            boolean interstitial_show = preferences.getBoolean("interstitial_show", false);
            int interstitialCounter = preferences.getInt("interstitial_counter", 0);
            // Example with INTERSTITIAL_MAX 1: flag true and counter 0 show the ad, store counter
            // 1 and clear the flag, so the next onResume shows nothing.
            Log.i(ADS, "showInterstitial: " + interstitial_show + ", counter: " + interstitialCounter);
            // si el interstitial esta cargado y se cumple las demas condiciones que se muestre
            if (interstitial_show && interstitialCounter < INTERSTITIAL_MAX
                    && interstitialAd != null && interstitialAd.isLoaded()) {
                // este comando lanza el interstitial
                interstitialAd.show();
                // incrementar en uno el contador de interstitials
                preferences.edit().putInt("interstitial_counter", ++interstitialCounter).apply();
                // cambiar el flag de interstitial show
                preferences.edit().putBoolean("interstitial_show", false).apply();
            }
        }
    }

    // al crear la vista se ponen en cero estos campos
    private void resetAdsCounters() {
        // Called from onCreateView, so the cap and the loaded flag restart each time this view is
        // built. Because this runs before onResume calls showInterstitial, an ad counts as ready
        // only if onAdLoaded fires after this point.
        preferences.edit().putInt("interstitial_counter", 0).apply();
        preferences.edit().putBoolean("interstitial_show", false).apply();
    }

    // mostrar alerta recuperar copia de seguridad del almacenamiento del dispositivo cuando
    // la tabla de movimientos esta vacia y existen copias de seguridad
    private void recoverBackupsOnDevice() {
        // The default is true, so the prompt keeps appearing until the user checks the don't-show
        // box.
        boolean showRecoverData = preferences.getBoolean("show_recover_data", true);
        if (showRecoverData) {
            BackupManager backup = new BackupManager(context, activity);
            // The dialog needs at least one backup file and an empty table_movements; with
            // existing movements or no backups, nothing appears.
            final List<ModelFileBackup> backups = backup.createListBackups(false);
            // mostrar boton recuperar datos
            if (!backups.isEmpty() && database.isEmpty("table_movements")) {
                final Dialog dialogRecover = dialog.buildDialog(R.layout.dialog_recover_data, true);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

                // evento para checkbox
                CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
                checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only checking the box writes the preference. Unchecking it afterwards
                        // does not set it back to true, and the choice is kept whether the user
                        // then taps OK or Cancel.
                        if (isChecked) {
                            // si se tilda show_recover_data se convierte en false para
                            // ya nunca volver a preguntar
                            preferences.edit().putBoolean("show_recover_data", false).apply();
                        }
                    }
                });

                // evento para boton OK
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restores the first entry of the list built by createListBackups. If the
                        // restore fails, no message is shown and the dialog just closes.
                        String fileName =  backups.get(0).getFileName();
                        boolean restore = backup.restoreBackup(fileName);
                        if (restore) {
                            func.toast(R.string.message_information_02);
                            // actualizar datos BalanceView
                            balanceView.update();
                        }
                        dialogRecover.dismiss();
                    }
                });

                // evento para boton Cancelar
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel leaves show_recover_data untouched unless the box was checked, so
                        // the prompt returns on the next view creation.
                        dialogRecover.dismiss();
                    }
                });
            }
        }
    }
}
