/*
 * Lists earnings grouped into sections, one inner list of StringTriple per section. The section
 * header shows the first slot of the section's first triple, and each child row shows a triple's
 * second and third slots as name and price. Section and child counts come straight from the outer
 * and inner list sizes.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.logging.ExpandableRecyclerAdapter;
import com.veldedor.model.StringTriple;
import com.faras.deliveryman.R;

import java.util.ArrayList;

public class EarningDayAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {


    /**
     * Outer index is the section, inner index the child row; every section needs at least one
     * entry because its header reads entry 0.
     */
    private ArrayList<ArrayList<StringTriple>> earnings;

    public EarningDayAdapter(ArrayList<ArrayList<StringTriple>> earnings) {

        this.earnings = earnings;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is a child row, -2 a section header
        switch (viewType) {
            case -1:
                return new EarningItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_item, parent, false));
            case -2:
                return new EarningHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_header, parent, false));
            default:
                // Any view type other than -1 or -2 yields no holder.
                return null;

        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int childPosition, int position) {
        EarningItemViewHolder itemViewHolder = (EarningItemViewHolder) holder;
        itemViewHolder.nameText.setText(earnings.get(section).get(childPosition).getSecond());
        itemViewHolder.priceText.setText(earnings.get(section).get(childPosition).getThird());
        // Only rows in the last section are drawn in capitals: with 3 sections, section 2 is
        // capitalised and sections 0 and 1 are not. Passing false in the other cases resets a
        // recycled row that was capitalised before.
        itemViewHolder.nameText.setAllCaps(earnings.size()-1 == section);
    }

    @Override
    public int getItemCountInSection(int section) {
        return earnings.get(section).size();
    }


    @Override
    public void onBindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        EarningHeaderViewHolder headerViewHolder = (EarningHeaderViewHolder) holder;
        // The header title comes from the first slot of the section's first triple only; the first
        // slots of later triples are never read.
        headerViewHolder.headerText.setText(earnings.get(position).get(0).getFirst());

    }

    @Override
    public int getSectionCount() {
        return earnings.size();
    }

    protected class EarningHeaderViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle headerText;

        public EarningHeaderViewHolder(View root) {
            super(root);
            headerText = (CustomFontTextViewTitle) root.findViewById(R.id.tvEarningHeader);

        }
    }

    protected class EarningItemViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView nameText, priceText;

        public EarningItemViewHolder(View root) {
            super(root);

            nameText = (CustomFontTextView) root.findViewById(R.id.tvName);

            priceText = (CustomFontTextView) root.findViewById(R.id.tvPrice);
        }
    }


}
