/*
 * Shows past orders from raw Gson JsonObjects in the dialog_custom_deg_degdelivery layout, reused
 * as a list row with the call icons, actions and items section hidden. Each row shows the sender
 * and receiver names and phones, an order number title, and a creation date given as Today,
 * Yesterday, or an ordinal day with month and year. The View button passes the row's JsonObject to
 * the fragment's showOrderDetails, and the divider is hidden under the last row.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.HistoryActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.OrderHistoryFragment;
import com.veldedor.logging.DialogUtils;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OrderHistoryAdapter extends RecyclerView.Adapter {


    /**
     * Each object must carry the keys created_at, sender_name, sender_phone, receiver_name,
     * receiver_phone and unique_id, and the phone and id values must be readable as ints.
     */
    private ArrayList<com.google.gson.JsonObject> orders;
    private OrderHistoryFragment listener;
    private HistoryActivity activity;
    private ReportFormatter formatter;

    public OrderHistoryAdapter(HistoryActivity activity, OrderHistoryFragment listener,
                               ArrayList<com.google.gson.JsonObject> orders) {
        this.activity = activity;
        this.listener = listener;
        this.orders = orders;
        formatter = ReportFormatter.getInstance();
    }

    /**
     * Returns yesterday's date in dayFormat, so it can be compared as text with created_at.
     */
    private String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return formatter.dayFormat.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrder((OrderViewHolder) holder, position);
    }

    public void bindOrder(OrderViewHolder holder, final int position) {
        final com.google.gson.JsonObject order = orders.get(position);
        try {
            // created_at is compared as text with today's and yesterday's dayFormat strings, so it
            // must already be in dayFormat for Today or Yesterday to show.
            String todaysDate = formatter.dayFormat.format(new Date());
            String orderCreatedDate = order.get("created_at").getAsString();
            if (orderCreatedDate.equals(todaysDate)) {
                holder.orderDate.setText(activity.getString(R.string.text_today));
            } else if (orderCreatedDate.equals(getYesterday())) {
                holder.orderDate.setText(activity.getString(R.string.text_yesterday));
            } else {
                // Older dates are parsed back with dayFormat. The day of month, read through
                // dayOfMonthFormat, goes to DialogUtils.ordinalSuffix and is followed by a space
                // and the monthYearFormat text.
                Date date = formatter.dayFormat.parse(order.get("created_at").getAsString());
                int orderDay = Integer.valueOf(formatter.dayOfMonthFormat.format(date));
                StringBuilder builder = new StringBuilder();
                builder.append(DialogUtils.ordinalSuffix(orderDay)).append(" ").append(formatter.
                        monthYearFormat.format(date));
                holder.orderDate.setText(builder.toString());

            }
        } catch (ParseException e) {
            // A parse failure is only printed, and the date view keeps whatever text the holder
            // showed before.
            e.printStackTrace();
        }
        holder.senderName.setText(order.get("sender_name").getAsString());
        // The phone numbers and the unique id are read as ints and joined to strings for display.
        holder.receiverPhone.setText("" + order.get("receiver_phone").getAsInt());
        holder.receiverName.setText(order.get("receiver_name").getAsString());
        holder.senderPhone.setText("" + order.get("sender_phone").getAsInt());
        holder.orderNumberTitle.setText(activity.getResources().getString(R.string.text_order_number) + " #" +
                order.get("unique_id").getAsInt());


        // The last row has no divider below it and every other row shows one; this is reset on
        // each bind because holders are recycled.
        if (orders.size() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }


        // The click handler captures this row's JsonObject, so the fragment receives the order
        // that was bound at that time.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showOrderDetails(order);
            }
        });

    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_custom_deg_degdelivery, parent, false);
        return new OrderViewHolder(view);
    }


    protected class OrderViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView senderName, senderPhone, receiverName, receiverPhone, description, orderNumberTitle, viewButton, orderDate;
        View divider;

        /**
         * The layout's fixed visibility for history rows is set once here, since it never changes
         * between orders.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.ivCallReceiver).setVisibility(View.GONE);
            itemView.findViewById(R.id.ivCallSender).setVisibility(View.GONE);

            senderName = (CustomFontTextView) itemView.findViewById(R.id.tvSenderName);
            senderPhone = (CustomFontTextView) itemView.findViewById(R.id.tvSenderPhone);
            receiverName = (CustomFontTextView) itemView.findViewById(R.id.tvReceiverName);
            receiverPhone = (CustomFontTextView) itemView.findViewById(R.id.tvReceiverPhone);
            viewButton = (CustomFontTextView) itemView.findViewById(R.id.tvView);
            orderDate = (CustomFontTextView) itemView.findViewById(R.id.tvOrderDate);
            orderDate.setVisibility(View.VISIBLE);
            viewButton.setVisibility(View.VISIBLE);
            description = (CustomFontTextView) itemView.findViewById(R.id.tvDescription);
            orderNumberTitle = (CustomFontTextView) itemView.findViewById(R.id.tvDialogAlertTitle);
            divider = itemView.findViewById(R.id.ivListDivider);
            divider.setVisibility(View.VISIBLE);

            itemView.findViewById(R.id.llDegDeg).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.llActions).setVisibility(View.GONE);
            itemView.findViewById(R.id.llItems).setVisibility(View.GONE);
        }
    }
}
