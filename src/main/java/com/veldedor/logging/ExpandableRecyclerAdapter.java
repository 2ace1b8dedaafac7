package com.veldedor.logging;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Flattens sections into one list: each shown section takes one header position, followed by one
 * position per item. Header and item lookups read sectionStarts, which only getItemCount fills.
 */
public abstract class ExpandableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Maps the positions of section header in the adapter to the index of the section. */
    private final androidx.collection.ArrayMap<Integer, Integer> sectionStarts = new androidx.collection.ArrayMap<>();

    /** Whether or not to show a section header for a section with no items. */
    private boolean showEmptySections;

    /**
     * Retrieve the number of sections that should be displayed.
     */
    public abstract int getSectionCount();

    /**
     * Retrieve the number of items to show in a section, assuming it is expanded.
     */
    public abstract int getItemCountInSection(int section);

    /**
     * Retrieve an integer representing the ViewHolder type for the section header at the given
     * index. The default implementation returns -2.
     */
    public int getHeaderViewType(int sectionIndex) {
        return -2;
    }

    /**
     * Return an integer representing the ViewHolder type for a given child at the given section
     * and item index. The default implementation returns -1.
     */
    @SuppressWarnings({"UnusedParameters", "WeakerAccess"})
    public int getChildItemViewType(int sectionIndex, int itemIndex, int typeIndex) {
        return -1;
    }

    /**
     * Bind the header ViewHolder for the given section index.
     */
    public abstract void onBindSectionHeader(VH viewHolder, int sectionIndex);

    /**
     * Bind the ViewHolder for the item at the given section and item index.
     */
    public abstract void onBindItemViewHolder(VH holder, int sectionIndex, int itemIndex,
                                              int typeIndex);

    /** Get the section index and the index within that section for the given adapter position. */
    private int[] locate(int position) {
        // Assumes keys are visited in ascending order. For sections of 2, 0 (hidden) and 3 items,
        // the keys are 0 and 3. Position 5 then gives section 2, index 5 - 3 - 1 = 1. Callers pass
        // only non-header positions.
        synchronized (sectionStarts) {
            Integer itemStart = -1;
            for (Integer index : sectionStarts.keySet()) {
                if (position <= index) {
                    break;
                }
                itemStart = index;
            }
            return new int[] {sectionStarts.get(itemStart), position - itemStart - 1};
        }
    }

    /** Return the item count to display in the adapter. */
    @Override
    public final int getItemCount() {
        // Rebuilding here keeps the position map in step with the section counts each time
        // RecyclerView asks for the size.
        sectionStarts.clear();
        int itemCount = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int countInSection = getItemCountInSection(i);
            // A section with no items gets no header unless showEmptySections is set.
            if (showEmptySections || countInSection > 0) {
                sectionStarts.put(itemCount, i);
                itemCount += countInSection + 1;
            }
        }
        return itemCount;
    }

    /** @inheritDoc */
    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // In a staggered grid, headers span every column and items take one. Grid params are
        // swapped for new staggered params of full width and wrapped height. Other layout params
        // are left untouched.
        StaggeredGridLayoutManager.LayoutParams lp = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isSectionHeader(position)) {
            if (lp != null) {
                lp.setFullSpan(true);
            }
            onBindSectionHeader(holder, sectionStarts.get(position));
        } else {
            if (lp != null) {
                lp.setFullSpan(false);
            }
            final int[] indices = locate(position);
            // Worked example: position 5 in section 2 gives typeIndex 5 - 3 = 2.
            final int typeIndex = position - (indices[0] + 1);
            onBindItemViewHolder(holder, indices[0], indices[1], typeIndex);
        }
        if (lp != null) {
            // Written back so the span change takes effect.
            holder.itemView.setLayoutParams(lp);
        }
    }

    /** @inheritDoc */
    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // The base implementation forwards to the two-argument overload, so payload binds take the
        // same section path.
        super.onBindViewHolder(holder, position, payloads);
    }

    /** @inheritDoc */
    @Deprecated
    @Override
    public final int getItemViewType(int position) {

        if (isSectionHeader(position)) {
            return getHeaderViewType(sectionStarts.get(position));
        } else {
            final int[] indices = locate(position);
            final int typeIndex = position - (indices[0] + 1);
            return getChildItemViewType(indices[0], indices[1], typeIndex);
        }
    }

    /** Return whether the given position represents a header. */
    public final boolean isSectionHeader(int position) {
        // Valid only after getItemCount has run for the current data.
        return sectionStarts.get(position) != null;
    }

}
