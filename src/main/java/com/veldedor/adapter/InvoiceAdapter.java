/*
 * Lays out an invoice as sections of rows through ExpandableRecyclerAdapter: the outer list gives
 * the sections, and each inner list gives that section's rows. View type -2 gets a section header
 * showing the store name taken from the section's first row, and -1 gets an invoice row with
 * title, subtitle and price. The first section's header is hidden. Rows whose title equals the
 * localized total item cost or total service cost string are drawn in the heading colour and in
 * capitals. Context is captured in onCreateViewHolder and used by both bind methods.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.ExpandableRecyclerAdapter;
import com.veldedor.model.StringQuad;
import com.faras.deliveryman.R;

import java.util.ArrayList;

public class InvoiceAdapter extends ExpandableRecyclerAdapter {

    /**
     * Each StringQuad carries title, subtitle, price and store name, in that order; only the first
     * row of a section supplies the store name.
     */
    private ArrayList<ArrayList<StringQuad>> invoiceSections;
    private Context context;

    public InvoiceAdapter(ArrayList<ArrayList<StringQuad>> invoiceSections) {

        this.invoiceSections = invoiceSections;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Captured before any bind so that the bind methods can read strings and colours.
        context = parent.getContext();
        // -2: section header, -1: invoice row; any other type gets no holder
        switch (viewType) {
            case -2:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice_section, parent, false);
                holder = new SectionViewHolder(itemView);
                break;
            case -1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invoice_row_item, parent, false);
                holder = new InvoiceRowViewHolder(view);
                break;
        }
        return holder;
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex, int childIndex, int flatPosition) {
        InvoiceRowViewHolder holder = (InvoiceRowViewHolder) viewHolder;
        // groupIndex picks the section, and childIndex picks the row inside it.
        holder.invoiceTitle.setText(invoiceSections.get(groupIndex).get(childIndex).getFirst());
        holder.subInvoiceTitle.setText(invoiceSections.get(groupIndex).get(childIndex).getSecond());
        holder.invoicePrice.setText(invoiceSections.get(groupIndex).get(childIndex).getThird());

        // Total item cost and total service cost rows are emphasized by matching their title to
        // the localized strings; other rows get the layout's colour and no caps back, so a
        // recycled holder does not keep this styling.
        if (TextUtils.equals(context.getResources().getString(R.string.text_total_item_cost)
                , invoiceSections.get(groupIndex).get(childIndex).getFirst()
        ) ||
                TextUtils.equals(context.getResources().getString(R.string.text_total_service_cost)
                        , invoiceSections.get(groupIndex).get(childIndex).getFirst())) {
            holder.invoicePrice.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            holder.invoiceTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            holder.invoiceTitle.setAllCaps(true);
        } else {
            holder.invoicePrice.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
            holder.invoiceTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
            holder.invoiceTitle.setAllCaps(false);
        }
    }

    @Override
    public int getItemCountInSection(int groupIndex) {
        // Gives the base class the row count of one section; the number of sections comes from
        // getSectionCount.
        return invoiceSections.get(groupIndex).size();
    }

    @Override
    public void onBindSectionHeader(RecyclerView.ViewHolder viewHolder, int groupIndex) {
        SectionViewHolder holder = (SectionViewHolder) viewHolder;
        // Every section needs at least one row, since the store name is read from row 0.
        holder.storeTitle.setText(invoiceSections.get(groupIndex).get(0).getFourth());


        // The first section's header is hidden and its height forced to 0 so it takes no space.
        // Other sections restore visibility and a WRAP_CONTENT height, because a recycled holder
        // may have been the collapsed one.
        if (groupIndex == 0) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
        }
    }


    @Override
    public int getSectionCount() {
        return invoiceSections.size();
    }


    protected class SectionViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView storeTitle;

        public SectionViewHolder(View itemView) {
            super(itemView);
            storeTitle = itemView.findViewById(R.id.tvStoreProductName);
        }
    }

    /**
     * Holds the three text views of one invoice row; the price and title views are the ones
     * restyled for total rows.
     */
    protected class InvoiceRowViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView invoicePrice, invoiceTitle, subInvoiceTitle;

        public InvoiceRowViewHolder(View itemView) {
            super(itemView);
            invoicePrice = itemView.findViewById(R.id.tvInvoicePrice);
            invoiceTitle = itemView.findViewById(R.id.tvInvoiceTitle);
            subInvoiceTitle = itemView.findViewById(R.id.tvSubInvoiceTitle);
        }
    }
}
