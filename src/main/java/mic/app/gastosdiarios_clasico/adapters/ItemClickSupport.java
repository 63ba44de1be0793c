/*
 * Sends taps on any row of a RecyclerView to a single OnItemClickListener. addTo keeps at most one
 * helper per RecyclerView, found again through the view's tag. The helper's attach listener puts
 * the same click listener on each child as it is attached, and that listener maps the tapped view
 * to its adapter position before calling the callback. Until setOnItemClickListener is given a
 * listener, taps are ignored.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mic.app.gastosdiarios_clasico.R;

/**
 * Item clicks for a RecyclerView. Each child gets the click listener when it is attached; the
 * position given is the adapter position, section headers included.
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getChildViewHolder maps the clicked row view back to its holder, and the adapter
                // position accounts for pending adapter changes.
                int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
                // NO_POSITION (-1) while the adapter is being changed.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClicked(recyclerView, position, v);
                }
            }
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Recycled rows are attached again, so setting the listener here also covers rows
            // bound later; detaching leaves it in place.
            view.setOnClickListener(onClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Stored in the tag before registering, so a later addTo returns this instance instead of
        // adding a second attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    // One instance per RecyclerView, kept in its tag.
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener, and null turns clicks off again; returning this lets it
        // chain after addTo.
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
