/*
 * Lists contributions, one ModelContribution per row: an image, a name and the contribution text.
 * getView reuses the recycled row or inflates row_contribution, applies theme colours and the row
 * background on every call, and then fills the views from the item.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterContribution extends ArrayAdapter<ModelContribution> {

    private static final int LAYOUT_RESOURCE = R.layout.row_contribution;
    private Context context;

    public AdapterContribution(@NonNull Context context, List<ModelContribution> objects) {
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

        // The row background and both text colours come from the theme on every call. The name
        // uses the income text colour and the contribution uses the row text colour.
        LinearLayout layoutRow = (LinearLayout) rowView.findViewById(R.id.layoutRow);
        layoutRow.setBackgroundResource(theme.getCellNormalResource());

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
        TextView textName = (TextView) rowView.findViewById(R.id.textName);
        TextView textContribution = (TextView) rowView.findViewById(R.id.textContribution);

        textName.setTextColor(theme.getIncomeTextColor());
        textContribution.setTextColor(theme.getRowTextColor());

        ModelContribution item = getItem(position);

        // The image is set from the item's resource id. A null item leaves the recycled row's
        // content in place.
        if (item != null) {
            imageView.setImageResource(item.getImageView());
            textName.setText(item.getName());
            textContribution.setText(item.getContribution());
        }

        return rowView;
    }
}
