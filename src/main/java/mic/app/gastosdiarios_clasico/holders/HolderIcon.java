/*
 * Holds the ImageView of one RecyclerView row, found once in the constructor so the adapter can
 * reuse it.
 */
package mic.app.gastosdiarios_clasico.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mic.app.gastosdiarios_clasico.R;

public class HolderIcon extends RecyclerView.ViewHolder {

    public final ImageView imageView;

    public HolderIcon(View itemView) {
        super(itemView);
        // The row layout must contain R.id.imageView, or this field is null.
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }
}
