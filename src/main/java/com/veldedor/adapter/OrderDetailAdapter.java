/*
 * Shows an order's items grouped by ProductGroup through ExpandableRecyclerAdapter: view type -1
 * builds an item row, and -2 builds a divider row with nothing to bind. Each item row shows the
 * name, the quantity and the line total, with the line total prefixed by the currency from
 * AppRepository and formatted with the shared ReportFormatter. Context is captured in
 * onCreateViewHolder.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.ExpandableRecyclerAdapter;
import com.veldedor.model.CartItem;
import com.veldedor.model.ProductGroup;
import com.veldedor.data.repository.AppRepository;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.util.List;

public class OrderDetailAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {

    private List<ProductGroup> sections;
    private Context context;
    private ReportFormatter formatter;

    public OrderDetailAdapter(List<ProductGroup> sections) {
        // The group list is kept as given; getSectionCount and getItemCountInSection read it on
        // each call.
        this.sections = sections;
        formatter = ReportFormatter.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        // -1: item row, -2: divider; any other type gets no holder
        switch (viewType) {
            case -1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history_detail_item, parent, false);
                holder = new ItemViewHolder(itemView);
                break;
            case -2:
                View divider = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_divider, parent, false);
                holder = new DividerViewHolder(divider);
                break;
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, final int groupIndex, final int childIndex, final int flatPosition) {

        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // groupIndex selects the group, and childIndex selects the CartItem inside that group's
        // items list.
        CartItem item = sections.get(groupIndex).getItems().get(childIndex);

        holder.itemName.setText(item.getName());
        holder.quantity.setText(String.valueOf(item.getQuantity()));
        // The line total is the unit total times the quantity: a total item price of 2.5 with a
        // quantity of 3 gives 7.5, which priceFormat formats and which is placed after the
        // currency.
        holder.itemPrice.setText(AppRepository.getInstance().getCurrency() +
                formatter.priceFormat.format((item.getTotalItemPrice() *
                        item.getQuantity())));

    }

    @Override
    public int getItemCountInSection(int groupIndex) {
        // Section sizes come from each group's items list, so a group with no items contributes no
        // rows.
        return sections.get(groupIndex).getItems().size();
    }

    @Override
    public void onBindSectionHeader(final RecyclerView.ViewHolder viewHolder, final int groupIndex) {
    }


    @Override
    public int getSectionCount() {
        return sections.size();
    }


    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView itemName, itemPrice, quantity;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.tvOderItemName);
            quantity = itemView.findViewById(R.id.tvOrderQuantity);
            itemPrice = itemView.findViewById(R.id.tvOrderItemPrice);

        }
    }

    /**
     * Holder for the divider layout; it keeps no view references because nothing in it changes per
     * row.
     */
    protected class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
