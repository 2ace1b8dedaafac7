/*
 * Lists the specification choices of one cart item: each ServiceOption group is a section whose
 * header shows its name and price, and its SpecificationOption entries are the child rows with
 * name and price. Every price is prefixed by the currency string and formatted by
 * ReportFormatter's priceFormat. The constructor is package-private, and ItemAdapter creates one
 * for each item row it binds.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.logging.ExpandableRecyclerAdapter;
import com.veldedor.model.ServiceOption;
import com.veldedor.model.SpecificationOption;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.util.List;

public class SpecificationAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {


    private Context context;
    /**
     * The section index selects a group, and the child index selects an option within that group's
     * list.
     */
    private List<ServiceOption> groups;

    private String currency;

    SpecificationAdapter(Context context, List<ServiceOption> groups, String currency) {
        this.context = context;
        this.groups = groups;
        this.currency = currency;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is a child row, -2 a section header
        switch (viewType) {
            case -1:
                return new SpecificationOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_specification_item, parent, false));
            case -2:
                return new SpecificationSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_specification_section, parent, false));
            default:
                return null;
        }
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int childPosition, int position) {
        SpecificationOptionViewHolder optionViewHolder = (SpecificationOptionViewHolder) holder;
        SpecificationOption option = groups.get(section).getList().get(childPosition);
        // Options priced at zero or below show a formatted zero, so a price of -1 displays the
        // currency followed by priceFormat's rendering of 0; a positive price is shown as it is.
        if (option.getPrice() > 0)
            optionViewHolder.optionPrice.setText(currency + ReportFormatter.getInstance().priceFormat.format(option.getPrice()));
        else
            optionViewHolder.optionPrice.setText(currency + ReportFormatter.getInstance().priceFormat.format(0L));
        optionViewHolder.optionName.setText(option.getName());
    }


    @Override
    public int getItemCountInSection(int section) {
        // Child rows per section equal the group's option count; an empty option list gives a
        // header with no rows under it.
        return groups.get(section).getList().size();
    }

    @Override
    public void onBindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        SpecificationSectionViewHolder sectionViewHolder = (SpecificationSectionViewHolder) holder;
        sectionViewHolder.sectionTitle.setText(groups.get(position).getName());
        String amount;
        // A priced group shows title and price; a group priced at zero or below hides both, so its
        // options appear under no visible header.
        if (groups.get(position).getPrice() > 0) {
            amount = currency + ReportFormatter.getInstance().priceFormat.format(groups.get(position).getPrice());
            sectionViewHolder.sectionPrice.setVisibility(View.VISIBLE);
            sectionViewHolder.sectionTitle.setVisibility(View.VISIBLE);
        } else {
            // Views hidden here are shown again above, so a recycled holder later bound to a
            // priced group shows its title and price.
            sectionViewHolder.sectionPrice.setVisibility(View.GONE);
            sectionViewHolder.sectionTitle.setVisibility(View.GONE);
            amount = currency + ReportFormatter.getInstance().priceFormat.format(0L);
        }
        // The text is set in both branches, so a hidden price view never keeps a previous group's
        // amount.
        sectionViewHolder.sectionPrice.setText(amount);
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    protected class SpecificationSectionViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle sectionTitle, sectionPrice;

        public SpecificationSectionViewHolder(View root) {
            super(root);
            sectionTitle = root.findViewById(R.id.tvSectionSpeci);

            sectionPrice = root.findViewById(R.id.tvSectionSpeciPrice);
        }
    }

    private class SpecificationOptionViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView optionName, optionPrice;

        public SpecificationOptionViewHolder(View root) {

            super(root);

            optionName = root.findViewById(R.id.tvSpecification);
            optionPrice = root.findViewById(R.id.tvSubSpeciPrice);

        }
    }


}
