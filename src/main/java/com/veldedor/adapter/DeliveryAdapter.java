/*
 * Shows one card per delivery request in a RecyclerView, each built from the first Order inside a
 * RequestList. createHolder inflates the card and records the parent's Context, which bindDelivery
 * later uses for string resources, so binding depends on a holder having been created first.
 * bindDelivery fills the store name, the first pickup and destination addresses, the order number,
 * a status message, an optional pick-up time and the store image.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.AvailableDeliveryActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.logging.Logger;
import com.veldedor.model.Order;
import com.veldedor.model.RequestList;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DeliveryAdapter extends RecyclerView.Adapter {


    /**
     * Held by reference as passed in; the item count and every bound position read this list
     * directly.
     */
    private ArrayList<RequestList> orders;
    /**
     * Set in createHolder from the parent view, not in the constructor, so it is null until the
     * first holder is created.
     */
    private Context context;


    private ReportFormatter formatter;
    /**
     * Supplies resources for statusMessage and is the owner of each Glide image request.
     */
    private AvailableDeliveryActivity activity;

    public DeliveryAdapter(AvailableDeliveryActivity activity, ArrayList<RequestList> orders) {
        this.orders = orders;
        formatter = ReportFormatter.getInstance();
        this.activity = activity;
    }


    // Only delivery status 9 has a message; any other status shows nothing
    private String statusMessage(int deliveryStatus) {
        return deliveryStatus != 9 ? "" : activity.getResources().getString(R.string.msg_new_delivery);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDelivery((DeliveryViewHolder) holder, position);

    }

    public void bindDelivery(DeliveryViewHolder holder, int position) {
        // Only the first Order of each request is shown; a request with an empty requests list
        // throws here.
        Order order = orders.get(position).getRequests().get(0);
        try {
            // An empty or null estimated time hides the date line instead of trying to parse it.
            if (TextUtils.isEmpty(order.getEstimatedReadyTime())) {
                holder.deliveryDate.setVisibility(View.GONE);
            } else {
                // Parses the ISO timestamp and reformats it, so the line reads as the pick-up
                // label, a space, then dateTimeFormat's rendering of that time.
                Date date = formatter.isoDateFormat.parse(order.getEstimatedReadyTime());
                holder.deliveryDate.setText(context.getResources().getString(R.string.text_pick_up_order_after) + " " + formatter.dateTimeFormat.format(date));
                holder.deliveryDate.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            // A malformed timestamp hides the date line so a recycled card does not keep an
            // earlier order's time, and the error is logged.
            holder.deliveryDate.setVisibility(View.GONE);
            Logger.logError(DeliveryAdapter.class.getName(), e);
        }
        holder.customerName.setText(order.getStoreName());
        // Only the first pickup and the first destination address are shown; more addresses are
        // ignored.
        holder.addressOne.setText(order.getPickupAddresses().get(0).getAddress());
        holder.addressTwo.setText(order.getDestinationAddresses().get(0).getAddress()
        );
        holder.deliveryStatus.setText(statusMessage(order.getDeliveryStatus()));
        // Joins the label, " #" and the unique id, so id 1042 shows as the label followed by "
        // #1042".
        String orderNo = context.getResources().getString(R.string.text_order_number)+" #"+order.getOrderUniqueId();
        holder.orderNumber.setText(orderNo);
        // The launcher icon is used both while the store image loads and when loading fails.
        Glide.with(activity).load(order.getStoreImage())
                .dontAnimate().placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null)).error(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null))
                .into(holder.customerImage);

    }

    public DeliveryViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_delivery, parent, false);


        return new DeliveryViewHolder(root);
    }


    protected class DeliveryViewHolder extends RecyclerView.ViewHolder {


        ImageView customerImage;
        CustomFontTextViewTitle  customerName;
        CustomFontTextView deliveryDate, addressTwo, addressOne, deliveryStatus,orderNumber;

        public DeliveryViewHolder(View root) {
            super(root);
            customerImage = root.findViewById(R.id.ivCustomerImage);
            customerName = root.findViewById(R.id.tvCustomerName);
            deliveryDate = root.findViewById(R.id.tvDeliveryDate);
            addressTwo = root.findViewById(R.id.tvAddressTwo);
            addressOne = root.findViewById(R.id.tvAddressOne);
            deliveryStatus = root.findViewById(R.id.tvDeliveryStatus);
            orderNumber = root.findViewById(R.id.tvOrderNumber);
        }
    }
}
