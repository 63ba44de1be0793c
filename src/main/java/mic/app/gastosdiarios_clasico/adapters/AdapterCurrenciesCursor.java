/*
 * Shows currencies straight from a cursor in the row_currency layout. Each row shows ISO code,
 * symbol and a radio icon for the selected flag. No theme styling is applied here, so the views
 * keep the layout's own colours.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

public class AdapterCurrenciesCursor extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_currency;
    private Database database;

    public AdapterCurrenciesCursor(Context context, Cursor cursor, Database db) {
        super(context, cursor);

        database = db;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LAYOUT_RESOURCE, null);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        TextView textIsoCode = (TextView) v.findViewById(R.id.textIsoCode);
        TextView textSymbol = (TextView) v.findViewById(R.id.textSymbol);
        ImageView imageSelected = (ImageView) v.findViewById(R.id.imageSelected);

        // Reads the iso_code, symbol and selected columns. The selected flag picks radio_on or
        // radio_off on every bind.
        String isoCode = database.getString(cursor, "iso_code");
        String symbol = database.getString(cursor, "symbol");
        boolean isSelected = database.getBoolean(cursor, "selected");

        textIsoCode.setText(isoCode);
        textSymbol.setText(symbol);
        imageSelected.setImageResource(isSelected ? R.drawable.radio_on : R.drawable.radio_off);
    }
}
