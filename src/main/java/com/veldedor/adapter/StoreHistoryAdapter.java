/*
 * Shows completed orders grouped under date headers: headerPositions lists the adapter positions
 * drawn as headers, and products supplies an OrderEarning at every position, headers included. A
 * header shows Today, Yesterday, or an ordinal day with month and year, all from its entry's
 * completedAt. An order row shows the store image and name, the total, the request number, the
 * completion time and the provider profit, and it dims the image with a cancelled mark for any
 * delivery status other than 25. Header rows are marked sticky for ListItemDecoration, and tapping
 * a row asks OrderHistoryFragment2 to open that order's details by id.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.fragment.OrderHistoryFragment2;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ListItemDecoration;
import com.veldedor.logging.Logger;
import com.veldedor.model.NamedImage;
import com.veldedor.model.OrderEarning;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class StoreHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListItemDecoration.SectionHeaderRule {

    /**
     * View type ids returned by getItemViewType; isStickyHeader also tests against headerViewType.
     */
    private final int headerViewType = 1;
    private final int itemViewType = 2;
    private Context context;
    private ArrayList<OrderEarning> products;
    /**
     * Header positions are indexes into products, so the two must be built together: a header at
     * position 3 reads products.get(3), and removing rows without updating this set misaligns the
     * headers.
     */
    private TreeSet<Integer> headerPositions;
    private OrderHistoryFragment2 listener;
    private ReportFormatter formatter;

    /**
     * The formatter is a shared instance, and both collections are kept as given, not copied.
     */
    public StoreHistoryAdapter(OrderHistoryFragment2 listener, TreeSet<Integer> headerPositions, ArrayList<OrderEarning> products) {
        formatter = ReportFormatter.getInstance();
        this.products = products;
        this.headerPositions = headerPositions;
        this.listener = listener;
    }

    /**
     * Returns yesterday in dayFormat, for a text comparison with completedAt.
     */
    private String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return formatter.dayFormat.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A TreeSet lookup by position: with headers at {0, 4}, positions 0 and 4 get type 1 and
        // the rest get type 2.
        return headerPositions.contains(position) ? headerViewType : itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured for the bind step's strings, colours and Glide calls.
        context = parent.getContext();

        if (viewType == headerViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false);
            return new HeaderViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_hsitory, parent, false);
            return new ProductViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderEarning product = products.get(position);
        try {
        String todaysDate = formatter.dayFormat.format(new Date());
        String orderCreatedDate = product.getCompletedAt();
            if (holder instanceof HeaderViewHolder) {


                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                DialogUtils.setRoundRectBackground(context, headerHolder.title);


                // Header text comes from comparing completedAt as text with today's and
                // yesterday's dayFormat strings. Otherwise completedAt is parsed with dayFormat
                // and shown as the ordinal day of the month followed by the monthYearFormat text.
                if (orderCreatedDate.equals(todaysDate)) {
                    headerHolder.title.setText(context.getString(R.string.text_today));
                } else if (orderCreatedDate.equals(getYesterday())) {
                    headerHolder.title.setText(context.getString(R.string.text_yesterday));
                } else {
                    Date date = formatter.dayFormat.parse(product.getCompletedAt());
                    int orderDay = Integer.valueOf(formatter.dayOfMonthFormat.format(date));

                    headerHolder.title.setText(DialogUtils.ordinalSuffix(orderDay) + " " +
                            formatter.monthYearFormat.format(date));
                }

            } else {

                ProductViewHolder productViewHolder = (ProductViewHolder) holder;

                NamedImage store = product.getStoreDetail();

                // The placeholder and the error image both use the launcher icon, so a missing
                // store image still shows it.
                Glide.with(context).load(store.getImageUrl()).dontAnimate()
                        .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher2, null))
                        .error(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher2, null)).into(productViewHolder.storeImage);

                // every status other than 25 is shown dimmed with the cancelled mark
                if (product.getDeliveryStatus() != 25) {
                    productViewHolder.canceledImage.setVisibility(View.VISIBLE);
                    productViewHolder.storeImage.setColorFilter(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_transparent_white, null));

                } else {
                    productViewHolder.canceledImage.setVisibility(View.GONE);
                    productViewHolder.storeImage.setColorFilter(ResourcesCompat.getColor(context.getResources(),
                            android.R.color.transparent, null));
                }

                // Price and profit are read through products.get(position), the same entry as
                // product, and prefixed with that order's currency.
                productViewHolder.orderPrice.setText(product.getCurrency() + formatter.priceFormat.format(products.get(position).getTotal()));
                productViewHolder.storeName.setText(store.getName());
                String requestId = context.getResources().getString(R.string.text_request_number) + " #" + product.getUniqueId();
                productViewHolder.orderNumber.setText(requestId);
                // The time comes from parsing completedAt with isoDateFormat and formatting it
                // with timeAmPmFormat, upper-cased so the AM/PM marker is in capitals.
                productViewHolder.orderTime.setText(formatter.timeAmPmFormat.
                        format(formatter.isoDateFormat.parse(product.getCompletedAt())).toUpperCase());
                // A row hides its divider when it is the last item or when the next position is a
                // header: with headers at {0, 4}, row 3 hides it while rows 1 and 2 show it.
                if ((products.size() - 1) == position || headerPositions.contains(position + 1)) {
                    productViewHolder.divider.setVisibility(View.GONE);
                } else {
                    productViewHolder.divider.setVisibility(View.VISIBLE);
                }

                String profit = context.getResources().getString(R.string.text_profit) + " : " +
                        product.getCurrency() + formatter.priceFormat.format(products.get(position).getProviderProfit());
                productViewHolder.providerProfit.setText(profit);

            }

        } catch (ParseException e) {
            // A parse failure is logged and ends the bind: a header keeps its earlier title, and
            // in an order row the time, divider and profit are left as the recycled holder had
            // them.
            Logger.logError(StoreHistoryAdapter.class.getName(), e);
        }

    }

    /**
     * ListItemDecoration passes a view type here, so the header type (1) is the sticky one.
     */
    @Override
    public boolean isStickyHeader(int viewType) {
        return viewType == headerViewType;
    }

    protected class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomFontTextView orderTime, orderNumber, providerProfit;
        CustomFontTextViewTitle orderPrice, storeName;
        View divider;
        ImageView storeImage, canceledImage;

        public ProductViewHolder(View itemView) {
            super(itemView);
            storeImage = (ImageView) itemView.findViewById(R.id.ivHistoryStoreImage);
            storeName = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvHistoryStoreName);
            orderTime = (CustomFontTextView) itemView.findViewById(R.id.tvHistoryOrderTime);
            orderPrice = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvHistoryOrderPrice);
            orderNumber = (CustomFontTextView) itemView.findViewById(R.id.tvHistoryOrderNumber);
            divider = itemView.findViewById(R.id.viewDivProductItem);
            canceledImage = (ImageView) itemView.findViewById(R.id.ivCanceled);
            providerProfit = (CustomFontTextView) itemView.findViewById(R.id.tvProviderProfit);
            // The click listener is attached to the llProduct area, and onClick dispatches by view
            // id.
            itemView.findViewById(R.id.llProduct).setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Taps on a holder that has no adapter position, such as one being removed, are
            // ignored; this also avoids indexing products with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            switch (view.getId()) {
                case R.id.llProduct:
                    // The position is read at click time, so the id is that of the order the
                    // holder shows now.
                    listener.openOrderDetail(products.get(getAdapterPosition()).getId());
                    break;

            }
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Header rows use the tvStoreProductName id; only its text and background are set.
            title = (CustomFontTextView) itemView.findViewById(R.id.tvStoreProductName);

        }
    }
}
