/*
 * Shows a list of ModelIcon items in a RecyclerView as one image per row. Each holder wraps an
 * inflated row_image layout, and binding sets the item's drawable resource. The adapter keeps the
 * list reference it is given, so positions and count follow that list.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.holders.HolderIcon;
import mic.app.gastosdiarios_clasico.models.ModelIcon;

public class AdapterGalleryIcon extends RecyclerView.Adapter<HolderIcon>{

    private final Context context;
    private final List<ModelIcon> items;

    public AdapterGalleryIcon(Context c, List<ModelIcon> list) {
        context = c;
        items = list;
    }

    @Override
    public HolderIcon onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the RecyclerView supply layout
        // parameters without adding the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_image, parent, false);
        return new HolderIcon(view);
    }

    @Override
    public void onBindViewHolder(HolderIcon holder, int position) {
        ModelIcon model = items.get(position);
        holder.imageView.setImageResource(model.getResource());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
