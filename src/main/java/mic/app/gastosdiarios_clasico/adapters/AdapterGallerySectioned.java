/*
 * Presents icons grouped into titled sections in a grid. The icons of all sections are flattened
 * into one list behind an AdapterGalleryIcon, and a header row is inserted before each section.
 * Headers are keyed in a SparseArray by their position in the combined list. Any other position
 * maps back to a flat index by subtracting the headers at or before it. Base view types are
 * shifted up by one so 0 marks a header, and a span lookup makes each header fill a whole grid
 * row.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.holders.HolderSection;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The presence of a key marks that combined position as a header.
     */
    private SparseArray<Section> sections = new SparseArray<>();
    /**
     * The icons of every section, concatenated in section order; positions in the base adapter
     * index into this list.
     */
    private List<ModelIcon> listItems = new ArrayList<>();

    private static final int HEADER_SECTION = 0;
    private RecyclerView.Adapter baseAdapter;
    private final Context context;

    public AdapterGallerySectioned(Context c, List<Section> section, RecyclerView recyclerView) {

        context = c;
        setSections(section);

        // Specify the size of a "full row" header
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionHeaderPosition(position)
                        ? layoutManager.getSpanCount()
                        : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == HEADER_SECTION) {
            View layout = LayoutInflater.from(context).inflate(R.layout.header_section, parent, false);
            return  new HolderSection(layout);
        }

        // Align position with base adapter
        return baseAdapter.onCreateViewHolder( parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (isSectionHeaderPosition(position)) {
            HolderSection vh = (HolderSection) holder;
            Theme pref = new Theme(context, vh.itemView);
            vh.textHeader.setText( sections.get(position).title );
            vh.textHeader.setTextColor(pref.getHeaderTextColor());
            vh.textHeader.setBackgroundResource(pref.getHeaderBackgroundResource());
        }
        else {
            baseAdapter.onBindViewHolder(holder, getPositionInSection(position));
        }
    }

    @Override
    public int getItemViewType(int position) {

        return isSectionHeaderPosition(position)
                ? HEADER_SECTION
                : baseAdapter.getItemViewType(getPositionInSection(position)) + 1;
    }

    @Override
    public long getItemId(int position) {

        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : baseAdapter.getItemId(getPositionInSection(position));
    }

    @Override
    public int getItemCount() {
        return (baseAdapter.getItemCount() + sections.size());
    }

    private void setSections(List<Section> section) {

        int offset = 0; // offset positions for the headers we're adding
        int index = 0;

        sections.clear();

        // For example, sections of 3 and 2 icons put headers at 0 (offset 0 plus index 0) and 4
        // (offset 3 plus index 1). Icons then fill positions 1 to 3 and 5 to 6, and getItemCount
        // returns 7.
        for (Section mSection : section) {
            mSection.firstPosition = offset;
            // Stores the section's item count, not an end position in either list.
            mSection.lastPosition = mSection.list.size();
            mSection.sectionedPosition = mSection.firstPosition + index;

            sections.append(mSection.sectionedPosition, mSection);

            // Increase offset to include number of items and headers in this section
            offset += mSection.list.size();
            ++index; // Each section adds one to include the header in the count

            listItems.addAll(mSection.list);
        }

        // Update base adapter
        baseAdapter = new AdapterGalleryIcon(context, listItems);
        notifyDataSetChanged();
    }

    private int getPositionInSection(int sectionedPosition) {

        if(isSectionHeaderPosition(sectionedPosition)) {
            return -1;
        }

        int offset = 0;

        // SparseArray keeps its keys sorted, so the loop stops at the first header past the
        // position. For example, position 5 with headers at 0 and 4 subtracts 2 and gives flat
        // index 3.
        for(int i = 0; i < sections.size(); i++) {

            if (sections.valueAt(i).sectionedPosition <= sectionedPosition) {
                --offset;
            }
            else {
                break;
            }
        }
        return sectionedPosition + offset;
    }

    public ModelIcon getItem(int position) {
        int positionInSection = getPositionInSection(position);
        // A header position maps to -1 and gets a placeholder model instead of a list item.
        return positionInSection >= 0 && positionInSection <= listItems.size() ? listItems.get(positionInSection)
                : new ModelIcon("header", R.drawable.cat_zzz);
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

}
