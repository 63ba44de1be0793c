package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelReportSimple;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Clase que se encarga de personalizar el ListView
 * con los estadísticas de ingresos/gastos
 */
public class AdapterReportsSimple extends ArrayAdapter<ModelReportSimple> {

    //Layout que se va a utilizar
    private static final int LAYOUT_RESOURCE = R.layout.row_report_simple;

    private Context context; //Contexto
    private int gravity; //Alineación del texto
    private Currency currency; //Formateador de Moneda
    private boolean isTablet; //Indicamos si el dispositivo es una Tablet

    /**
     * Constructor de la clase
     */
    public AdapterReportsSimple(Context context, Currency currency,
                                boolean isTablet, List<ModelReportSimple> row, int gravity) {

        super(context, LAYOUT_RESOURCE, row);

        this.context = context;
        this.currency = currency;
        // The gravity is stored once and applied to the concept text of every row.
        this.gravity = gravity;
        this.isTablet = isTablet;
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
        TextView textConcept = theme.setRowText(R.id.textConcept);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        TextView textDetail = theme.setRowText(R.id.textDetail);

        //Extraemos los datos y los mostramos
        ModelReportSimple item = getItem(position);

        if (item != null) {
            // Only "+" counts as income; any other sign is shown as an expense.
            boolean sign = item.getSign().equals("+");

            if (isTablet) {
                updateDrawable(textAmount, sign ? R.drawable.small_income : R.drawable.small_expense);
            } else {
                updateDrawable(textAmount, sign ? R.drawable.xsmall_income : R.drawable.xsmall_expense);
            }

            // The formatter is shared by all rows, so each row sets its own ISO code before
            // formatting. After the call it keeps the code of the last row drawn.
            currency.setIsoCode(item.getIsoCode());

            textConcept.setText(item.getConcept());
            // The caller's horizontal alignment is combined with bottom alignment.
            textConcept.setGravity(gravity | Gravity.BOTTOM);
            textAmount.setText(currency.format(item.getAmount()));
            textDetail.setText(item.getDetail());
            // An empty detail is hidden with GONE, so it takes no space. The detail must not be
            // null, because isEmpty is called on it.
            textDetail.setVisibility(item.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
        }

        return view;
    }

    /**
     * Colocamos el icono a la derecha del texto
     */
    private void updateDrawable(TextView textView, int resource) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }
}
