/*
 * Builds the settings screen as one list of header and option rows, and turns a tap on a row into
 * either a new screen or an in-place dialog that reads and writes SharedPreferences. onAttach
 * stores the context and host activity and casts the host to the two callback interfaces.
 * onCreateView fills the row list and routes taps to select, whose position constants must match
 * the order in which rows are added. Most dialogs are built through one CustomDialog helper, load
 * their starting values from preferences, and write changes back either on every toggle or on a
 * save button. Theme and password changes reach the host through the callbacks, and Function's
 * isPRO check gates Dropbox and thirteen of the sixteen theme colours.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.adapters.AdapterSettings;
import mic.app.gastosdiarios_clasico.dropbox.ActivityLogin;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.models.ModelSettings;
import mic.app.gastosdiarios_clasico.utils.AlarmNotification;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The host activity must implement both OnChangeThemeListener and OnChangeIconListener, because
 * onAttach casts it to each. State that dialog listeners change, such as transfer flags, theme
 * buttons, notification time and the picked translation string, lives in fields because anonymous
 * listeners cannot reassign captured locals.
 */
public class FragmentSettings extends Fragment {

    // PREFERENCES
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    // LISTENERS TO UPDATE THEME
    public OnChangeThemeListener commanderTheme;
    /**
     * Callback into the host activity; setTheme calls it with the chosen key, such as
     * "solid_blue", after the theme has been applied through the local Theme helper.
     */
    public interface OnChangeThemeListener { public void update(String c); }

    // LISTENERS TO UPDATE ICON PASSWORD
    public OnChangeIconListener commanderIcon;
    /**
     * Callback into the host activity; the password dialog's Save handler calls it after storing
     * or clearing the protection values, except on its two early-return validation failures.
     */
    public interface OnChangeIconListener { public void updateIcon(); }

    // OPTION TYPE
    private static final int HEADER_BASIC_SETTINGS   = 0;
    /**
     * Each value is a ListView position, so the numbers must follow the exact order of the
     * addHeader and addSetting calls in onCreateView. Position 0 is the first header, 1 the
     * categories row, 5 the second header, and so on up to help at 17. Inserting a row there
     * without renumbering these constants would send taps to the wrong action.
     */
    private static final int OPTION_CATEGORIES       = 1;
    private static final int OPTION_CURRENCIES       = 2;
    private static final int OPTION_DATE_TIME        = 3;
    private static final int OPTION_TRANSFERS        = 4;
    private static final int HEADER_APPEARANCE       = 5;
    private static final int OPTION_THEMES           = 6;
    private static final int HEADER_SYSTEM           = 7;
    private static final int OPTION_DATABASE         = 8;
    private static final int OPTION_PASSWORD         = 9;
    private static final int OPTION_DROPBOX          = 10;
    private static final int OPTION_NOTIFICATIONS    = 11;
    private static final int HEADER_OTHERS           = 12;
    private static final int OPTION_DEVELOPMENT      = 13;
    private static final int OPTION_ABOUT_PRO        = 14;
    private static final int OPTION_RATE_APP         = 15;
    private static final int OPTION_ABOUT            = 16;
    private static final int OPTION_HELP             = 17;

    /**
     * Zero serves as the empty icon and description for header rows and as the stored "dropbox"
     * value for disabled, which optionDropbox compares against 1 for enabled.
     */
    private static final int NONE = 0;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so all setup
     * happens in onAttach and onCreateView rather than here.
     */
    public FragmentSettings() {

    }
    
    // THE FRAGMENT MAY NEED OF ACCESS TO THE CONTEXT WHEN IT IS NOT 
    // PROPERTY ATTACHED TO THE ACTIVITY MAKING THE getActivity() RETURN NULL
    private Context context;
    /**
     * Host activity captured at attach time; used to start screens, apply slide transitions, and
     * as the target of both listener casts.
     */
    private Activity activity;
    
    /**
     * Captures the context and host activity before any view is built, then casts the host to both
     * listener interfaces. A host that implements neither, or only one, throws ClassCastException
     * here at attach time rather than later on first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Read after super.onAttach, by which point the fragment is bound to its host and
        // getActivity() returns that activity.
        this.activity = getActivity();

        // Both casts target the same host object, so one activity must implement both interfaces.
        commanderTheme = (OnChangeThemeListener)activity;
        commanderIcon  = (OnChangeIconListener)activity;
    }

    /**
     * After the normal detach, uses reflection to find a field named "D" declared on the Fragment
     * base class and sets it to null on this instance. Any failure to find or write that field is
     * turned into an unchecked exception, so detaching stops with an error instead of continuing
     * silently.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // getDeclaredField searches only fields declared directly on Fragment, under this
            // exact name and at any visibility; inherited fields are not searched.
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            // setAccessible lifts Java language access checks so set() can write the field
            // whatever its declared modifier.
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Both checked exceptions are rethrown as RuntimeException, so the error surfaces
            // during onDetach instead of being swallowed.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Function helper built in onCreateView; every option handler calls it, for PRO checks,
     * preferences, device checks or string lookups, so no handler may run before the view exists.
     */
    private Function func;
    /**
     * Preferences store obtained from func; each dialog reads its starting state here and writes
     * changes back with apply().
     */
    private SharedPreferences preferences;
    /**
     * Rows for the settings list. The adapter receives this same list object, so onCreateView
     * clears and refills it rather than replacing it.
     */
    private List<ModelSettings> listModelSettings = new ArrayList<>();
    /**
     * Kept so setTheme can call notifyDataSetChanged and redraw the existing rows after a theme
     * change.
     */
    private AdapterSettings adapter;
    /**
     * Created fresh in each onResume; setTheme reads it to log the chosen colour, which works
     * because the fragment is resumed before any dialog can be used.
     */
    private SetAnalytics analytics;

    /**
     * Rebuilds the analytics helper on every resume, passing the context, activity and this
     * class's simple name.
     */
    @Override
    public void onResume() {
        super.onResume();

        // SET ANALYTICS
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
    }
    
    /**
     * Theme helper bound to this fragment's root view; it looks up and sets up the main layout and
     * list, and setTheme asks it to apply a new theme.
     */
    private Theme appTheme;
    /**
     * Shared dialog helper. Every handler calls buildDialog before any set*Dialog call, and those
     * calls receive only a view id, so the build must come first in each handler.
     */
    private CustomDialog dialog;

    /**
     * Inflates the layout and creates the helpers in dependency order, with func before
     * preferences and the Theme bound to the new view. Then it builds eighteen rows and routes
     * taps to select. Tap positions go straight to select, so the row order here defines what
     * every HEADER_ and OPTION_ constant means.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // func must exist before preferences, which is read through it a few lines below.
        func         = new Function(context);
        dialog       = new CustomDialog(context, activity);

        // The Theme helper is bound to the view just inflated, so its setLayoutMain and
        // setListView calls find views in this fragment's layout.
        appTheme     = new Theme(context, view); 

        preferences  = func.getSharedPreferences();
        
        appTheme.setLayoutMain(R.id.layoutMain);

        // ADD SETTING TO LIST
        listModelSettings.clear();
        // Eighteen rows in order: four headers and fourteen options, at positions 0 through 17.
        // The list was cleared just above because the field outlives the view. If the view is
        // recreated on the same fragment instance, refilling without clearing would double the
        // rows and shift every position away from its constant.
        addHeader(R.string.settings_header_01);
        addSetting(R.drawable.settings_categories, R.string.title_categories,     R.string.settings_categories);
        addSetting(R.drawable.settings_currencies, R.string.dialog_currency_format, R.string.settings_currencies);
        addSetting(R.drawable.settings_format_date,  R.string.dialog_date_format,    R.string.settings_date_time);
        addSetting(R.drawable.settings_transfers,  R.string.dialog_transfers,     R.string.settings_transfers);
        addHeader(R.string.settings_header_02);
        addSetting(R.drawable.settings_themes,     R.string.dialog_change_colors, R.string.settings_themes);
        addHeader(R.string.settings_header_03);
        addSetting(R.drawable.settings_database,   R.string.dialog_database,      R.string.settings_database);
        addSetting(R.drawable.settings_password,   R.string.dialog_password,      R.string.settings_password);
        addSetting(R.drawable.settings_dropbox,    R.string.database_dropbox,     R.string.settings_dropbox);
        addSetting(R.drawable.settings_notifications, R.string.dialog_notifications, R.string.settings_notifications);
        addHeader(R.string.settings_header_04);
        addSetting(R.drawable.settings_development, R.string.title_contact,        R.string.settings_development);
        addSetting(R.drawable.settings_about_pro,  R.string.title_about_pro,      R.string.settings_pro_licence);
        addSetting(R.drawable.settings_rate_app,   R.string.dialog_rate,          R.string.settings_rate);
        addSetting(R.drawable.settings_about_app,  R.string.dialog_about,         R.string.settings_about);
        addSetting(R.drawable.settings_help,       R.string.title_help,           R.string.settings_help);

        // The adapter gets the same list object, so later notifyDataSetChanged calls redraw these
        // rows without rebuilding them.
        adapter = new AdapterSettings(context, listModelSettings);

        // setListView looks up the list through the Theme helper and returns it, so the adapter
        // and click listener attach to that same view.
        ListView lv = appTheme.setListView(R.id.listSettings);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in listModelSettings; select maps it to an action and
                // ignores header positions.
                select(position);
            }
        });

        return view;
    }
    
    /**
     * Adds a header row with NONE for both icon and description and true as the last argument,
     * where addSetting passes false; the two kinds of row differ only in these values.
     */
    private void addHeader(int header) {
        listModelSettings.add(new ModelSettings(NONE, header, NONE, true));
    }
    
    /**
     * Adds an option row: icon, title and description resource ids, with false marking it as a
     * non-header row.
     */
    private void addSetting(int icon, int title, int description) {
        listModelSettings.add(new ModelSettings(icon, title, description, false));
    }
    
    /**
     * Dispatches on the tapped row's position. Header positions 0, 5, 7 and 12 have empty cases,
     * so tapping a header does nothing. Dropbox is the only option checked against func.isPRO at
     * this point; the theme picker applies its own PRO limits inside its dialog. A position
     * outside 0 to 17 matches no case and is ignored.
     */
    private void select(int option) {
        switch (option) {
            case HEADER_BASIC_SETTINGS: break;
            case OPTION_CATEGORIES:     optionEditCategories();                                      break;
            case OPTION_CURRENCIES:     optionCurrencyFormat();                                      break;
            case OPTION_DATE_TIME:      optionDateFormat();                                          break;
            case OPTION_TRANSFERS:      optionTransfers();                                           break;
            case HEADER_APPEARANCE:     break;
            case OPTION_THEMES:         optionChangeColors();                                        break;
            case HEADER_SYSTEM:         break;
            case OPTION_DATABASE:       optionDatabase();                                            break;
            case OPTION_PASSWORD:       optionPassword();                                            break;
            // Example: a user without PRO tapping position 10 gets dialogLicenseRequired, and
            // optionDropbox never runs.
            case OPTION_DROPBOX:        if (func.isPRO()) optionDropbox();
                                        else dialog.dialogLicenseRequired();                         break;
            case OPTION_NOTIFICATIONS:  optionNotifications();                                       break;
            case HEADER_OTHERS:         break;
            case OPTION_DEVELOPMENT:    optionDevelopment();                                         break;
            case OPTION_ABOUT_PRO:      optionAboutPRO();                                            break;
            case OPTION_RATE_APP:       optionRateApp();                                             break;
            // About has no setup of its own and is shown directly by the dialog helper.
            case OPTION_ABOUT:          dialog.dialogAbout();                                        break;
            case OPTION_HELP:           optionHelp();                                                break;
        }
    }
    
    // ----- OPTION CATEGORIES ----- //

    private void optionEditCategories() {
        // Both values are written before startActivity, so they are already set when the next
        // screen starts; apply() updates the in-memory preferences at once even though the disk
        // write happens later.
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        preferences.edit().putInt("fragment_categories_list", 1).apply();

        Intent intent = new Intent(activity, ActivityEditCategories.class);
        startActivity(intent);
        // overridePendingTransition must follow startActivity directly to replace the default
        // animation for this launch with the left_in/left_out slide.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    
    // ----- OPTION CURRENCY FORMAT ----- //

    private void optionCurrencyFormat() {
        // Plain launch of the currency format screen, with the same slide transition as the
        // categories option.
        Intent intent = new Intent(activity, ActivityCurrencyFormat.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    
    // ----- OPTION DATE FORMAT ----- //

    private void optionDateFormat() {
        // Current values, with defaults for keys never written: "dd/mm/yyyy", "12:00 pm" and
        // "sunday". These exact strings are what gets stored, so the checks and listeners below
        // must use the same spelling.
        String date = preferences.getString("date_format", "dd/mm/yyyy");
        String time = preferences.getString("time_format", "12:00 pm");
        String week = preferences.getString("week_start_day", "sunday");

        // BUILD DIALOG TO SELECT FORMAT
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_date_format, true);
        // Styles the title and all seven radio buttons of the dialog built on the previous line.
        dialog.setTitleDialog(R.id.titleDialog2);
        dialog.setRadioButtonDialog(R.id.radioDate1);
        dialog.setRadioButtonDialog(R.id.radioDate2);
        dialog.setRadioButtonDialog(R.id.radioDate3);
        dialog.setRadioButtonDialog(R.id.radioTime1);
        dialog.setRadioButtonDialog(R.id.radioTime2);
        dialog.setRadioButtonDialog(R.id.radioWeek1);
        dialog.setRadioButtonDialog(R.id.radioWeek2);

        // The three groups are looked up directly on the returned dialog rather than through the
        // helper, because their checked state and listeners are needed here.
        RadioGroup radioDate = (RadioGroup) alertDialog.findViewById(R.id.radioDate);
        RadioGroup radioTime = (RadioGroup) alertDialog.findViewById(R.id.radioTime);
        RadioGroup radioWeek = (RadioGroup) alertDialog.findViewById(R.id.radioWeek);

        // Close is the only button, because every choice below is saved the moment it is picked
        // and there is no separate save step.
        Button buttonClose   = dialog.setButtonDialog(R.id.buttonClose);

        // CHECK THE FORMAT SELECTED
        if (date.equals("dd/mm/yyyy")) radioDate.check(R.id.radioDate1);
        // The groups are checked before their listeners are attached, so restoring the stored
        // choice writes nothing. If a stored value matches none of the strings, that group is left
        // unchecked, for date and week through independent ifs and for time through the if/else.
        if (date.equals("mm/dd/yyyy")) radioDate.check(R.id.radioDate2);
        if (date.equals("yyyy/mm/dd")) radioDate.check(R.id.radioDate3);
        if (time.equals("12:00 pm"))   radioTime.check(R.id.radioTime1);
        else if (time.equals("24:00 hrs")) radioTime.check(R.id.radioTime2);
        if (week.equals("sunday"))     radioWeek.check(R.id.radioWeek1);
        if (week.equals("monday"))     radioWeek.check(R.id.radioWeek2);

        // Maps the checked id back to its stored string; for example, picking radioDate2 stores
        // "mm/dd/yyyy".
        radioDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioDate1: preferences.edit().putString("date_format", "dd/mm/yyyy").apply();  break; 
                    case R.id.radioDate2: preferences.edit().putString("date_format", "mm/dd/yyyy").apply();  break; 
                    case R.id.radioDate3: preferences.edit().putString("date_format", "yyyy/mm/dd").apply();  break; 
                }
            }
        });

        // Time is stored as "12:00 pm" or "24:00 hrs", the same strings compared when the dialog
        // opens.
        radioTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioTime1: preferences.edit().putString("time_format", "12:00 pm").apply(); break;
                    case R.id.radioTime2: preferences.edit().putString("time_format", "24:00 hrs").apply(); break;
                }
            }
        });

        // Week start is stored as "sunday" or "monday"; any other id leaves the preference
        // untouched.
        radioWeek.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioWeek1: preferences.edit().putString("week_start_day", "sunday").apply(); break;
                    case R.id.radioWeek2: preferences.edit().putString("week_start_day", "monday").apply(); break;
                }
            }
        });
        
        // Closing only dismisses, because the listeners have already applied every change.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    // ----- OPTION SET TRANSFERS DISPLAY ----- //

    private boolean isTransfer01 = true;
    /**
     * The first four flags mirror the preferences read in optionTransfers. The fifth is reset to
     * true each time the dialog opens and is never written to preferences.
     */
    private boolean isTransfer02 = true;
    private boolean isTransfer03 = true;
    private boolean isTransfer04 = true;
    private boolean isTransfer05 = true;

    /**
     * Shows five on/off switches for where transfers appear. Each opening reloads the first four
     * flags from preferences, paints every switch with setSwitch, and attaches listeners that flip
     * a flag, repaint its switch and store the new value at once. The fifth row is hidden, and its
     * switch changes only its own field and image.
     */
    private void optionTransfers() {

        // BUILD DIALOG TO SET TRANSFERS DISPLAY
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_transfers_config, true);
        // Styles the info text and the five row labels of the dialog just built.
        dialog.setTextDialog(R.id.textInfo);
        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);
        dialog.setTextDialog(R.id.text3);
        dialog.setTextDialog(R.id.text4);
        dialog.setTextDialog(R.id.text5);
        final ImageView imageSwitch01 = (ImageView) alertDialog.findViewById(R.id.imageSwitchTransfer01);
        final ImageView imageSwitch02 = (ImageView) alertDialog.findViewById(R.id.imageSwitchTransfer02);
        final ImageView imageSwitch03 = (ImageView) alertDialog.findViewById(R.id.imageSwitchTransfer03);
        final ImageView imageSwitch04 = (ImageView) alertDialog.findViewById(R.id.imageSwitchTransfer04);
        final ImageView imageSwitch05 = (ImageView) alertDialog.findViewById(R.id.imageSwitchTransfer05);
        
        final RelativeLayout layoutTransfer05 = (RelativeLayout) alertDialog.findViewById(R.id.layoutTransfer05);
        
        // GONE removes the fifth row from the layout so it takes no space, although its switch is
        // still wired below.
        layoutTransfer05.setVisibility(View.GONE);

        // GET TRANSFERS DISPLAY VALUES
        isTransfer01 = preferences.getBoolean("transfers_reports_by_date", true);
        // Defaults of true mean each switch shows on until the user has turned it off at least
        // once.
        isTransfer02 = preferences.getBoolean("transfers_reports_by_category", true);
        isTransfer03 = preferences.getBoolean("transfers_summaries", true);
        isTransfer04 = preferences.getBoolean("transfers_budgets", true);
        isTransfer05 = true;
        
        // Each switch is painted from its flag before any click can change it.
        setSwitch(imageSwitch01, isTransfer01);
        setSwitch(imageSwitch02, isTransfer02);
        setSwitch(imageSwitch03, isTransfer03);
        setSwitch(imageSwitch04, isTransfer04);
        setSwitch(imageSwitch05, isTransfer05);

        // A tap flips the flag, repaints, and writes the result straight away; a second tap
        // reverses both the image and the stored value.
        imageSwitch01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTransfer01 = !isTransfer01;
                setSwitch(imageSwitch01, isTransfer01);
                preferences.edit().putBoolean("transfers_reports_by_date", isTransfer01).apply();
            }
        });

        imageSwitch02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTransfer02 = !isTransfer02;
                setSwitch(imageSwitch02, isTransfer02);
                preferences.edit().putBoolean("transfers_reports_by_category", isTransfer02).apply();
            }
        });

        imageSwitch03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTransfer03 = !isTransfer03;
                setSwitch(imageSwitch03, isTransfer03);
                preferences.edit().putBoolean("transfers_summaries", isTransfer03).apply();
            }
        });

        imageSwitch04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTransfer04 = !isTransfer04;
                setSwitch(imageSwitch04, isTransfer04);
                preferences.edit().putBoolean("transfers_budgets", isTransfer04).apply();
            }
        });

        // Toggles only the field and the image; nothing in this listener touches preferences.
        imageSwitch05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTransfer05 = !isTransfer05;
                setSwitch(imageSwitch05, isTransfer05);
            }
        });

        // Close just dismisses, since each toggle has already been applied.
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    
    /**
     * Maps a flag to the small on or off switch drawable for the transfer switches.
     */
    private void setSwitch(ImageView imageView, boolean status) {
        imageView.setImageResource(status ? R.drawable.switch_on_small : R.drawable.switch_off_small);
    }

    // ----- OPTION CHANGE THEME ----- //
    private ImageButton buttonGradientBlack;
    /**
     * Sixteen theme buttons, one per colour key, kept as fields so getTheme can reset and mark
     * them. optionChangeColors rebinds every one on each call, so they point at the views of the
     * dialog built most recently.
     */
    private ImageButton buttonGradientBlue;
    private ImageButton buttonGradientGreen;
    private ImageButton buttonGradientPink;
    private ImageButton buttonGradientPurple;
    private ImageButton buttonGradientRed;
    private ImageButton buttonGradientWhite;
    private ImageButton buttonGradientYellow;
    private ImageButton buttonSolidBlack;
    private ImageButton buttonSolidBlue;
    private ImageButton buttonSolidGreen;
    private ImageButton buttonSolidPink;
    private ImageButton buttonSolidPurple;
    private ImageButton buttonSolidRed;
    private ImageButton buttonSolidWhite;
    private ImageButton buttonSolidYellow;
    
    /**
     * Builds the theme picker, binds all sixteen buttons, marks the current theme through
     * getTheme, and gives each button a listener that applies its key through setTheme and closes
     * the dialog. Without PRO, thirteen buttons are then locked, which leaves only gradient_black,
     * solid_black and solid_white selectable.
     */
    private void optionChangeColors() {

        // BUILD DIALOG TO SELECT THEME
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_change_colors, true);
        // Buttons are found on the dialog returned by buildDialog; if any id were missing from
        // dialog_change_colors, getTheme would fail on the null field.
        buttonGradientBlack  = (ImageButton) alertDialog.findViewById(R.id.buttonGradientBlack);
        buttonGradientBlue   = (ImageButton) alertDialog.findViewById(R.id.buttonGradientBlue);
        buttonGradientGreen  = (ImageButton) alertDialog.findViewById(R.id.buttonGradientGreen);
        buttonGradientPink   = (ImageButton) alertDialog.findViewById(R.id.buttonGradientPink);
        buttonGradientPurple = (ImageButton) alertDialog.findViewById(R.id.buttonGradientPurple);
        buttonGradientRed    = (ImageButton) alertDialog.findViewById(R.id.buttonGradientRed);
        buttonGradientWhite  = (ImageButton) alertDialog.findViewById(R.id.buttonGradientWhite);
        buttonGradientYellow = (ImageButton) alertDialog.findViewById(R.id.buttonGradientYellow);
        buttonSolidBlack     = (ImageButton) alertDialog.findViewById(R.id.buttonSolidBlack);
        buttonSolidBlue      = (ImageButton) alertDialog.findViewById(R.id.buttonSolidBlue);
        buttonSolidGreen     = (ImageButton) alertDialog.findViewById(R.id.buttonSolidGreen);
        buttonSolidPink      = (ImageButton) alertDialog.findViewById(R.id.buttonSolidPink);
        buttonSolidPurple    = (ImageButton) alertDialog.findViewById(R.id.buttonSolidPurple);
        buttonSolidRed       = (ImageButton) alertDialog.findViewById(R.id.buttonSolidRed);
        buttonSolidWhite     = (ImageButton) alertDialog.findViewById(R.id.buttonSolidWhite);
        buttonSolidYellow    = (ImageButton) alertDialog.findViewById(R.id.buttonSolidYellow);

        // Close dismisses without applying any theme.
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // getTheme runs only after every button field has been bound above, because it calls
        // setImageResource on all sixteen.
        getTheme();

        // Each listener passes its own key and then closes the picker. These key strings are the
        // same ones getTheme compares against the color_app preference.
        buttonGradientBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_black");
                alertDialog.dismiss();
            }
        });

        buttonGradientBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_blue");
                alertDialog.dismiss();
            }
        });

        buttonGradientGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_green");
                alertDialog.dismiss();
            }
        });

        buttonGradientPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_pink");
                alertDialog.dismiss();
            }
        });

        buttonGradientPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_purple");
                alertDialog.dismiss();
            }
        });

        buttonGradientRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_red");
                alertDialog.dismiss();
            }
        });

        buttonGradientWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_white");
                alertDialog.dismiss();
            }
        });

        buttonGradientYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("gradient_yellow");
                alertDialog.dismiss();
            }
        });

        buttonSolidBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_black");
                alertDialog.dismiss();
            }
        });

        buttonSolidBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_blue");
                alertDialog.dismiss();
            }
        });

        buttonSolidGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_green");
                alertDialog.dismiss();
            }
        });

        buttonSolidPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_pink");
                alertDialog.dismiss();
            }
        });

        buttonSolidPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_purple");
                alertDialog.dismiss();
            }
        });

        buttonSolidRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_red");
                alertDialog.dismiss();
            }
        });

        buttonSolidWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_white");
                alertDialog.dismiss();
            }
        });

        buttonSolidYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheme("solid_yellow");
                alertDialog.dismiss();
            }
        });

        // Locking comes after the listeners because setOnClickListener makes a view clickable
        // again, which would undo a setClickable(false) done earlier.
        if (!func.isPRO()) {
            // Locked buttons show white_password in place of their image, which also replaces any
            // check mark getTheme has just drawn on them.
            disableButton(buttonGradientBlue);
            disableButton(buttonGradientGreen);
            disableButton(buttonGradientPink);
            disableButton(buttonGradientPurple);
            disableButton(buttonGradientRed);
            disableButton(buttonGradientWhite);
            disableButton(buttonGradientYellow);
            disableButton(buttonSolidBlue);
            disableButton(buttonSolidGreen);
            disableButton(buttonSolidPink);
            disableButton(buttonSolidPurple);
            disableButton(buttonSolidRed);
            disableButton(buttonSolidYellow);
        }
    }
    
    /**
     * Swaps the button's image and stops touches from triggering it; the click listener stays
     * attached.
     */
    private void disableButton(ImageButton buttonColor) {
        buttonColor.setImageResource(R.drawable.white_password);
        buttonColor.setClickable(false);
    }
    
    /**
     * Applies a theme key and spreads it outward. The Theme helper switches to the new theme, and
     * the tablet-landscape menu fragment is rebuilt. The host is notified through commanderTheme,
     * this fragment's main layout and rows are refreshed, and the change is flagged in preferences
     * and logged for analytics.
     */
    private void setTheme(String theme) {
        appTheme.setNewTheme(theme);

        // UPDATE SCREEN MENU ONLY IF IT IS IN LANDSCAPE MODE
        if (func.isTabletLandscape()) {

            // GET THE FRAGMENT OF THE MENU BY ITS TAG IN ORDER TO UPDATE THE UI
            Fragment fragment = getFragmentManager().findFragmentByTag("FRAGMENT_MENU");
            // The menu fragment is found by its "FRAGMENT_MENU" tag and may not exist, hence the
            // null check. Detaching and reattaching it in one transaction tears down and recreates
            // its view. commitAllowingStateLoss avoids the IllegalStateException that a plain
            // commit throws once the activity's state has been saved.
            if (fragment != null) {
                getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
            }
        }

        // onAttach set this listener, so it is non-null while the fragment is attached.
        commanderTheme.update(theme);
        // The main layout is set up again and the adapter notified after setNewTheme, so this
        // screen is redrawn after the switch.
        appTheme.setLayoutMain(R.id.layoutMain);
        adapter.notifyDataSetChanged();

        // Records that a colour was chosen; the analytics helper created in onResume is then given
        // appTheme.color with "application" as its second argument.
        preferences.edit().putBoolean("set_analytic_color", true).apply();

        // LOG ANALYTICS
        analytics.setTracker(appTheme.color, "application");
    }

    /**
     * Marks the current theme in the picker. It reads color_app, defaulting to gradient_black,
     * clears every button image, then draws a check on the one button whose key matches. Pink,
     * white and yellow variants get check_black and the rest get check_grey. A stored key that
     * matches none of the sixteen leaves every button blank.
     */
    private void getTheme() {
        String colorApp = preferences.getString("color_app", "gradient_black");

        // Resource id 0 makes setImageResource clear the image, so a mark left from an earlier
        // state does not linger.
        updateImageButton(buttonGradientBlack,  0);
        updateImageButton(buttonGradientBlue,   0);
        updateImageButton(buttonGradientGreen,  0);
        updateImageButton(buttonGradientPink,   0);
        updateImageButton(buttonGradientPurple, 0);
        updateImageButton(buttonGradientRed,    0);
        updateImageButton(buttonGradientWhite,  0);
        updateImageButton(buttonGradientYellow, 0);
        updateImageButton(buttonSolidBlack,     0);
        updateImageButton(buttonSolidBlue,      0);
        updateImageButton(buttonSolidGreen,     0);
        updateImageButton(buttonSolidPink,      0);
        updateImageButton(buttonSolidPurple,    0);
        updateImageButton(buttonSolidRed,       0);
        updateImageButton(buttonSolidWhite,     0);
        updateImageButton(buttonSolidYellow,    0);

        // Example: with color_app set to "solid_pink", every comparison fails except the one for
        // buttonSolidPink, which then gets check_black.
        if (colorApp.equals("gradient_black"))  updateImageButton(buttonGradientBlack,  R.drawable.check_grey);
        if (colorApp.equals("gradient_blue"))   updateImageButton(buttonGradientBlue,   R.drawable.check_grey);
        if (colorApp.equals("gradient_green"))  updateImageButton(buttonGradientGreen,  R.drawable.check_grey);
        if (colorApp.equals("gradient_pink"))   updateImageButton(buttonGradientPink,   R.drawable.check_black);
        if (colorApp.equals("gradient_purple")) updateImageButton(buttonGradientPurple, R.drawable.check_grey);
        if (colorApp.equals("gradient_red"))    updateImageButton(buttonGradientRed,    R.drawable.check_grey);
        if (colorApp.equals("gradient_white"))  updateImageButton(buttonGradientWhite,  R.drawable.check_black);
        if (colorApp.equals("gradient_yellow")) updateImageButton(buttonGradientYellow, R.drawable.check_black);
        if (colorApp.equals("solid_black"))     updateImageButton(buttonSolidBlack,     R.drawable.check_grey);
        if (colorApp.equals("solid_blue"))      updateImageButton(buttonSolidBlue,      R.drawable.check_grey);
        if (colorApp.equals("solid_green"))     updateImageButton(buttonSolidGreen,     R.drawable.check_grey);
        if (colorApp.equals("solid_pink"))      updateImageButton(buttonSolidPink,      R.drawable.check_black);
        if (colorApp.equals("solid_purple"))    updateImageButton(buttonSolidPurple,    R.drawable.check_grey);
        if (colorApp.equals("solid_red"))       updateImageButton(buttonSolidRed,       R.drawable.check_grey);
        if (colorApp.equals("solid_white"))     updateImageButton(buttonSolidWhite,     R.drawable.check_black);
        if (colorApp.equals("solid_yellow"))    updateImageButton(buttonSolidYellow,    R.drawable.check_black);
    }

    /**
     * Thin wrapper over setImageResource; passing 0 clears the image.
     */
    private void updateImageButton(ImageButton imageButton, int drawable) {
        imageButton.setImageResource(drawable);
    }

    // ----- OPTION DROPBOX ----- //

    private void optionDropbox() {

        // BUILD DIALOG TO INITIATE DROPBOX
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_dropbox, true);
        // Dropbox toggle, reached only through select's PRO check. The title, text and both radio
        // buttons are styled first, and the stored "dropbox" int then decides the checked button:
        // 1 checks Enabled, and any other value, including the NONE default, checks Disabled.
        dialog.setTitleDialog(R.id.titleDialog);
        dialog.setTextDialog(R.id.textDropbox);
        dialog.setRadioButtonDialog(R.id.radioEnabled);
        dialog.setRadioButtonDialog(R.id.radioDisabled);

        // The group is looked up directly on the dialog because its checked state and listener are
        // set here.
        final RadioGroup radioDropbox = (RadioGroup) alertDialog.findViewById(R.id.radioDropbox);
        final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        // SELECT ENABLED/DISABLED DEPEND ON SHARED PREFERENCES
        if (preferences.getInt("dropbox", NONE) == 1) radioDropbox.check(R.id.radioEnabled);
        else radioDropbox.check(R.id.radioDisabled);

        // The listener is attached after the initial check, so restoring the stored state does not
        // fire it.
        radioDropbox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.radioDisabled:
                        // Disabling writes NONE, drops the stored access key, and leaves the
                        // dialog open.
                        preferences.edit().putInt("dropbox", NONE).apply();
                        // ACCESS_TOKEN names the "ACCESS_KEY" entry, which is removed along with
                        // the setting, so no stored key remains once Dropbox is turned off.
                        preferences.edit().remove(ACCESS_TOKEN).apply();
                        break;

                    case R.id.radioEnabled:
                        // dropbox is set to 1 and dropbox_action to 2 before the login activity
                        // starts, so both are in place when it runs.
                        preferences.edit().putInt("dropbox", 1).apply();
                        preferences.edit().putInt("dropbox_action", 2).apply();

                        // AUTHENTICATE/AUTHORIZE IN DROPBOX
                        activity.startActivity(new Intent(activity, ActivityLogin.class));

                        // Enabling closes this dialog right after the login screen is launched;
                        // disabling does not.
                        alertDialog.dismiss();
                        break;
                }
            }
        });

        // Close only dismisses, because each radio change has already been stored.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        
    }

    // ----- OPTION DATABASE ----- //

    private void optionDatabase() {
        // Plain launch of the database screen with the usual slide transition; unlike the
        // categories option, it writes no preferences first.
        Intent intent = new Intent(context, ActivityDatabase.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // ----- OPTION PASSWORD ----- //

    private void optionPassword() {
        
        // BUILD DIALOG TO SET PASSWORD
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_password, true);
        // The stored password is shown only when protection is "si". Otherwise the three fields
        // start disabled and the password fields start empty, while the email field is filled
        // either way. The checkbox enables or disables the fields as it changes, and Save
        // validates, stores or clears the values and then notifies the host.
        String password = "";
        String protection = preferences.getString("protection", "");

        // protection holds "si" or "no", as written by Save below; a missing key reads as "" and
        // counts as off.
        if (protection.equals("si")) password = preferences.getString("password", "");

        // Filled into the email field whether or not protection is on.
        final String password_email = preferences.getString("password_email", "");

        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);
        dialog.setTextDialog(R.id.text3);
        dialog.setTextDialog(R.id.text4);
        // setCheckBoxDialog returns the checkbox, so its state can drive the fields and Save
        // below.
        final CheckBox checkActivate = dialog.setCheckBoxDialog(R.id.checkActivar);

        final EditText editPassword1 = (EditText) alertDialog.findViewById(R.id.editPassword1);
        final EditText editPassword2 = (EditText) alertDialog.findViewById(R.id.editPassword2);
        final EditText editEmail     = (EditText) alertDialog.findViewById(R.id.editEmail);

        final Button buttonSave   = dialog.setButtonDialog(R.id.buttonSave);
        final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Both password fields receive the same stored value, so saving without edits passes the
        // match check.
        if (protection.equals("si")) {
            checkActivate.setChecked(true);
            editPassword1.setText(password);
            editPassword2.setText(password);
        } else {
            editPassword1.setEnabled(false);
            editPassword2.setEnabled(false);
            editEmail.setEnabled(false);
        }

        editEmail.setText(password_email);

        // Ticking the box only enables or disables the fields; nothing is stored until Save.
        checkActivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editPassword1.setEnabled(isChecked);
                editPassword2.setEnabled(isChecked);
                editEmail.setEnabled(isChecked);
            }
        });

        // With the box ticked, an empty password or one containing a space shows
        // message_attention_08 and returns early. Different entries show message_attention_09 and
        // keep the dialog open, and matching entries store "si", the password and the email,
        // confirm and close. With the box unticked, the dialog closes and protection resets to
        // "no" with both strings blanked. updateIcon runs on every path except the two early
        // returns.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only the first field is checked for emptiness and spaces; the second is only
                // compared with it.
                String pass1 = editPassword1.getText().toString();

                // IF USER ADD SPACE BAR IN PASSWORD SHOW MESSAGE
                int isSpace = pass1.indexOf(" ");

                // CHECK BOX ENABLED
                if (checkActivate.isChecked()) {
                    
                    // CHECK PASSWORD IS CORRECT
                    if (pass1.equals("")) {
                        dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                        return;
                    } else if (isSpace > -1) {
                        // Example: "ab cd" gives indexOf(" ") = 2, which is greater than -1, so it
                        // gets the same message as an empty entry.
                        dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                        return;
                    } else {
                        // Exact string equality, so a difference in case or a trailing character
                        // in the second field fails the match.
                        if (pass1.equals(editPassword2.getText().toString())) {
                            preferences.edit().putString("protection", "si").apply();
                            preferences.edit().putString("password", pass1).apply();
                            preferences.edit().putString("password_email", editEmail.getText().toString()).apply();

                            // The confirmation appears and the dialog closes only after all three
                            // values have been written.
                            dialog.createDialog(R.string.message_information_03, "", R.layout.dialog_information);
                            alertDialog.dismiss();
                        } else {
                            dialog.createDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
                        }
                    }
                } else {

                    // REMOVE PASSWORD
                    alertDialog.dismiss();
                    // Turning protection off writes "no" and empties both stored strings, so the
                    // email field starts blank the next time the dialog opens.
                    preferences.edit().putString("protection", "no").apply();
                    preferences.edit().putString("password", "").apply();
                    preferences.edit().putString("password_email", "").apply();
                }

                // UPDATE PASSWORD ICON
                commanderIcon.updateIcon();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    // ----- OPTION RATE APP ----- //

    private void optionRateApp() {

        // BUILD DIALOG TO RATE THE APP ON GOOGLE PLAY STORE
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_rate_app, true);
        // Rate dialog: the five stars animate as it opens, OK opens the app's store listing, and
        // Cancel just closes.
        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);
        
        final ImageView imageStar01 = (ImageView) alertDialog.findViewById(R.id.imageStar01);
        final ImageView imageStar02 = (ImageView) alertDialog.findViewById(R.id.imageStar02);
        final ImageView imageStar03 = (ImageView) alertDialog.findViewById(R.id.imageStar03);
        final ImageView imageStar04 = (ImageView) alertDialog.findViewById(R.id.imageStar04);
        final ImageView imageStar05 = (ImageView) alertDialog.findViewById(R.id.imageStar05);
        
        // The star animations start as soon as the views are found.
        startAnimation(imageStar01, imageStar02, imageStar03, imageStar04, imageStar05);

        final Button buttonOk     = dialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme needs an installed app that can handle it; without one,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // listing through a Play Store web address. Both addresses are built from
                // func.getPackageApp().
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageApp())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
                }
                // The dialog closes after either launch attempt.
                alertDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    
    /**
     * Loads five separate animation resources and starts one on each star, so each star runs the
     * animation defined in its own resource.
     */
    private void startAnimation(ImageView imageStar01, ImageView imageStar02, ImageView imageStar03, 
                                ImageView imageStar04, ImageView imageStar05) {

        Animation animation01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        Animation animation02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        Animation animation03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        Animation animation04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        Animation animation05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);

        imageStar01.startAnimation(animation01);
        imageStar02.startAnimation(animation02);
        imageStar03.startAnimation(animation03);
        imageStar04.startAnimation(animation04);
        imageStar05.startAnimation(animation05);
    }
    
    // ----- OPTION ABOUT PRO ----- //

    private void optionAboutPRO() {
        // Opens the PRO information screen with the usual slide transition.
        Intent intent = new Intent(context, ActivityAboutPRO.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // ----- OPTION NOTIFICATIONS ----- //
    
    private boolean isNotificationEnabled;
    /**
     * Working copies of the notification settings, kept as fields so the arrow and switch
     * listeners can change them. They are reloaded from preferences each time the dialog opens, so
     * closing without saving discards edits.
     */
    private int notificationHours;
    private int notificationMinutes;

    /**
     * Lets the user switch a daily reminder on or off and pick its hour and minute with up and
     * down arrows. The starting values come from preferences, the arrows wrap within valid ranges,
     * and nothing is scheduled or stored until Save hands the values to AlarmNotification.
     */
    private void optionNotifications() {
        // Defaults when nothing has been saved: enabled, at 20:30.
        isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);
        notificationHours     = preferences.getInt("notification_hours", 20);
        notificationMinutes   = preferences.getInt("notification_minutes", 30);

        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_notifications, true);
        RelativeLayout layoutTitle   = (RelativeLayout) alertDialog.findViewById(R.id.layoutTitle);
        LinearLayout   layoutHours   = (LinearLayout) alertDialog.findViewById(R.id.layoutHours);
        LinearLayout   layoutMinutes = (LinearLayout) alertDialog.findViewById(R.id.layoutMinutes);
        // The title and both time rows take their backgrounds from the current theme.
        layoutTitle.setBackgroundResource(appTheme.getBackgroundColor());
        layoutHours.setBackgroundResource(appTheme.getRowBackgroundResource());
        layoutMinutes.setBackgroundResource(appTheme.getRowBackgroundResource());
        
        final ImageView imageSwitch = (ImageView) alertDialog.findViewById(R.id.imageSwitch);
        // The four arrow images are returned by the helper so each can get a click listener below.
        final ImageView imageHoursUp      = dialog.setImageDialog(R.id.imageHoursUp);
        final ImageView imageHoursDown    = dialog.setImageDialog(R.id.imageHoursDown);
        final ImageView imageMinutesUp    = dialog.setImageDialog(R.id.imageMinutesUp);
        final ImageView imageMinutesDown  = dialog.setImageDialog(R.id.imageMinutesDown);
        dialog.setTextDialog(R.id.textPoints);
        dialog.setTextDialog(R.id.textHrs);
        final TextView textHours       = dialog.setTextDialog(R.id.textHours);
        final TextView textMinutes     = dialog.setTextDialog(R.id.textMinutes);
        
        final Button buttonSave  = dialog.setButtonDialog(R.id.buttonSave);
        final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        // Black for the time digits while enabled and grey_500 while disabled; the switch listener
        // reuses both colours.
        int colorEnabled  = appTheme.getColor(R.color.black);
        int colorDisabled = appTheme.getColor(R.color.grey_500);
        
        if (isNotificationEnabled) {
            imageSwitch.setImageResource(R.drawable.switch_on_small);
            textHours.setTextColor(colorEnabled);
            textMinutes.setTextColor(colorEnabled);
        } else {
            imageSwitch.setImageResource(R.drawable.switch_off_small);
            textHours.setTextColor(colorDisabled);
            textMinutes.setTextColor(colorDisabled);
        }
        
        // Shows the loaded hour and minute through func.doubleDigit; every arrow listener
        // refreshes these views the same way.
        textHours.setText(func.doubleDigit(notificationHours));
        textMinutes.setText(func.doubleDigit(notificationMinutes));

        // The switch changes only the field, the switch image and the digit colours; nothing is
        // stored until Save.
        imageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotificationEnabled = !isNotificationEnabled;

                if (isNotificationEnabled) {
                    imageSwitch.setImageResource(R.drawable.switch_on_small);
                    textHours.setTextColor(colorEnabled);
                    textMinutes.setTextColor(colorEnabled);
                } else {
                    imageSwitch.setImageResource(R.drawable.switch_off_small);
                    textHours.setTextColor(colorDisabled);
                    textMinutes.setTextColor(colorDisabled);
                }
            }
        });

        imageHoursUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hours wrap within 0 to 23, so pressing up at 23 gives 0.
                if (notificationHours >= 23) notificationHours = 0;
                else notificationHours++;

                textHours.setText(func.doubleDigit(notificationHours));
            }
        });

        imageHoursDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing down at 0 wraps to 23.
                if (notificationHours <= 0) notificationHours = 23;
                else notificationHours--;
                textHours.setText(func.doubleDigit(notificationHours));
            }
        });

        imageMinutesUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minutes wrap within 0 to 59 without carrying into the hour, so 20:59 up gives
                // 20:00.
                if (notificationMinutes >= 59) notificationMinutes = 0;
                else notificationMinutes++;
                textMinutes.setText(func.doubleDigit(notificationMinutes));
            }
        });

        imageMinutesDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing down at 0 wraps to 59 and leaves the hour alone, so 20:00 down gives
                // 20:59.
                if (notificationMinutes <= 0) notificationMinutes = 59;
                else notificationMinutes--;

                textMinutes.setText(func.doubleDigit(notificationMinutes));
            }
        });

        // Creates an AlarmNotification and either sets it for the chosen time or, when disabled,
        // writes notifications_enabled = false and cancels it. Both paths then call save with the
        // hour, minute and flag, and close the dialog.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmNotification alarmNotificationlocal = new AlarmNotification(context, true);
        
                if (isNotificationEnabled) {
                    alarmNotificationlocal.set(notificationHours, notificationMinutes);
                } else {
                    // Only the disabled path writes notifications_enabled here; the enabled value
                    // is handed to save below along with the time.
                    preferences.edit().putBoolean("notifications_enabled", false).apply();
                    alarmNotificationlocal.cancel();
                }

                alarmNotificationlocal.save(notificationHours, notificationMinutes, isNotificationEnabled);
                alertDialog.dismiss();
            }
        });

        // Close discards edits: nothing has been written, and the next opening reloads the values
        // from preferences.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    // ----- OPTION DEVELOPMENT ----- //

    private void optionDevelopment() {
        // On a tablet in landscape, the contact content is inflated into a framed dialog;
        // otherwise the full ActivityDevelopment screen opens. The dialog version wires three
        // actions: FAQ calls func.openFAQ, Suggestions first asks through dialogReadFAQ, and
        // Translations opens dialogTranslations.
        if (func.isTabletLandscape()) {

            // BUILD DIALOG FOR TABLETS
            final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_for_tablet, false);
            // buildDialog is called with false here, as in optionHelp, where the other dialogs in
            // this class pass true.
            TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
            ViewGroup layout = (ViewGroup) alertDialog.findViewById(R.id.frameContainer);

            // SET LAYOUT TO BUILD DIALOG
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_development, layout);
            // inflate with a non-null parent attaches fragment_development into frameContainer and
            // returns that container, so this Theme helper looks up views within the container.
            Theme theme = new Theme(context, view);
            theme.setTextView(R.id.text1);
            theme.setTextView(R.id.text2);
            theme.setTextView(R.id.text3);
            Button buttonFAQ          = theme.setButton(R.id.buttonFAQ);
            Button buttonSuggestions  = theme.setButton(R.id.buttonSuggestions);
            Button buttonTranslations = theme.setButton(R.id.buttonTranslations);

            titleDialog.setText(R.string.title_contact);
            theme.setHeaderText(R.id.textContributions);
            // The contributions list is rebuilt from getListContributions each time the dialog
            // opens.
            theme.setListView(R.id.listContributions).setAdapter(new AdapterContribution(context, getListContributions()));

            buttonFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    func.openFAQ();
                }
            });
            // Suggestions goes through a confirmation dialog first instead of opening the email
            // form directly.
            buttonSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogReadFAQ();
                }
            });
            buttonTranslations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTranslations();
                }
            });

            // Only OK closes this dialog; the three content buttons open other dialogs or pages on
            // top of it.
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        } else {
            // Phones and portrait tablets get the full development screen with the usual slide
            // transition.
            Intent intent = new Intent(context, ActivityDevelopment.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Nine rows in fixed order, one collaborator string followed by eight translation credits,
     * each turned into text through func.getstr.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> listStringIDs = new ArrayList<>();
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_collaborator)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_01)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_02)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_03)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_04)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_05)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_06)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_07)));
        listStringIDs.add(new ModelContribution(func.getstr(R.string.development_translation_08)));

        return listStringIDs;
    }

    /**
     * Confirmation shown before a suggestion. OK dismisses it and opens dialogSuggestions, while
     * Cancel dismisses it and opens the FAQ through func.openFAQ, so neither button only closes
     * the dialog.
     */
    private void dialogReadFAQ() {
        // BUILD DIALOG TO CONFIRM SEND
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_confirm, true);
        final TextView textBody  = dialog.setTextDialog(R.id.textBody);

        final Button buttonOk      = dialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel2 = dialog.setButtonDialog(R.id.buttonCancel);
        
        // The body text is set from message_question_14 after the helper has looked up the view.
        textBody.setText(R.string.message_question_14);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                dialogSuggestions();
            }
        });

        buttonCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                func.openFAQ();
            }
        });
    }

    /**
     * Suggestion form: the subject row is hidden and the recipient is filled from support_email
     * and locked. Send starts disabled, and func.getWatcher is attached to the body with the Send
     * button passed to it.
     */
    private void dialogSuggestions() {
        // BUILD DIALOG TO SEND SUGGESTION
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_send_gmail, true);
        dialog.setTextDialog(R.id.textSendTo);
        // The subject row is hidden because sendSuggestion fills the subject itself from the app
        // name and version.
        alertDialog.findViewById(R.id.layoutSubject).setVisibility(View.GONE);

        final EditText editSendTo = (EditText) alertDialog.findViewById(R.id.editSendTo);
        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);

        final EditText editBody    = (EditText) alertDialog.findViewById(R.id.editBody);

        final Button buttonSend   = dialog.setButtonDialog(R.id.buttonSend);
        final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Send starts disabled; while the form is open, only the watcher handed this button can
        // change that.
        buttonSend.setEnabled(false);
        editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { sendSuggestion(editBody, alertDialog); }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the email body from the user's text, a line holding a single space, and then
     * func.getDeviceInfo(). For example, "Add a widget" becomes "Add a widget", a line with one
     * space, and then the device info. The mail goes to support_email with the app name and
     * version as subject, and the form closes afterwards.
     */
    private void sendSuggestion(EditText editBody, Dialog alertDialog) {
        String msg = editBody.getText().toString() + "\n" + " " + "\n" + func.getDeviceInfo();

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
        i.putExtra(Intent.EXTRA_TEXT, msg);
        // The message/rfc822 type asks for apps that handle email messages, and createChooser
        // shows a picker titled with app_name.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, func.getstr(R.string.app_name)));

        // The form closes as soon as the intent is handed off; sending is left to whichever app
        // the user picks.
        alertDialog.dismiss();
    }

    /**
     * Source string picked in getListStrings and compared with the edited text before sending. It
     * stays null until the first pick and keeps the most recent pick across later dialogs.
     */
    private String originalString;

    /**
     * Translation form: the string button opens a list of strings to choose from, Send validates
     * and emails the suggestion, and Cancel closes.
     */
    private void dialogTranslations() {
        
        // BUILD DIALOG TO SUGGESTION TRANSLATION
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_translate, true);

        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);

        // setSpinnerDialog returns buttonString as a Button; tapping it opens the list in
        // getListStrings.
        final Button buttonString    = dialog.setSpinnerDialog(R.id.buttonString);
        final EditText editString    = (EditText) alertDialog.findViewById(R.id.editString);
        final Button buttonSend      = dialog.setButtonDialog(R.id.buttonSend);
        final Button buttonCancel    = dialog.setButtonDialog(R.id.buttonCancel);

        buttonString.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field is passed along so the list can fill it with the chosen string.
                getListStrings(editString);
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { sendSuggestionTranslation(editString, alertDialog); }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Checks the edited text in two steps: empty shows message_attention_36, and text equal to
     * originalString shows message_attention_15; neither sends anything. Otherwise it emails the
     * language string, then the original and suggested strings in single quotes joined by an arrow
     * line. For example, original Save and edit Store give 'Save', then "->", then 'Store' on
     * separate lines.
     */
    private void sendSuggestionTranslation(EditText editString, Dialog alertDialog) {
        if (editString.getText().toString().isEmpty()) {
            dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else {

            // IF suggestion TRANSLATION IS THE SAME, SHOW MESSAGE
            if (editString.getText().toString().equals(originalString)) {
                // An unchanged string is refused, so the user must edit the text after picking it.
                dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
            } else {
                // PREPARE INFO TO SEND: original && suggestion TRANSLATION
                String msgTranslate = func.getstr(R.string.language)
                        + "\n"
                        + "'" + originalString + "'" + " \n->\n" + "'" + editString.getText().toString() + "'";

                // Same email setup as sendSuggestion, except the subject appends " translation
                // suggestion" to the app name and version.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " translation suggestion");
                i.putExtra(Intent.EXTRA_TEXT, msgTranslate);
                i.setType("message/rfc822");
                startActivity(Intent.createChooser(i, func.getstr(R.string.app_name)));

                // The form closes only after a successful hand-off; both validation failures keep
                // it open for another try.
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Shows the strings from func.getListStrings in a list. Tapping one stores it in
     * originalString, copies it into the edit field, and closes the list, leaving the translation
     * form open underneath.
     */
    private void getListStrings(final EditText editString) {
        // BUILD DIALOG TO SHOW STRING RESOURCES
        final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        final List<String> strings = func.getListStrings();

        ListView listView = dialog.setListViewDialog(R.id.listView);
        // Uses the dialog's context and the platform simple_list_item_1 row, which shows each
        // string in a single TextView.
        listView.setAdapter(new ArrayAdapter<>(alertDialog.getContext(), android.R.layout.simple_list_item_1, strings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // originalString is set together with the edit text, so sendSuggestionTranslation
                // can tell when the user has not changed it.
                originalString = strings.get(position);
                editString.setText(originalString);
                alertDialog.dismiss();
            }
        });
    }

    // ----- OPTION HELP ----- //

    private void optionHelp() {
        // Mirrors the development option: a framed dialog holding fragment_help on a tablet in
        // landscape, otherwise the full ActivityHelp screen.
        if (func.isTabletLandscape()) {
            final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_for_tablet, false);

            TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
            ViewGroup layout = (ViewGroup) alertDialog.findViewById(R.id.frameContainer);

            // SET LAYOUT TO BUILD DIALOG
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_help, layout);
            // OK comes from the dialog frame through the helper and is the only way this dialog
            // closes.
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);

            Theme theme = new Theme(context, view);
            // Each title and text view of the help content is set up one by one through this
            // dialog's Theme, so a view added to fragment_help needs its own call here.
            theme.setDialogScrollView(R.id.scrollMain);
            theme.setTextView(R.id.text1);
            theme.setTextView(R.id.text2);
            theme.setTextView(R.id.title_add_income);
            theme.setTextView(R.id.title_add_expense);
            theme.setTextView(R.id.title_movement_list);
            theme.setTextView(R.id.title_budgets);
            theme.setTextView(R.id.title_report_by_date);
            theme.setTextView(R.id.title_report_by_category);
            theme.setTextView(R.id.title_agenda);
            theme.setTextView(R.id.title_accounts);
            theme.setTextView(R.id.title_frequent_records);
            theme.setTextView(R.id.title_settings);
            theme.setTextView(R.id.text_add_income);
            theme.setTextView(R.id.text_add_expense);
            theme.setTextView(R.id.text_movement_list);
            theme.setTextView(R.id.text_budgets);
            theme.setTextView(R.id.text_report_by_date);
            theme.setTextView(R.id.text_report_by_category);
            theme.setTextView(R.id.text_agenda);
            theme.setTextView(R.id.text_accounts);
            theme.setTextView(R.id.text_frequent_records);
            theme.setTextView(R.id.text_settings);

            LinearLayout layoutHelpPRO = (LinearLayout) view.findViewById(R.id.layoutHelpPRO);
            // The PRO section is removed from the layout unless func.isScreenPRO() returns true.
            if (!func.isScreenPRO()) layoutHelpPRO.setVisibility(View.GONE);

            titleDialog.setText(R.string.title_help);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            // Phones and portrait tablets get the full help screen with the usual slide
            // transition.
            Intent intent = new Intent(context, ActivityHelp.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}
