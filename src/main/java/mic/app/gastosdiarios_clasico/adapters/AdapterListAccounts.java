/*
 * Builds the rows of an account picker dialog, each showing the account name in dialog text style,
 * the account icon and a marker on the right. A selected account shows a check, and an unselected
 * one shows small_empty, so a recycled row always loses a stale check.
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
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterListAccounts extends ArrayAdapter<ModelAccounts> {

    private static final int LAYOUT_RESOURCE = R.layout.row_item_account;
    private Context context;
    private boolean isTablet;

    public AdapterListAccounts(Context context, boolean tablet,  List<ModelAccounts> strings) {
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

        ImageView imageAccount = (ImageView) view.findViewById(R.id.imageAccount);
        TextView textAccount = pref.setTextDialog(R.id.textAccount);
        ImageView imageSelected = (ImageView) view.findViewById(R.id.imageSelected);

        ModelAccounts model = getItem(position);

        if(model != null) {
            textAccount.setText(model.getAccount());
            imageAccount.setImageResource(model.getResource());

            // Right image view
            if(model.isSelected()) {
                // Tablets get the larger check drawable.
                imageSelected.setImageResource(isTablet ? R.drawable.ok_medium : R.drawable.small_ok);
            }
            else {
                imageSelected.setImageResource(R.drawable.small_empty);
            }
        }
        return view;
    }

}
