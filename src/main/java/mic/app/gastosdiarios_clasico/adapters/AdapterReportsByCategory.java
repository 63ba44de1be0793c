package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.graphics.ViewMeasurer;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Clase que se encarga de personalizar el ListView
 * con los estadísticas de ingresos/gastos por categoría
 */
public class AdapterReportsByCategory extends ArrayAdapter<ModelReportCategory> {

    //Layout que se va a utilizar
    private static final int LAYOUT_RESOURCE = R.layout.row_report_category;

    private Context context; //Contexto
    private Database database; //Base de datos de la app
    private Currency currency; //Formateador de Moneda
    private boolean isTablet; //Indicamos si el dispositivo es una Tablet

    /**
     * Constructor de la clase
     */
    public AdapterReportsByCategory(Context context, Database database,
                                    Currency currency, boolean isTablet, List<ModelReportCategory> row) {

        // The base adapter holds the report rows; getItem reads them back by position.
        super(context, LAYOUT_RESOURCE, row);

        this.context = context;
        this.currency = currency;
        this.database = database;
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
            // Inflated without a parent; the list attaches the row after it is returned.
            view = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, view);
        ImageView categoryIcon = theme.setHeaderImage(R.id.imageCategory);
        TextView titleView = theme.setRowText(R.id.textCategory);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        FrameLayout frameLayout = theme.setRowFrameLayout(R.id.frameLayout);
        // A new measurer is built on every call and filled below from the current item.
        ViewMeasurer viewMeasurer = new ViewMeasurer(context, null);

        //Extraemos los datos y los mostramos
        ModelReportCategory item = getItem(position);

        // When the item is null, every widget keeps what it held before, including content from a
        // reused row.
        if (item != null) {
            //Creando variables más legibles
            String account = item.getAccount();
            String category = item.getCategory();
            String sign = item.getSign();
            double amount = item.getAmount();
            // The item total is the upper bound of the bar, so each amount is drawn relative to
            // it. For example, 25 against a total of 100 is a quarter of the scale.
            double max = item.getTotal();

            //Buscamos el icono según la categoría seleccionada
            int categoryResource = database.getCategoryIcon(category, sign, account, false);

            // Transfers always show the transfer icon, whatever the category lookup returned.
            if (item.isTransfer()) {
                //En caso de ser una transferencia, sustituímos el icono
                categoryResource = R.drawable.cat_transfer;
            }

            int signResource;

            // Only "+" selects the income icon; any other sign gets the expense icon. Tablets use
            // the small set and other devices the extra-small set.
            if (isTablet) {
                signResource = sign.equals("+") ? R.drawable.small_income : R.drawable.small_expense;
            } else {
                signResource = sign.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense;
            }

            categoryIcon.setImageResource(categoryResource);
            // Only the right-side drawable is set; 0 clears the other three sides.
            textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, signResource, 0);

            titleView.setText(item.getTitle());
            textAmount.setText(currency.format(amount));
            viewMeasurer.setMeasurer(amount, max);

            //Ponemos en marcha la gráfica
            frameLayout.removeAllViews();
            frameLayout.addView(viewMeasurer);
        }

        return view;
    }
}
