/*
 * Builds the development screen: a themed page listing contributors and translators, with three
 * buttons that open the FAQ, a suggestion email flow and a translation-suggestion flow. Contexts
 * come from onAttach, and onCreateView then creates the Function and CustomDialog helpers that
 * every later click handler relies on. A suggestion passes through a confirm dialog and then a
 * compose dialog, and ends in an ACTION_SEND chooser addressed to the support email. A translation
 * suggestion lets the user pick an existing app string from a list dialog, edit it, and mail the
 * original and edited text. The picked string is kept in a field shared between those two steps.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDevelopment extends Fragment {
    private Activity activity;
    private Context context;

    /**
     * Created in onCreateView, and used by the click handlers and dialog builders, so both are
     * null until the view exists.
     */
    private Function func;
    private CustomDialog dialog;

    /**
     * Last string picked in the list dialog. Only getListStrings writes it, and
     * sendSuggestionTranslation reads it to check the edit and build the mail. It stays null until
     * the first pick and keeps its value across later translation dialogs.
     */
    private String originalString;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both references are kept for the helpers built in onCreateView and for analytics in
        // onResume.
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to clear the Fragment superclass's declared field named "D" once
            // detached; if that field does not exist or cannot be written, the RuntimeException
            // makes detaching fail.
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
        // Each resume constructs a SetAnalytics with the class's simple name,
        // "FragmentDevelopment"; the instance is not kept.
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_development, container, false);

        // These helpers must exist before any listener below can run, since every handler calls
        // func or dialog.
        func = new Function(context);
        dialog = new CustomDialog(context, activity);

        Theme theme = new Theme(context, view);

        // android:textColor
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);

        // android:textColor + android:background
        Button button_faq = theme.setButton(R.id.buttonFAQ);
        Button button_suggestions = theme.setButton(R.id.buttonSuggestions);
        Button button_translations = theme.setButton(R.id.buttonTranslations);

        // android:textColor
        theme.setHeaderText(R.id.textContributions);

        // android:divider
        ListView listView = theme.setListView(R.id.listContributions);
        // A new contribution list is built each time the view is created.
        listView.setAdapter(new AdapterContribution(context, getListContributions()));

        button_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                func.openFAQ();
            }
        });

        // Suggestions do not open the compose dialog directly; dialogReadFAQ first asks a confirm
        // question.
        button_suggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReadFAQ();
            }
        });

        button_translations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTranslations();
            }
        });

        return view;
    }

    /**
     * Returns ten entries whose text is resolved now: the collaborator line first, then
     * translations numbered 09 down to 01, in the order they appear on screen.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> list = new ArrayList<>();
        list.add(new ModelContribution(func.getstr(R.string.development_collaborator)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_09)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_08)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_07)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_06)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_05)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_04)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_03)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_02)));
        list.add(new ModelContribution(func.getstr(R.string.development_translation_01)));
        return list;
    }

    /**
     * OK dismisses and moves on to the compose dialog; Cancel dismisses and opens the FAQ instead.
     */
    private void dialogReadFAQ() {
        final Dialog dialogAsk = dialog.buildDialog(R.layout.dialog_confirm, true);

        TextView text_body = dialog.setTextDialog(R.id.textBody);
        Button button_ok = dialog.setButtonDialog(R.id.buttonOk);
        Button button_cancel = dialog.setButtonDialog(R.id.buttonCancel);

        text_body.setText(R.string.message_question_14);

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAsk.dismiss();
                dialogSuggestions();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAsk.dismiss();
                func.openFAQ();
            }
        });
    }

    private void dialogSuggestions() {
        final Dialog dialogSend = dialog.buildDialog(R.layout.dialog_send_gmail, true);

        dialog.setTextDialog(R.id.textSendTo);
        View layout_subject = dialogSend.findViewById(R.id.layoutSubject);
        // The subject row is hidden because sendSuggestion sets the subject itself from the app
        // name and version.
        layout_subject.setVisibility(View.GONE);
        final EditText edit_to = dialogSend.findViewById(R.id.editSendTo);
        edit_to.setText(R.string.support_email);
        // The recipient is shown as the support address and locked; sendSuggestion reads the
        // address from resources again, not from this field.
        edit_to.setEnabled(false);
        final EditText edit_body = dialogSend.findViewById(R.id.editBody);
        
        Button button_send = dialog.setButtonDialog(R.id.buttonSend);
        Button button_cancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Send starts disabled. The watcher from Function receives both the body field and this
        // button, so whether Send becomes enabled again depends on that watcher.
        button_send.setEnabled(false);

        edit_body.addTextChangedListener(func.getWatcher(edit_body, button_send));

        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestion(edit_body, dialogSend);
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSend.dismiss();
            }
        });
    }

    private void sendSuggestion(EditText edit_body, Dialog dialogSend) {
        String body = edit_body.getText().toString();
        // Appends a blank line and the device info, e.g. "Hello" becomes "Hello\n \n" followed by
        // func.getDeviceInfo().
        body = body + "\n" + " \n" + func.getDeviceInfo();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The message/rfc822 type limits the choices to apps that accept email; createChooser asks
        // the user to pick one each time.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, func.getstr(R.string.app_name)));

        dialogSend.dismiss();
    }

    private void dialogTranslations() {
        // Show dialog translations
        final Dialog dialogSend = dialog.buildDialog(R.layout.dialog_translate, true);

        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);
        // Opens the string list, where a pick fills both edit_to and originalString.
        Button button_string = dialog.setSpinnerDialog(R.id.buttonString);
        final EditText edit_to = dialogSend.findViewById(R.id.editString);

        Button button_send = dialog.setButtonDialog(R.id.buttonSend);
        Button button_cancel = dialog.setButtonDialog(R.id.buttonCancel);

        button_string.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListStrings(edit_to);
            }
        });

        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestionTranslation(edit_to, dialogSend);
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSend.dismiss();
            }
        });
    }

    private void sendSuggestionTranslation(EditText edit_to, Dialog dialogSend) {
        String edit = edit_to.getText().toString();
        // There are three outcomes. An empty field shows attention 36, and text unchanged from the
        // picked string shows attention 15. Only otherwise is the mail sent and this dialog
        // closed, so after a warning the dialog stays open for editing.
        if (edit.isEmpty()) {
            dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (edit.equals(originalString)) {
            dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            // Body example: language "English", picked "Save", edited "Store" gives
            // "English\n'Save' \n->\n'Store'".
            String body = func.getstr(R.string.language)
                    + "\n'" + originalString
                    + "' \n->\n'"
                    + edit_to.getText().toString() + "'";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " translation suggestion");
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, func.getstr(R.string.app_name)));

            dialogSend.dismiss();
        }
    }

    /**
     * Returns nothing. It opens a list dialog over func.getListStrings() and writes the chosen
     * item into both originalString and the given field.
     */
    private void getListStrings(final EditText editText) {
        // Show dialog list strings
        final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview, true);

        final List<String> strings = func.getListStrings();

        ListView listView = dialog.setListViewDialog(R.id.listView);
        // Item views use the dialog's own context.
        listView.setAdapter(new ArrayAdapter<>(
                dialogList.getContext(), android.R.layout.simple_list_item_1, strings));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // strings is the same list the adapter shows, so position indexes it directly.
                originalString = strings.get(position);
                editText.setText(originalString);
                dialogList.dismiss();
            }
        });
    }
}
