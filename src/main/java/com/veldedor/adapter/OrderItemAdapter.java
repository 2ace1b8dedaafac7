/*
 * Top level of an order's item listing: each ProductGroup is a section with a header and exactly
 * one child row, and that row holds a nested RecyclerView given a new ItemAdapter for the group's
 * items. Currency and the showImages flag are handed down unchanged to ItemAdapter, which passes
 * the currency on to SpecificationAdapter. Headers are reported as sticky to ListItemDecoration
 * through isStickyHeader.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ExpandableRecyclerAdapter;
import com.veldedor.logging.ListItemDecoration;
import com.veldedor.model.ProductGroup;
import com.faras.deliveryman.R;

import java.util.List;

public class OrderItemAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder>
        implements ListItemDecoration.SectionHeaderRule {

    /**
     * One section per group; the list size is the section count.
     */
    private List<ProductGroup> groups;
    private Context context;
    private String currency;
    private boolean showImages;

    public OrderItemAdapter(Context context, List<ProductGroup> groups, String currency,boolean showImages) {
        this.groups = groups;
        this.context = context;
        this.currency = currency;
        this.showImages=showImages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is a child row, -2 a section header
        switch (viewType) {
            case -1:
                return new ProductListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview, parent, false));
            case -2:
                return new StoreProductNameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false));
            default:
                return null;

        }
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int childPosition, int position) {
        ProductListViewHolder viewHolder = (ProductListViewHolder) holder;
        // A new ItemAdapter is attached on each bind, so a recycled row shows only this section's
        // items.
        ItemAdapter productAdapter = new ItemAdapter(context, groups.get(section).getItems(), currency,showImages);
        viewHolder.productList.setAdapter(productAdapter);

    }


    @Override
    public boolean isStickyHeader(int viewType) {
        // Only the header view type -2 counts as sticky; child rows of type -1 do not.
        return viewType == -2;
    }

    @Override
    public int getItemCountInSection(int section) {
        // One child per group: the row holding the nested product list.
        return 1;
    }


    @Override
    public void onBindSectionHeader(RecyclerView.ViewHolder holder, int position) {

        StoreProductNameViewHolder nameViewHolder = (StoreProductNameViewHolder) holder;
        nameViewHolder.nameText.setText(groups.get(position).getProductName());
        nameViewHolder.nameText.setFocusable(true);
        nameViewHolder.nameText.setVisibility(View.GONE);
        DialogUtils.setRoundRectBackground(context, nameViewHolder.nameText);
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }


    protected class StoreProductNameViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView nameText;

        public StoreProductNameViewHolder(View root) {
            super(root);

            nameText = root.findViewById(R.id.tvStoreProductName);
        }
    }

    protected class ProductListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView productList;

        public ProductListViewHolder(View root) {
            super(root);

            productList = root.findViewById(R.id.recyclerView);

            // The layout manager is set once per holder here; each bind only swaps the adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            productList.setLayoutManager(layoutManager);
        }
    }
}
