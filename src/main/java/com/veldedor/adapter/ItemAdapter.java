/*
 * Shows the cart items of one group: each CartItem is a section whose header holds name, price,
 * quantity, image and divider, followed by exactly one child row. That child row hosts a nested
 * RecyclerView fed by a new SpecificationAdapter built from the item's specifications and the same
 * currency prefix. The Context passed in supplies the nested layout managers, string resources and
 * the owner of each Glide request.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.logging.ExpandableRecyclerAdapter;
import com.veldedor.model.CartItem;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ItemAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * One section per item, in list order; a section index is used directly as the index into this
     * list.
     */
    List<CartItem> items;
    private Context context;
    private String currency;
    /**
     * When false, item images are hidden even if an image URL is present.
     */
    private boolean showImages;

    public ItemAdapter(Context context, List<CartItem> items, String currency, boolean showImages) {
        this.context = context;
        this.items = items;
        this.currency = currency;
        this.showImages = showImages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is a child row, -2 a section header
        switch (viewType) {
            case -1:
                return new ItemNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_items, parent, false));
            case -2:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oreder_detail_section, parent, false));
            default:
                return null;

        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int childPosition, int position) {
        ItemNoteViewHolder itemNoteViewHolder = (ItemNoteViewHolder) holder;
        // A new layout manager and SpecificationAdapter are created on every bind, replacing those
        // of a recycled holder, so the nested list always shows this section's item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        SpecificationAdapter adapter = new SpecificationAdapter(context, items.get(section).getSpecifications(), currency);
        itemNoteViewHolder.noteList.setLayoutManager(layoutManager);
        itemNoteViewHolder.noteList.setAdapter(adapter);
        if (TextUtils.isEmpty("")) {
            itemNoteViewHolder.note.setVisibility(View.GONE);
            itemNoteViewHolder.noteHeading.setVisibility(View.GONE);
        } else {
            itemNoteViewHolder.note.setVisibility(View.VISIBLE);
            itemNoteViewHolder.noteHeading.setVisibility(View.VISIBLE);
            itemNoteViewHolder.note.setText("");
        }

    }

    @Override
    public void onBindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        CartItem item = items.get(position);
        itemViewHolder.name.setText(item.getName());
        // Price is shown only when the total item price is positive; otherwise the text is cleared
        // so a recycled holder does not keep another item's price.
        if (item.getTotalItemPrice() > 0) {

            // The shown amount is unit price times quantity plus the specification total: price
            // 4.50, quantity 2 and specifications 1.00 give 10.00, prefixed by the currency
            // string.
            itemViewHolder.price.setText(currency + ReportFormatter.getInstance().priceFormat.format(item.getPrice() * item.getQuantity() + item.getTotalSpecificationPrice()));

        } else {
            itemViewHolder.price.setText("");
        }

        // getImageUrl() is read before showImages is checked, so the URL must be non-null even
        // when images are turned off.
        if (!item.getImageUrl().isEmpty() && showImages) {
            Glide.with(context).load(item.getImageUrl())
                    .dontAnimate().placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher2, null)).error(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher2, null))
                    .into(itemViewHolder.image);
            itemViewHolder.image.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.image.setVisibility(View.GONE);
        }
        // Items whose price plus specification total is positive show the bare quantity, such as
        // "2"; others show the quantity label followed by the number.
        if (item.getPrice() + item.getTotalSpecificationPrice() > 0) {
            itemViewHolder.count.setText(String.valueOf(item.getQuantity()));
        } else {
            itemViewHolder.count.setText(context.getResources().getString(R.string.text_qty) + item.getQuantity());
        }


        View divider = itemViewHolder.divider;
        // The first section has no divider above it; every later section shows one.
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCountInSection(int section) {
        // Each item has exactly one child row, the one holding its specification list.
        return 1;
    }

    @Override
    public int getSectionCount() {
        return items.size();
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        CustomFontTextViewTitle name, price;
        CustomFontTextView count;
        View divider;

        public ItemViewHolder(View root) {
            super(root);

            image = root.findViewById(R.id.ivItems);

            name = root.findViewById(R.id.tvItemName);

            count = root.findViewById(R.id.tvItemCounts);
            price = root.findViewById(R.id.tvItemsPrice);

            divider = root.findViewById(R.id.ivListDivider);

        }
    }


    protected class ItemNoteViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView note;
        CustomFontTextViewTitle noteHeading;
        RecyclerView noteList;

        public ItemNoteViewHolder(View root) {
            super(root);
            noteList = root.findViewById(R.id.root_recycler);
            // This layout manager is replaced on each bind in onBindItemViewHolder.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            noteList.setLayoutManager(layoutManager);

            note = root.findViewById(R.id.tvItemNote);
            noteHeading = root.findViewById(R.id.tvItemNoteHeading);
        }
    }


}
