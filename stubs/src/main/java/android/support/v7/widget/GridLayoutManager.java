/*
 * Stand-in for the Android support library's android.support.v7.widget.GridLayoutManager (the
 * library is not served): a vertical grid of spanCount columns. Items fill rows from the left, each
 * as wide as the spans its SpanSizeLookup gives it (one by default); an item that does not fit in
 * what is left of a row starts the next one, so an item of spanCount spans takes a whole row.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;
    private SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    void placeItems(LinearLayout column, List<RecyclerView.ViewHolder> holders) {
        LinearLayout row = null;
        int used = 0;
        for (int position = 0; position < holders.size(); position++) {
            // A span size above spanCount is cut to spanCount here, where the library throws
            // IllegalArgumentException.
            int span = Math.min(spanSizeLookup.getSpanSize(position), spanCount);
            if (row == null || used + span > spanCount) {
                row = new LinearLayout(column.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(spanCount);
                column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            // The cell's width comes from its spans; its height and margins from its own layout.
            View item = holders.get(position).itemView;
            ViewGroup.LayoutParams own = item.getLayoutParams();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    own != null ? own.height : ViewGroup.LayoutParams.WRAP_CONTENT, span);
            if (own instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) own;
                params.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin,
                        margins.bottomMargin);
            }
            row.addView(item, params);
            used += span;
        }
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}
