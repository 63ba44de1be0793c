/*
 * Shows the themed help page with one text block per app section, and hides the PRO section unless
 * Function reports the PRO screen. Three of the help texts also act as hidden triggers: each
 * counts its taps and, from the third tap on, opens a confirm dialog for a maintenance action.
 * Those actions rename transfer movements in the database, store the filters_enabled preference,
 * or start ActivityUpdateTables to force a week-number update. Contexts come from onAttach; the
 * dialog helper and the preferences are set in onCreateView and used later by the dialogs.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateTables;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHelp extends Fragment {
    private Activity activity;
    private Context context;

    private SharedPreferences preferences;

    private CustomDialog dialog;

    /**
     * Tap counters for the hidden triggers. They are never reset, so after the third tap every
     * further tap opens its dialog again. Because they are fragment fields, they keep their values
     * when the view is recreated.
     */
    private int filterCount, weekCount, transferCount;

    public FragmentHelp() {
        filterCount = 0;
        weekCount = 0;
        transferCount = 0;
    }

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
            // Uses reflection to clear the Fragment superclass's declared field "D" after
            // detaching; a missing or unwritable field becomes a RuntimeException.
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
        // Reports the simple name "FragmentHelp"; the SetAnalytics object is not kept.
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // func is local here, so dialog handlers that need one build their own Function.
        Function func = new Function(context);
        dialog = new CustomDialog(context, activity);

        // Stored for dialogFilter, which writes to it after the view is built.
        preferences = func.getSharedPreferences();

        // Theme
        Theme theme = new Theme(context, view);

        // android:background
        theme.setScrollMain(R.id.scrollMain);

        // android:textColor
        theme.setTextView(R.id.text1);
        TextView textView2 = theme.setTextView(R.id.text2);
        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);
        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        TextView textViewInfoFilters = theme.setTextView(R.id.text_movement_list);
        TextView textViewInfoWeek = theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_budgets);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);

        LinearLayout layoutHelpPRO = view.findViewById(R.id.layoutHelpPRO);
        // The PRO help stays in the layout but is hidden when isScreenPRO() returns false.
        if (!func.isScreenPRO()) {
            layoutHelpPRO.setVisibility(View.GONE);
        }

        // Extra options
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first and second taps only count. The third tap (count 3) opens
                // dialogTransfers, and so does every tap after it.
                transferCount++;
                if (transferCount >= 3) {
                    dialogTransfers();
                }
            }
        });
        textViewInfoFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCount++;
                if (filterCount >= 3) {
                    dialogFilter();
                }
            }
        });
        textViewInfoWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekCount++;
                if (weekCount >= 3) {
                    dialogWeekNumbers();
                }
            }
        });

        return view;
    }

    private void dialogTransfers() {
        final Dialog dialogAsk = dialog.buildDialog(R.layout.dialog_confirm, true);

        TextView text_body = dialog.setTextDialog(R.id.textBody);
        Button button_ok = dialog.setButtonDialog(R.id.buttonOk);
        Button button_cancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Button labels and the question here are fixed English strings, not resources.
        button_ok.setText("Yes");
        button_cancel.setText("No");

        text_body.setText("Do you want to translate transfers?");

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database database = new Database(context);
                Function func = new Function(context);

                // Order matters. Rows are first flagged with transfer "1" while their category is
                // still 'Transfer'. The second update then renames the category to the localized
                // transfer string, after which the where clause would no longer match those rows
                // whenever that string differs.
                database.update(
                        "table_movements",
                        "transfer",
                        "1",
                        "category='Transfer'");
                database.update(
                        "table_movements",
                        "category",
                        func.getstr(R.string.transfer),
                        "category='Transfer'");

                // The toast appears only after both updates have been issued.
                func.toast(R.string.message_toast_01);
                dialogAsk.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAsk.dismiss();
            }
        });
    }

    private void dialogFilter() {
        final Dialog dialogAsk = dialog.buildDialog(R.layout.dialog_confirm, true);

        TextView text_body = dialog.setTextDialog(R.id.textBody);
        Button button_ok = dialog.setButtonDialog(R.id.buttonOk);
        Button button_cancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Enable and Disable both write the preference and close, so the Cancel button here is the
        // Disable choice and does not leave the setting unchanged.
        button_ok.setText("Enable");
        button_cancel.setText("Disable");

        text_body.setText("Enable or disable filters from the list of movements?");

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes to disk in the background, while reads of these preferences in
                // the same process see the new value at once.
                preferences.edit().putBoolean("filters_enabled", true).apply();
                dialogAsk.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean("filters_enabled", false).apply();
                dialogAsk.dismiss();
            }
        });
    }

    private void dialogWeekNumbers() {
        final Dialog dialogAsk = dialog.buildDialog(R.layout.dialog_confirm, true);

        TextView text_body = dialog.setTextDialog(R.id.textBody);
        Button button_ok = dialog.setButtonDialog(R.id.buttonOk);
        Button button_cancel = dialog.setButtonDialog(R.id.buttonCancel);

        button_ok.setText("Yes");
        button_cancel.setText("No");

        text_body.setText("Do you want to update the number of weeks in the database?");

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries two boolean extras, start_activity_main false and
                // force_week_update true, and is started through the attached context.
                Intent intent = new Intent(activity, ActivityUpdateTables.class);
                intent.putExtra("start_activity_main", false);
                intent.putExtra("force_week_update", true);
                context.startActivity(intent);
                dialogAsk.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAsk.dismiss();
            }
        });
    }
}
