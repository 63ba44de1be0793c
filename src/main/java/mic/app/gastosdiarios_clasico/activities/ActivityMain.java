/*
 * Hosts the main screen: onCreate sets up helpers, checks the licence package, seeds date numbers
 * in preferences, opens and seeds the database, then hands the rest of startup to a background
 * Initialize task whose completion builds the toolbar, fragments, banner and first-run dialogs.
 * The int stored under the "current_fragment" preference is the shared state that decides which
 * screen is in front: setFragments resets it to home on phones, updateLastFragment reads it to
 * restore a screen beside the menu on landscape tablets, and onBackPressed uses it to choose
 * between going home and the two-press exit. Fragments reach back through the implemented listener
 * interfaces to change the toolbar, icon, theme, balance and banner. onConfigurationChanged
 * reinflates the layout and reruns the toolbar, fragment and banner setup.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.billing.CheckPurchasedIcons;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.google.DatabaseFirebase;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.RequestCountry;
import mic.app.gastosdiarios_clasico.utils.Schedules;
import mic.app.gastosdiarios_clasico.utils.Theme;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

/**
 * The implemented listener interfaces are served by setToolBar, updateIcon, update(String),
 * loadBanner, showBanner and updateBalance below, each of which forwards to the views, theme or
 * home fragment held by this activity.
 */
public class ActivityMain extends FragmentActivity
        implements FragmentAddRecord.OnChangeBalanceListener,
        FragmentHome.OnChangeToolbarListener,
        FragmentHome.OnShowBannerListener,
        FragmentSettings.OnChangeIconListener,
        FragmentSettings.OnChangeThemeListener {

    /**
     * Log tag used only for banner loading and visibility messages, kept apart from TAG.
     */
    private static final String ADS = "ADMOB_TEST";
    private static final String TAG = "ACTIVITY_MAIN";

    /**
     * Public and static, so it is reachable as ActivityMain.iconFactory; each onCreate replaces
     * it, so readers see the instance from the most recent creation.
     */
    public static IconFactory iconFactory;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;
    private static final int REQUEST_ACCOUNT_PERMISSION = 1;

    // Fragments
    private static final int FRAGMENT_HOME = 0;
    /**
     * Screen ids stored under the "current_fragment" preference; updateLastFragment maps 1 to 10
     * back to fragment classes, while 0 (home) and the -1 default open nothing there.
     */
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_MOVEMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 4;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private static final int FRAGMENT_AGENDA = 6;
    private static final int FRAGMENT_BUDGETS = 7;
    private static final int FRAGMENT_ACCOUNTS = 8;
    private static final int FRAGMENT_FREQUENT_RECORDS = 9;
    private static final int FRAGMENT_SETTINGS = 10;

    /**
     * True only during the 2000 ms window after a first exit-intent back press; a posted Runnable
     * clears it.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private Context context;
    private Database database;
    private SetAnalytics analytics;
    private Function func;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private Theme appTheme;
    private TextView textTitle;
    private ImageView imageToolbar;
    private AdView adBanner;
    private LinearLayout layoutBanner;
    /**
     * Set by Initialize.prepareApplication and by onConfigurationChanged; when true, the menu and
     * the content screen are shown side by side and back always goes to the exit sequence.
     */
    private boolean isTabletLandscape;
    /**
     * Assigned only on the tablet-landscape branch of setFragments; update and updateBalance call
     * into this instance.
     */
    private FragmentHome fragmentHome;
    /**
     * Assigned only on the phone branch of setFragments, and removed in onConfigurationChanged
     * before the layout is replaced.
     */
    private Fragment fragment;

    //**********************************************************************************************
    //Todo: Initialize application
    //**********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        context = this;
        func = new Function(context);
        dialog = new CustomDialog(context, this);
        // Preferences come from func, so func must be built first; every later step reads or
        // writes these preferences.
        preferences = func.getSharedPreferences();
        iconFactory = new IconFactory(context);
        // Theme gets the content view, which exists only after setContentView above.
        appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        analytics = new SetAnalytics(this, this, getClass().getSimpleName());

        // These steps run synchronously on the main thread before the background task starts, so
        // the database is open and seeded by the time finishStartup calls verifyCurrency.
        requestCountry();
        // Passing true lets an outdated licence show the update dialog; onResume passes false so
        // the dialog appears at most once per creation.
        checkLicenseOnDevice(true);
        updateNumericPreferences();
        openDatabase();
        // The toolbar, fragments and banner are built only when this task posts its result, so
        // views are empty until then.
        new Initialize().execute();
        new CheckPurchasedIcons(context, iconFactory);
        new BackupManager(context, this).createAutomaticBackup();

        // Both remote configuration requests are fired on each creation, independent of the local
        // startup steps.
        DatabaseFirebase firebase = new DatabaseFirebase(this);
        firebase.requestLivetopicConfig();
        firebase.requestServerConfig();
    }

    //**********************************************************************************************
    //Todo: Resume application
    //**********************************************************************************************
    @Override
    protected void onResume() {
        super.onResume();
        // May be null on the first resume, because setBanner runs only after Initialize finishes,
        // and stays null for PRO users who never get an AdView.
        if (adBanner != null) {
            adBanner.resume();
        }
        // Re-checks the licence on each return to the foreground, so installing or removing the
        // licence package updates "is_pro" without a restart.
        checkLicenseOnDevice(false);
        // Reads current values and redraws the home-screen widgets on every resume.
        WidgetHandler handler = new WidgetHandler(this, this);
        handler.getValues();
        handler.update();
        // Sends the theme colour to analytics only once per install, guarded by a preference flag.
        setApplicationColor();
    }


    //**********************************************************************************************
    //Todo: Pause application
    //**********************************************************************************************
    @Override
    public void onPause() {
        super.onPause();
    }

    //**********************************************************************************************
    //Todo: Destroy application
    //**********************************************************************************************
    @Override
    public void onDestroy() {
        // The AdView is destroyed before the superclass tears down the activity.
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
    }

    //**********************************************************************************************
    //Todo: Set initial fragment
    //**********************************************************************************************
    private void setFragments() {
        // On a landscape tablet the menu goes into frameMenu under the tag "FRAGMENT_MENU" and the
        // last saved screen is restored into frameContainer.
        if (isTabletLandscape) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragmentHome = new FragmentHome();
            transaction
                    .replace(R.id.frameMenu, fragmentHome, "FRAGMENT_MENU")
                    .commitAllowingStateLoss();
            // Must run before setToolbarTitle below, because passing true there overwrites
            // "current_fragment" with FRAGMENT_HOME and the saved screen would be lost.
            updateLastFragment();
        } else {
            // On phones the stored id is reset to home, so a later back press from home starts the
            // exit sequence instead of returning here.
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = new FragmentHome();
            transaction.replace(R.id.frameContainer, fragment).commitAllowingStateLoss();
        }
        // True marks home as current and shows the app icon in the toolbar.
        setToolbarTitle(R.string.app_folder, true);
    }

    private void updateLastFragment() {
        // -1 means no screen was ever saved; then the empty container gets a background image
        // instead of a fragment.
        int lastFragment = preferences.getInt("current_fragment", -1);
        if (lastFragment == -1) {
            findViewById(R.id.frameContainer).setBackgroundResource(R.drawable.accounting);
        } else {
            Fragment nextFragment = null;
            switch (lastFragment) {
                // Rewrites the value just read; income and expense both open FragmentAddRecord and
                // differ only in the stored id.
                case FRAGMENT_ADD_INCOME:
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_INCOME).apply();
                    nextFragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_ADD_EXPENSES:
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_EXPENSES).apply();
                    nextFragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_MOVEMENT_LIST:
                    nextFragment = new FragmentMovementList();
                    break;
                case FRAGMENT_REPORTS_BY_DATE:
                    nextFragment = new FragmentReportByDate();
                    break;
                case FRAGMENT_REPORTS_BY_CATEGORY:
                    nextFragment = new FragmentReportByCategory();
                    break;
                case FRAGMENT_AGENDA:
                    nextFragment = new FragmentAgenda();
                    break;
                case FRAGMENT_BUDGETS:
                    nextFragment = new FragmentBudgets();
                    break;
                case FRAGMENT_ACCOUNTS:
                    nextFragment = new FragmentAccounts();
                    break;
                case FRAGMENT_FREQUENT_RECORDS:
                    nextFragment = new FragmentFrequentRecords();
                    break;
                case FRAGMENT_SETTINGS:
                    nextFragment = new FragmentSettings();
                    break;
            }

            // nextFragment stays null for FRAGMENT_HOME (0) and any unknown id, leaving the
            // container as it was.
            if (nextFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, nextFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    //**********************************************************************************************
    //Todo: Set Toolbar
    //**********************************************************************************************
    private void setToolbar() {
        // The returned views are kept in fields so update(String) can recolour them after a theme
        // change.
        textTitle = appTheme.setToolbarTitle(R.id.textTitle);
        setToolbarTitle(R.string.app_folder, true);

        imageToolbar = appTheme.setToolbarImage(R.id.imageApp);
        // Tapping the app image always puts a fresh home fragment into frameContainer.
        imageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFragmentHome();
            }
        });
    }

    /**
     * Callback for fragments; the Boolean is unboxed on the call, so a null argument would throw.
     */
    @Override
    public void setToolBar(int idTitle, Boolean isIconApp) {
        setToolbarTitle(idTitle, isIconApp);
    }

    private void setToolbarTitle(int idTitle, boolean isIconApp) {
        // Looks the view up directly instead of using the field, so titles can be set before
        // setToolbar assigns textTitle.
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(idTitle);
        if (isIconApp) {
            // Writing FRAGMENT_HOME here is the only place besides setFragments that marks home as
            // current, which affects onBackPressed and updateLastFragment.
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            updateIconApp();
        } else {
            // imageToolbar is null until setToolbar has run; that case is caught and only logged,
            // leaving the old image in place.
            try {
                imageToolbar.setImageResource(appTheme.getImageToolBar());
            } catch (NullPointerException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    //**********************************************************************************************
    //Todo: Change application icon
    //**********************************************************************************************
    @Override
    public void updateIcon() {
        updateIconApp();
    }

    private void updateIconApp() {
        ImageView imagePrevIcon = (ImageView) findViewById(R.id.imageApp);
        // Sets a fixed mipmap resource regardless of any theme or purchased icon.
        imagePrevIcon.setImageResource(R.mipmap.icon_expenses_2);
    }

    //**********************************************************************************************
    //Todo: Change application theme
    //**********************************************************************************************
    @Override
    public void update(String s) {
        // Applies the theme named by s, then recolours the title and image; requires setToolbar to
        // have run so textTitle and imageToolbar are assigned.
        appTheme.setNewTheme(s);
        textTitle.setTextColor(appTheme.getHeaderTextColor());
        textTitle.setBackgroundResource(appTheme.getToolBarBackground());
        imageToolbar.setImageResource(appTheme.getImageToolBar());
        imageToolbar.setBackgroundResource(appTheme.getToolBarBackground());
    }

    //**********************************************************************************************
    //Todo: Check PRO version
    //**********************************************************************************************
    private void checkLicenseOnDevice(boolean isLicenceVersionValid) {
        // PRO only when the licence package is installed and passes the version check; an
        // installed but outdated licence stays non-PRO and may prompt an update.
        boolean isPRO = false;
        if (func.existPackageLicence()) {
            if (func.isRightVersion("1.6.11")) {
                isPRO = true;
            } else {
                if (isLicenceVersionValid) {
                    dialogUpdateLicense();
                }
            }
            // Written whenever the licence package exists, whether or not its version passed.
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios_clasico");
        }

        // Rewritten on every check, so "is_pro" always reflects the latest result, including a
        // downgrade to false.
        preferences.edit()
                .putBoolean("is_pro", isPRO)
                .apply();

        // One-shot analytics flags: first run without licence sends "free_user" and sets its flag;
        // installing a valid licence later sends "pro_user" once; after both flags are true
        // nothing more is sent.
        boolean isFree = preferences.getBoolean("set_analytic_free_user", false);
        if (!preferences.getBoolean("set_analytic_pro_user", false)) {
            if (isPRO) {
                analytics.setTracker("pro_user", "license");
                preferences.edit().putBoolean("set_analytic_pro_user", true).apply();
            }
        }

        if (!isFree) {
            if (!isPRO) {
                analytics.setTracker("free_user", "license");
                preferences.edit().putBoolean("set_analytic_free_user", true).apply();
            }
        }
    }

    //**********************************************************************************************
    //Todo: get country
    //**********************************************************************************************
    private void requestCountry() {
        Log.i(TAG, "RequestCountry()");
        // An empty stored country triggers a background lookup; once any value is stored, later
        // launches only log it.
        String user_country = preferences.getString("user_country", "");
        if (user_country.isEmpty()) {
            Log.i(TAG, "Getting country from Internet!");
            new RequestCountry(this).execute();
        } else {
            Log.i(TAG, "country: " + user_country);
        }
    }

    //**********************************************************************************************
    //Todo: Dialog for PRO version update
    //**********************************************************************************************
    private void dialogUpdateLicense() {
        // Copied into a final local so the anonymous click listeners below can dismiss it.
        Dialog dialog2 = dialog.buildDialog(R.layout.dialog_license_update, false);
        final Dialog finalDialog = dialog2;
        dialog.setTextDialog(R.id.textMessage1);
        dialog.setTextDialog(R.id.textMessage2);
        TextView update_app = (TextView) dialog2.findViewById(R.id.textUpdateApp);
        TextView update_license = (TextView) dialog2.findViewById(R.id.textUpdateLicense);
        Button ok = dialog.setButtonDialog(R.id.buttonClose);

        update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
                try {
                    // The market URI opens the store app; when no activity handles it,
                    // ActivityNotFoundException falls back to the web store URL for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://" + func.getPackageApp())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
                }
            }
        });

        update_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
                try {
                    // Same store-then-web fallback as above, but for the licence package instead
                    // of the app package.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://" + func.getPackageLicense())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                }
            }
        });

        // Closing only dismisses; the dialog reappears on the next creation while the licence
        // version check still fails.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });
    }

    //**********************************************************************************************
    //Todo: Change screen orientation
    //**********************************************************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Removes the phone-path fragment before the layout is replaced; on the tablet path this
        // field is not assigned by setFragments.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        // Reinflating gives the new configuration its own layout variant, so every view reference
        // is refreshed by the three calls below.
        setContentView(R.layout.activity_main);

        // Landscape on a tablet turns two-pane on, portrait always turns it off, and landscape on
        // a non-tablet leaves the previous value.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                isTabletLandscape = true;
            }
        } else {
            isTabletLandscape = false;
        }

        // Same order as finishStartup: the toolbar first so title and image views exist, then
        // screens, then the banner.
        setToolbar();
        setFragments();
        setBanner();
    }

    //**********************************************************************************************
    //Todo: Set application color
    //**********************************************************************************************
    private void setApplicationColor() {
        // Flag is set before tracking, so the colour is reported at most once per install.
        boolean isSetAnalyticColor = preferences.getBoolean("set_analytic_color", false);
        if (!isSetAnalyticColor) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(appTheme.color, "application");
        }
    }

    //**********************************************************************************************
    //Todo: Press back once to exit
    //**********************************************************************************************
    @Override
    public void onBackPressed() {
        // In two-pane mode back never navigates; on phones a non-home screen returns home and only
        // home starts the exit sequence.
        if (isTabletLandscape) {
            onBackPressedExit();
        } else {
            if (preferences.getInt("current_fragment", FRAGMENT_HOME) != FRAGMENT_HOME) {
                setFragments();
            } else {
                onBackPressedExit();
            }
        }
    }

    private void onBackPressedExit() {
        // Example: press at 0 s shows a toast and sets the flag; a press at 1.5 s finishes the
        // activity and closes the database; a press at 2.5 s would instead show the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            database.closeDatabase();
        } else {
            doubleBackToExitPressedOnce = true;
            func.toast(R.string.message_toast_10);
            // Created on the main thread, so the Runnable runs on the main looper and touches the
            // flag from the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    //**********************************************************************************************
    //Todo: Open Database
    //**********************************************************************************************
    private void openDatabase() {
        Log.i(TAG, "openDatabase()");
        // The three verify calls run on every launch before any emptiness check, adjusting schema
        // and stored data.
        database = new Database(context);
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();
        // An empty category table is taken as a fresh install: categories (with the localized cash
        // name), accounts, budgets and verification flags are all created in one go.
        if (database.isEmpty("table_categories")) {
            database.createCategories(func.getstr(R.string.cash));
            database.createAccounts(true);
            database.createBudgets();
            func.toast(R.string.message_toast_03);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("verify_accounts", "si");
            editor.putString("verify_categories", "si");
            editor.putBoolean("verify_frequent_records", true);
            editor.putBoolean("update_tables_3", true);
            editor.apply();
        }

        // Accounts are checked separately, so an install with categories but no accounts still
        // gets accounts, created with false instead of true.
        if (database.isEmpty("table_accounts")) {
            database.createAccounts(false);
        }

        // Seeds currencies and sets USD both on the accounts and as the stored ISO code.
        if (database.isEmpty("table_currencies")) {
            database.createCurrencies();
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }

    }

    //**********************************************************************************************
    //Todo: Request Write Permission
    //**********************************************************************************************
    private void reviewWritePermission() {
        // Runtime permission requests apply only from Android 6.0 (API 23); earlier versions grant
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, falls to the else branch and shows the same toast as a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.dialogPermission(1000);
                } else {
                    func.toast(R.string.message_toast_12);
                }
                break;
            }
            case REQUEST_ACCOUNT_PERMISSION: {
                // A denial of the account permission only shows an information dialog; nothing
                // else changes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.createDialog(R.string.message_information_09, "", R.layout.dialog_information);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    //**********************************************************************************************
    //Todo: Dialog for PRO version activation
    //**********************************************************************************************
    private void dialogActivePRO() {
        // Preferences use the strings "si" and "no"; the dialog shows only when it is not
        // suppressed, the licence is active and "is_screen_pro" is not "si".
        boolean show = preferences.getString("show_activate_pro", "si").equals("si");
        boolean screen = preferences.getString("is_screen_pro", "no").equals("si");
        if (show && func.isPRO() && !screen) {
            Dialog dialog2 = dialog.buildDialog(R.layout.dialog_license_detected, false);
            final Dialog alert = dialog2;
            dialog.setTextDialog(R.id.textInfo);
            Button ok = dialog.setButtonDialog(R.id.buttonClose);
            CheckBox checkBox = dialog.setCheckBoxDialog(R.id.checkDontShow);
            dialog.setTextDialog(R.id.textInfo);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only ticking the box writes "no"; unticking does not restore "si".
                    if (b) {
                        preferences.edit().putString("show_activate_pro", "no").apply();
                    }
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
        }
    }

    //**********************************************************************************************
    //Todo: Callback Fragment Add Record
    //**********************************************************************************************
    public void update() {
        fragmentHome.updateBalance();
    }

    /**
     * Unlike setFragments, it always targets frameContainer and does not write "current_fragment",
     * even on tablets where the menu lives in frameMenu.
     */
    private void restoreFragmentHome() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Replaces whatever the container shows with a new home fragment in a single
        // state-loss-tolerant commit.
        transaction
                .setCustomAnimations(R.anim.right_in, R.anim.right_out)
                .replace(R.id.frameContainer, new FragmentHome(), "FRAGMENT_MENU")
                .commitAllowingStateLoss();
    }

    //**********************************************************************************************
    //Todo: Verify Currency Account
    //**********************************************************************************************
    private void verifyCurrency() {
        // An empty ISO code is reported as "EMPTY" and forces the currency dialog; otherwise the
        // code itself is reported.
        String currency = database.getISOCode();
        if (currency.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");
            dialogCurrency();
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            analytics.setTracker("currency", currency);
        }
    }

    //**********************************************************************************************
    //Todo: Dialog Currency Account
    //**********************************************************************************************
    private void dialogCurrency() {
        final Dialog alert = dialog.buildDialog(R.layout.dialog_currency_verify, true);
        // Not cancellable, so the user can leave only through the OK button with a real currency
        // chosen.
        alert.setCancelable(false);
        dialog.setTextDialog(R.id.textBody);
        dialog.setTextDialog(R.id.text1);
        final TextView spinnerCurrency = dialog.setSpinnerDialog(R.id.spinnerCurrency);
        spinnerCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCurrencies(spinnerCurrency);
            }
        });

        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currency = spinnerCurrency.getText().toString();
                // The spinner still showing its placeholder text means nothing was chosen, so an
                // attention dialog appears and the currency dialog stays open.
                if (!currency.equals(func.getstr(R.string.spinner_text))) {
                    // Writes the choice both to accounts through updateEmptyCurrencyAccounts and
                    // as the stored ISO code.
                    database.updateEmptyCurrencyAccounts(currency);
                    database.setISOCode(currency);
                    func.toast(R.string.message_toast_01);
                    alert.dismiss();
                } else {
                    dialog.createDialog(R.string.currency_message, "", R.layout.dialog_attention);
                }
            }
        });
    }

    private void getListCurrencies(final TextView textView) {
        final List<ModelCurrency> currencies = database.getListRowCurrencies("XXX");
        // This local shadows the field; the helper is reached as this.dialog on the next line.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listView);
        AdapterCurrencies adapter = new AdapterCurrencies(context, currencies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes into the same list handed to the adapter, so row and currency
                // always match.
                ModelCurrency currency = currencies.get(position);
                textView.setText(currency.getIsoCode());
                dialog.dismiss();
            }
        });
    }

    //**********************************************************************************************
    //Todo: Update Numeric Preferences
    //**********************************************************************************************
    private void updateNumericPreferences() {
        // One-time setup: seeds every week, month and year counter from today's date and sets the
        // flag so later launches skip it.
        boolean updated = preferences.getBoolean("update_numeric_preferences", false);
        if (!updated) {
            String currentDate = func.getDate();
            int weekNumber = func.getWeekNumber(currentDate);
            int monthNumber = func.getMonthNumber(currentDate);
            int yearNumber = func.getYearNumber(currentDate);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("update_numeric_preferences", true);
            editor.putInt("automatic_backup_weekly", weekNumber);
            editor.putInt("report_category_month_number", monthNumber);
            editor.putInt("report_date_month_number", monthNumber);
            editor.putInt("trend_month_number", monthNumber);
            editor.putInt("views_month_number", monthNumber);
            editor.putInt("automatic_backup_monthly", monthNumber);
            editor.putInt("list_month_number", monthNumber);
            editor.putInt("list_year_number", yearNumber);
            editor.apply();
        }
    }

    //**********************************************************************************************
    //Todo: Banner Ad
    //**********************************************************************************************
    private void setBanner() {
        // PRO users get no AdView and the banner area is hidden; non-PRO users get a new AdView on
        // every call.
        layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
        if (!func.isPRO()) {
            String bannerId = func.getstr(R.string.admob_banner_id);
            MobileAds.initialize(getApplicationContext(), bannerId);

            adBanner = new AdView(this);
            // SMART_BANNER lets the ad size follow the screen width.
            adBanner.setAdSize(AdSize.SMART_BANNER);
            adBanner.setAdUnitId(bannerId);
            layoutBanner.addView(adBanner);

            loadBanner();

            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "Banner loaded");
                    // The "show_ads" preference can keep the banner hidden even after an ad loads.
                    if (preferences.getBoolean("show_ads", true)) {
                        showBanner(true);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.i(ADS, "Banner failed to load: " + i);
                    // A failed load hides the whole banner area.
                    showBanner(false);
                }

                @Override
                public void onAdClosed() {
                    // Closing an opened ad requests a new one so the slot is refilled.
                    loadBanner();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            showBanner(false);
        }
    }

    @Override
    public void loadBanner() {
        try {
            // The request registers a test device id; a null adBanner, as for PRO users, is caught
            // and logged.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            adBanner.loadAd(adRequest);
        } catch (NullPointerException e) {
            Log.i(ADS, "Error: " + e.getMessage());
        }
    }

    @Override
    public void showBanner(boolean visible) {
        try {
            // layoutBanner is null until setBanner runs; that case is caught and only logged.
            layoutBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (RuntimeException e) {
            Log.i(ADS, "Error: " + e.getMessage());
        }
    }

    @Override
    public void updateBalance() {
        // Same as update(); fragmentHome is assigned only on the tablet-landscape branch of
        // setFragments.
        fragmentHome.updateBalance();
    }

    //**********************************************************************************************
    //Todo: Initialization background process
    //**********************************************************************************************
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private class Initialize extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs on the main thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "Opening application Daily Expenses...");
        }

        /**
         * Runs on a worker thread; all the work is in prepareApplication.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            return prepareApplication(params);
        }

        /**
         * Runs on the main thread after prepareApplication returns, where the view setup in
         * finishStartup belongs.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            finishStartup(result);
        }

        protected Boolean prepareApplication(String... params) {
            // Schedule and folder cleanup failures are caught so they cannot stop the orientation
            // and layout checks below.
            try {
                Schedules schedule = new Schedules(context);
                schedule.updateSchedules();
                FileManager fileManager = new FileManager(context);
                fileManager.cleanFolderBackup();
                fileManager.cleanFolderTemp();
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }

            boolean isPhone = getResources().getBoolean(R.bool.isPhone);
            // Phones are locked to portrait, so the two-pane layout only ever applies to tablets.
            if (isPhone) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Both resource checks must hold: example, a tablet in landscape gives true, a tablet
            // in portrait gives false.
            isTabletLandscape = getResources().getBoolean(R.bool.isTablet)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            return null;
        }

        protected void finishStartup(Boolean result) {
            // Skips all setup when the activity is closing or the task was cancelled, so no
            // fragment is committed to a finishing activity.
            if (isFinishing() || isCancelled()) {
                return;
            }

            // setToolbar must precede setFragments because setToolbarTitle there uses
            // imageToolbar; dialogs and checks run last, after the screen is built.
            setToolbar();
            setFragments();
            setBanner();
            dialogActivePRO();
            reviewWritePermission();
            // Reads the ISO code seeded or left empty by openDatabase in onCreate.
            verifyCurrency();
        }
    }
}
