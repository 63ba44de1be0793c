/*
 * Builds the rows of a category picker dialog, each showing the category name in dialog text
 * style, the category icon and a marker on the right. A selected category shows a check, and an
 * unselected one shows small_empty, so a recycled row always loses a stale check.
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
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterListCategories extends ArrayAdapter<ModelCategories> {

    private static final int LAYOUT_RESOURCE = R.layout.row_item_category;
    private Context context;
    private boolean isTablet;

    public AdapterListCategories(Context context, boolean tablet, List<ModelCategories> strings) {
        super(context, LAYOUT_RESOURCE, strings);
        this.context = context;
        this.isTablet = tablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // Reuses the recycled view when one is given and inflates with a null parent only when
        // there is none.
        if (view == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme pref = new Theme(context, view);

        ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
        TextView textCategory = pref.setTextDialog(R.id.textCategory);
        ImageView imageSelected = (ImageView) view.findViewById(R.id.imageSelected);

        ModelCategories model = getItem(position);

        if(model != null) {
            textCategory.setText(model.getCategory());
            imageCategory.setImageResource(model.getResource());

            if(model.isSelected()) {
                // Right image view
                imageSelected.setImageResource(isTablet ? R.drawable.ok_medium : R.drawable.small_ok);
            }
            else {
                // Setting small_empty instead of leaving the old image clears a check left on a
                // recycled row.
                imageSelected.setImageResource(R.drawable.small_empty);
            }
        }
        return view;
    }
}
