package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Clase que se encarga de personalizar el ListView
 * con los datos de los Dialogs
 */
public class AdapterSimpleText extends ArrayAdapter<ModelSimpleText> {

    //Layout que se va a utilizar
    private static final int LAYOUT_RESOURCE = R.layout.row_simple_text;

    private Context context;

    /**
     * Constructor de la clase
     */
    public AdapterSimpleText(Context context,
                             List<ModelSimpleText> row) {

        // The base adapter holds the options; getItem reads each one back by position.
        super(context, LAYOUT_RESOURCE, row);

        this.context = context;
    }

    /**
     * Devolvemos todos los datos del Grid y los personalizamos
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, view);
        // Dialog text styling is used here instead of the row styling used by the report lists.
        TextView textSimple = theme.setTextDialog(R.id.textSimple);

        //Extraemos los datos y los mostramos
        ModelSimpleText simpleText = getItem(position);

        // When the item is null, the text and radio icon stay as they were on a reused row.
        if (simpleText != null) {
            textSimple.setText(simpleText.getText());

            // Both states set the icon explicitly, so a reused row never shows the previous
            // option's selection.
            if (simpleText.isChecked()) {
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
            } else {
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
            }
        }

        return view;
    }
}
