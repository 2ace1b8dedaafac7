/*
 * Draws a private copy of the section header above the top visible row over the list on each
 * frame. onDrawOver finds that header's position through the adapter's SectionHeaderRule,
 * getHeaderView returns a bound, measured view for it, and the next visible header shifts it up;
 * headerHolder and headerPosition carry that view between frames.
 */
package com.veldedor.logging;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of the list pinned over the rows while they scroll,
 * and lets the next header push it up. The adapter tells which view types are headers.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    public interface SectionHeaderRule {
        /**
         * @param viewType a view type of the adapter
         * @return true if rows of that type are section headers
         */
        boolean isStickyHeader(int viewType);
    }

    private RecyclerView.ViewHolder headerHolder;
    /**
     * The header is rebound only when this position differs, so data changed in place at the same
     * position needs reset.
     */
    private int headerPosition = RecyclerView.NO_POSITION;

    /**
     * Forgets the header drawn last, so the next draw binds it again from the adapter's data.
     */
    public void reset() {
        headerHolder = null;
        headerPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The adapter itself must implement SectionHeaderRule; otherwise, or with no rows shown,
        // nothing is drawn.
        if (!(adapter instanceof SectionHeaderRule) || parent.getChildCount() == 0) {
            return;
        }
        SectionHeaderRule rule = (SectionHeaderRule) adapter;
        int topPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int sectionHeader = RecyclerView.NO_POSITION;
        // With the top row at 7 and headers at 0 and 5, this gives 5; rows above the first header
        // get no pinned header.
        for (int position = topPosition; position >= 0; position--) {
            if (rule.isStickyHeader(adapter.getItemViewType(position))) {
                sectionHeader = position;
                break;
            }
        }
        if (sectionHeader == RecyclerView.NO_POSITION) {
            return;
        }
        View header = getHeaderView(parent, adapter, sectionHeader);
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == sectionHeader
                    || !rule.isStickyHeader(adapter.getItemViewType(position))) {
                continue;
            }
            // Only the first other header on screen counts: with a header height of 48 and that
            // header's top at 30, the offset is -18.
            if (child.getTop() > 0 && child.getTop() < header.getHeight()) {
                offset = child.getTop() - header.getHeight();
            }
            break;
        }
        // Save and restore keep the translation from reaching later drawing on this canvas.
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        // A holder of another view type cannot be reused, so a new one is made and marked as
        // unbound.
        if (headerHolder == null || headerHolder.getItemViewType() != viewType) {
            headerHolder = adapter.createViewHolder(parent, viewType);
            headerPosition = RecyclerView.NO_POSITION;
        }
        View header = headerHolder.itemView;
        if (headerPosition != position) {
            adapter.bindViewHolder(headerHolder, position);
            headerPosition = position;
            // With match-parent width (also used when the layout params are null), the width is
            // the list width less its padding; the height is unspecified, so the header takes its
            // own height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
            header.measure(childWidth, childHeight);
            // The header is laid out at the origin; onDrawOver places it on screen by translating
            // the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}
