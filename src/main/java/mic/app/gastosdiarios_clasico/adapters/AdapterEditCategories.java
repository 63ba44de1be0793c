/*
 * Lists categories from a cursor, each row with its icon, name and a tick for the selected column.
 * The row is restyled through Theme on each bind. The icon name stored in the database is mapped
 * to a drawable by IconFactory. When setAllAccounts is turned on, each label also names the
 * category's account.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterEditCategories extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_category;
    /**
     * When true, labels include the account name in parentheses. It starts false and changes only
     * through setAllAccounts.
     */
    private boolean allAccounts;
    private Database database;
    private IconFactory iconFactory;

    public AdapterEditCategories(Context context, Cursor cursor, Database db, IconFactory iconF) {
        super(context, cursor);

        allAccounts = false;
        database = db;
        iconFactory = iconF;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LAYOUT_RESOURCE, null);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        Theme theme = new Theme(context, v);
        theme.setRowRelativeLayout(R.id.relativeLayout);

        LinearLayout layoutCategory = (LinearLayout) v.findViewById(R.id.layoutCategory);
        ImageView imageCategory = (ImageView) v.findViewById(R.id.imageCategory);
        TextView textCategory = (TextView) v.findViewById(R.id.textCategory);
        ImageView imageSelected = (ImageView) v.findViewById(R.id.imageSelected);

        layoutCategory.setBackgroundResource(theme.getHeaderBackgroundResource());
        textCategory.setTextColor(theme.getRowTextColor());

        String category = database.getString(cursor, "category");
        String image = database.getString(cursor, "icon");
        String account = database.getString(cursor, "account");
        boolean isSelected = database.getBoolean(cursor, "selected");

        int categoryResource = iconFactory.getCategoryResource(image);
        // The tick follows the selected column: small_ok when set, small_empty otherwise. Every
        // bind replaces whatever mark the recycled row had.
        int selectedResource = isSelected ? R.drawable.small_ok : R.drawable.small_empty;

        imageCategory.setImageResource(categoryResource);
        imageSelected.setImageResource(selectedResource);
        // With allAccounts on, category Food in account Cash reads "Food - (Cash)"; with it off,
        // the label is just "Food".
        String categoryLabel = allAccounts ? category + " - (" + account + ")" : category;
        textCategory.setText(categoryLabel);
    }

    /**
     * Affects only rows bound after the call. Rows already on screen keep their label until the
     * list binds them again.
     */
    public void setAllAccounts(boolean allAccounts) {
        this.allAccounts = allAccounts;
    }
}
