/*
 * Stand-in for the Android support library's android.support.v7.widget.RecyclerView (the library
 * is not served). A framework ScrollView around one vertical LinearLayout. At the first layout
 * after its adapter, layout manager or data changed, it makes one holder per item through the
 * adapter (reusing the holders it already has, by view type), binds each to its position, and lets
 * the layout manager put the item views in place: one under another (LinearLayoutManager) or in
 * rows of spanCount columns (GridLayoutManager). Every item is built at once and nothing is
 * recycled while scrolling; listeners hear of each item view as it is added or taken out.
 */
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    private final LinearLayout column;
    // The bound holders, by adapter position.
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemsChanged();
        }
    };
    private LayoutManager layoutManager;
    private Adapter adapter;
    private boolean stale;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        itemsChanged();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observable.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observable.registerObserver(observer);
        }
        itemsChanged();
    }

    // A hint for the library's own layout passes; this view measures its items as a ScrollView does.
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        throw new IllegalArgumentException("View " + child + " is not an item of " + this);
    }

    private void itemsChanged() {
        stale = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (stale) {
            stale = false;
            buildItems();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unchecked")
    private void buildItems() {
        // Take the item views out, keeping their holders by view type.
        SparseArray<ArrayList<ViewHolder>> spare = new SparseArray<>();
        for (ViewHolder holder : holders) {
            ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            for (OnChildAttachStateChangeListener listener : attachListeners) {
                listener.onChildViewDetachedFromWindow(holder.itemView);
            }
            holder.position = NO_POSITION;
            ArrayList<ViewHolder> list = spare.get(holder.itemViewType);
            if (list == null) {
                list = new ArrayList<>();
                spare.put(holder.itemViewType, list);
            }
            list.add(holder);
        }
        holders.clear();
        column.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }

        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ArrayList<ViewHolder> list = spare.get(type);
            ViewHolder holder = list != null && !list.isEmpty()
                    ? list.remove(list.size() - 1)
                    : adapter.onCreateViewHolder(this, type);
            holder.itemViewType = type;
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
        }
        layoutManager.placeItems(column, holders);
        for (ViewHolder holder : holders) {
            for (OnChildAttachStateChangeListener listener : attachListeners) {
                listener.onChildViewAttachedToWindow(holder.itemView);
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        // -1 is the library's NO_ID; the list does not use stable ids.
        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Keeps the last bound position after notifyDataSetChanged until the next layout; the
         * library gives NO_POSITION in that gap.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        // Puts the bound item views, in adapter order, into the list's vertical column.
        abstract void placeItems(LinearLayout column, List<ViewHolder> holders);
    }

    public interface OnChildAttachStateChangeListener {

        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }
}
