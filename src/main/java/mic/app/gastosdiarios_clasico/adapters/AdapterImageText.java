/*
 * Builds the rows of a dialog list, each with an image and a text. The text comes from the model's
 * string or, when that is null, from the string resource the model names. The image can be tinted
 * with the dialog text color, and a check drawable appears at the text's right when the model is
 * checked. A recycled view has its text, image and check reset on every bind.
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

public class AdapterImageText extends ArrayAdapter<ModelImageText> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private Context context;
    private boolean changeDrawableColor;
    private boolean isTablet;

    public AdapterImageText(Context context, boolean tablet, List<ModelImageText> strings, boolean changeDrawableColor) {
        super(context, LAYOUT_RESOURCE, strings);
        this.context = context;
        this.changeDrawableColor = changeDrawableColor;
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

        Theme theme = new Theme(context, view);

        // Text for dialog
        int textColor_D = theme.getDialogTextColor();

        ImageView imageSimple = (ImageView) view.findViewById(R.id.imageSimple);
        TextView textSimple = (TextView) view.findViewById(R.id.textSimple);
        textSimple.setTextColor(textColor_D);

        ModelImageText model = getItem(position);

        if(model != null) {

            String str = model.getText();
            // Only a null text falls back to the resource id; an empty string is shown as it is.
            textSimple.setText(str == null ? context.getResources().getString(model.getString()) : str);
            imageSimple.setImageResource(model.getResource());

            if(changeDrawableColor) {
                theme.changeDrawableColor(imageSimple, textColor_D);
            }

            // Tablets get the larger check drawable; the unchecked branch clears all compound
            // drawables so a recycled row loses its check.
            if(model.isChecked()) {
                // Right image view
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isTablet ? R.drawable.ok_medium : R.drawable.small_ok, 0);

            }
            else {
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return view;
    }

}
