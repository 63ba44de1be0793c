/*
 * Lists currencies from ModelCurrency items, one row each with ISO code, symbol and a radio icon
 * marking the selected one. getView reuses or inflates row_currency, styles both labels through
 * Theme, and then fills them from the item.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {

    private static final int LAYOUT_RESOURCE = R.layout.row_currency;
    private Context context;

    public AdapterCurrencies(Context context, List<ModelCurrency> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        TextView textIsoCode = theme.setTextDialog(R.id.textIsoCode);
        TextView textSymbol = theme.setTextDialog(R.id.textSymbol);
        ImageView imageSelected = (ImageView) rowView.findViewById(R.id.imageSelected);

        ModelCurrency item = getItem(position);

        if (item != null) {
            textIsoCode.setText(item.getIsoCode());
            textSymbol.setText(item.getSymbol());
            // With an item present, every row sets one of the two radio drawables, so a recycled
            // row never keeps another currency's mark.
            imageSelected.setImageResource(item.isSelected() ? R.drawable.radio_on : R.drawable.radio_off);
        }

        return rowView;
    }
}
