/*
 * Builds each row of a list showing one entry's income, expense and their difference, each amount
 * formatted by the shared Currency and marked with an icon at its right. getView reuses the
 * recycled row or inflates a new one, styles its text views through Theme, then fills them from
 * the ModelReportDouble at that position. updateDrawable attaches the icons, and the tablet flag
 * given at construction picks the small or extra-small icon set.
 */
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
import mic.app.gastosdiarios_clasico.models.ModelReportDouble;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Clase que se encarga de personalizar el ListView
 * con los estadísticas por cuenta
 */
public class AdapterReportsDouble extends ArrayAdapter<ModelReportDouble> {

    //Layout que se va a utilizar
    private static final int LAYOUT_RESOURCE = R.layout.row_report_double;

    private final Context context; //Contexto
    private Currency currency; //Formateador de Moneda
    private boolean isTablet; //Indicamos si el dispositivo es una Tablet

    /**
     * Constructor de la clase
     */
    public AdapterReportsDouble(Context context, Currency currency,
                                boolean isTablet, List<ModelReportDouble> row) {

        super(context, LAYOUT_RESOURCE, row);

        this.context = context;
        this.currency = currency;
        this.isTablet = isTablet;
    }

    /**
     * Devolvemos todos los datos del Grid y los personalizamos
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;

        // A new row is inflated only when the list passes no recycled view; styling and filling
        // below run on every call.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, view);
        TextView titleView = theme.setHeaderText(R.id.textTitle);
        TextView textConcept1 = theme.setRowText(R.id.textConcept1);
        TextView textConcept2 = theme.setRowText(R.id.textConcept2);
        TextView textConcept3 = theme.setRowText(R.id.textConcept3);
        TextView textAmount1 = theme.setRowText(R.id.textAmount1);
        TextView textAmount2 = theme.setRowText(R.id.textAmount2);
        TextView textAmount3 = theme.setRowText(R.id.textAmount3);

        //Extraemos los datos y los mostramos
        ModelReportDouble item = getItem(position);

        // When getItem returns null, the views are styled but left unfilled.
        if (item != null) {
            double income = item.getIncome();
            double expense = item.getExpense();
            // The result may be negative, e.g. income 150.0 and expense 40.0 give 110.0, while
            // income 20.0 and expense 50.0 give -30.0.
            double result = income - expense;

            // isTablet is fixed in the constructor, so every row uses the same icon size.
            if (isTablet) {
                //Iconos según el tamaño del dispositivo
                updateDrawable(textAmount1, R.drawable.small_income);
                updateDrawable(textAmount2, R.drawable.small_expense);
                updateDrawable(textAmount3, R.drawable.small_result);
            } else {
                updateDrawable(textAmount1, R.drawable.xsmall_income);
                updateDrawable(textAmount2, R.drawable.xsmall_expense);
                updateDrawable(textAmount3, R.drawable.xsmall_result);
            }

            titleView.setText(item.getTitle());

            textConcept1.setText(R.string.add_income);
            textConcept2.setText(R.string.add_expense);
            // The third line has no label; only its amount and the result icon identify it as the
            // difference.
            textConcept3.setText("");

            textAmount1.setText(currency.format(income));
            textAmount2.setText(currency.format(expense));
            textAmount3.setText(currency.format(result));
        }

        return view;
    }

    /**
     * Colocamos el icono a la derecha del texto
     */
    private void updateDrawable(TextView textView, int resource) {
        // Only the right-hand drawable is set, at its intrinsic size; the zeros clear any left,
        // top or bottom drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }
}
