/*
 * Holds the header TextView of one RecyclerView section row, found once in the constructor.
 */
package mic.app.gastosdiarios_clasico.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

public class HolderSection extends RecyclerView.ViewHolder {

    public TextView textHeader;

    public HolderSection(View itemView) {
        super(itemView);
        // If the row layout lacks R.id.textHeader, this field is null.
        textHeader = (TextView) itemView.findViewById(R.id.textHeader);
    }
}
