/*
 * Fills the backup options list from ModelImageText items, showing one icon and one theme-styled
 * label per option. getView reuses the recycled row when one is passed and inflates
 * row_backup_option only otherwise.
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
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterBackupOption extends ArrayAdapter<ModelImageText> {

    private static final int LAYOUT_RESOURCE = R.layout.row_backup_option;
    private final Context context;

    public AdapterBackupOption(Context context, List<ModelImageText> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        // convertView is null only when the list has no row to recycle. In that case the row
        // layout is inflated through the stored context's inflater service.
        if (rowView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        ImageView imageRow = (ImageView) rowView.findViewById(R.id.imageBackup);
        TextView textOption = theme.setTextDialog(R.id.textBackup);

        ModelImageText item = getItem(position);

        // A null item leaves the icon and label exactly as the inflated or recycled row already
        // had them.
        if (item != null) {
            imageRow.setImageResource(item.getResource());
            textOption.setText(item.getText());
        }

        return rowView;
    }
}
