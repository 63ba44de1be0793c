/*
 * Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager (the
 * library is not served): a vertical list. The RecyclerView puts its item views one under another,
 * each with its own layout size and margins.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    void placeItems(LinearLayout column, List<RecyclerView.ViewHolder> holders) {
        for (RecyclerView.ViewHolder holder : holders) {
            column.addView(holder.itemView);
        }
    }
}
