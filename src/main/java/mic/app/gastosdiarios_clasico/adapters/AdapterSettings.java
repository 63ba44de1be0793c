/*
 * Renders a settings list in which each ModelSettings item is either a section header or an entry
 * with icon, title and explanation. Both kinds share one row layout: getView shows the header
 * TextView and hides the entry RelativeLayout, or the reverse, according to item.isHeader().
 * Colors come from Theme, and the icon is tinted with the same color as the title.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSettings;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Clase que se encarga de personalizar el ListView
 * con los diferentes elementos de configuración
 */
public class AdapterSettings extends ArrayAdapter<ModelSettings> {

    //Layout que se va a utilizar
    private static final int LAYOUT_RESOURCE = R.layout.row_settings;

    private Context context; //Contexto

    /**
     * Constructor de la clase
     */
    public AdapterSettings(Context context, List<ModelSettings> row) {
        super(context, LAYOUT_RESOURCE, row);

        this.context = context;
    }

    /**
     * Devolvemos todos los datos del Grid y los personalizamos
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Recycled rows may have been a header or an entry, so the visibility of both parts is
        // reset below on every call.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, view);
        RelativeLayout layoutRelative = (RelativeLayout) view
                .findViewById(R.id.layoutSettings);
        ImageView imageIcon = (ImageView) view
                .findViewById(R.id.imageIcon);
        TextView textHeader = (TextView) view
                .findViewById(R.id.textHeader);
        TextView textTitle = (TextView) view
                .findViewById(R.id.textTitle);
        TextView textExplanation = (TextView) view
                .findViewById(R.id.textExplanation);

        //Extraemos los datos y los mostramos
        ModelSettings item = getItem(position);

        if (item != null) {
            // Each branch sets both visibilities; setting only one would let a recycled row show
            // header and entry together.
            if (item.isHeader()) {
                layoutRelative.setVisibility(View.GONE);
                textHeader.setVisibility(View.VISIBLE);

                textHeader.setText(item.getTitle());
                textHeader.setTextColor(theme.getSettingsHeaderTextColor());
                textHeader.setBackgroundResource(theme.getSettingsHeaderBackground());
            } else {
                textHeader.setVisibility(View.GONE);
                layoutRelative.setVisibility(View.VISIBLE);
                // Entry rows get a fixed background, while headers take theirs from Theme.
                layoutRelative.setBackgroundResource(R.drawable.row_simple);

                imageIcon.setImageResource(item.getIcon());
                int color = theme.getSettingsTitleTextColor();
                // The title color is read once and used for both the icon tint and the title text,
                // so they always match.
                theme.changeDrawableColor(imageIcon, color);

                textTitle.setText(item.getTitle());
                textTitle.setTextColor(color);

                textExplanation.setText(item.getExplanation());
                textExplanation.setTextColor(theme.getSettingsCommentTextColor());
            }
        }

        return view;
    }
}
