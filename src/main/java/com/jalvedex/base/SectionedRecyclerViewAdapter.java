/*
 * Maps flat RecyclerView positions onto sections, each made of a header, its items and an optional
 * footer. setupPositions flattens the subclass's counts into three parallel arrays indexed by
 * adapter position. getItemViewType, onCreateViewHolder and onBindViewHolder read those arrays to
 * send each row to the matching create or bind method. Because the arrays are rebuilt only in
 * getItemCount, the other methods rely on RecyclerView calling it before it asks about any
 * position.
 */
package com.jalvedex.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list of sections. Section 0 is one "frist header" row (a carousel); every other section is a
 * header row, its items and, when hasFooterInSection says so, a footer row. The row table is
 * rebuilt each time getItemCount is asked, so it follows the data after notifyDataSetChanged.
 *
 * @param <FH> the section 0 header holder
 * @param <H>  the section header holder
 * @param <VH> the item holder
 * @param <F>  the section footer holder
 */
public abstract class SectionedRecyclerViewAdapter<FH extends RecyclerView.ViewHolder,
        H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The types are negative, and onCreateViewHolder sends any view type other than the three
     * header and footer values to onCreateItemViewHolder.
     */
    private static final int TYPE_FRIST_HEADER = -1;
    private static final int TYPE_SECTION_HEADER = -2;
    private static final int TYPE_SECTION_FOOTER = -3;
    private static final int TYPE_ITEM = -4;

    /**
     * Parallel arrays with one entry per adapter position: the section, the index within the
     * section (set for item rows, 0 otherwise) and the row type.
     */
    private int[] sectionForPosition = new int[0];
    private int[] positionWithinSection = new int[0];
    private int[] typeForPosition = new int[0];
    private int count = 0;

    @Override
    public int getItemCount() {
        setupPositions();
        return count;
    }

    private void setupPositions() {
        int sections = getSectionCount();
        int total = 0;
        for (int s = 0; s < sections; s++) {
            // Example: section 0 with 3 items and no footer, and section 1 with 2 items and a
            // footer, give (1+3+0)+(1+2+1) = 8 rows.
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[total];
        positionWithinSection = new int[total];
        typeForPosition = new int[total];
        int index = 0;
        for (int s = 0; s < sections; s++) {
            set(index++, s, 0, s == 0 ? TYPE_FRIST_HEADER : TYPE_SECTION_HEADER);
            // The counts are asked for a second time here. They must match the first loop, or
            // index runs past the array or leaves trailing rows typed 0.
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                set(index++, s, i, TYPE_ITEM);
            }
            // Continuing the example, positions 5 and 6 are section 1's items 0 and 1, and
            // position 7 is its footer.
            if (hasFooterInSection(s)) {
                set(index++, s, 0, TYPE_SECTION_FOOTER);
            }
        }
        count = total;
    }

    private void set(int index, int section, int position, int type) {
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
        typeForPosition[index] = type;
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past the last rebuilt count throws ArrayIndexOutOfBoundsException.
        return typeForPosition[position];
    }

    public boolean isSectionHeaderPosition(int position) {
        // The position < count check keeps large positions from indexing past the arrays, but a
        // negative position still throws.
        return position < count && (typeForPosition[position] == TYPE_SECTION_HEADER
                || typeForPosition[position] == TYPE_FRIST_HEADER);
    }

    public boolean isSectionFooterPosition(int position) {
        return position < count && typeForPosition[position] == TYPE_SECTION_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FRIST_HEADER:
                return onCreateFristHeaderViewHolder(parent, viewType);
            case TYPE_SECTION_HEADER:
                return onCreateSectionHeaderViewHolder(parent, viewType);
            case TYPE_SECTION_FOOTER:
                return onCreateSectionFooterViewHolder(parent, viewType);
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionForPosition[position];
        switch (typeForPosition[position]) {
            case TYPE_FRIST_HEADER:
                // Header and footer binds receive only the section, while item binds also receive
                // the index within it. The casts are unchecked and rely on onCreateViewHolder
                // having built the holder class that matches this row type.
                onBindFristHeaderViewHolder((FH) holder, section);
                break;
            case TYPE_SECTION_HEADER:
                onBindSectionHeaderViewHolder((H) holder, section);
                break;
            case TYPE_SECTION_FOOTER:
                onBindSectionFooterViewHolder((F) holder, section);
                break;
            default:
                onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
                break;
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract FH onCreateFristHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindFristHeaderViewHolder(FH holder, int section);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
