/*
 * Binds each delivery request to a card in a RecyclerView list, showing only the first order of
 * each RequestList. onCreateViewHolder inflates the row and stores the parent's Context, which
 * bind later reads for string resources, so a holder must be created before any bind runs. bind
 * picks one of two layouts by delivery status: for statuses 17, 19 and 21 it shows the customer as
 * the title with only the destination address, and otherwise it shows the store as the title with
 * the customer name and both addresses. Status text comes from statusText, and dates are parsed
 * and formatted with the shared ReportFormatter instance.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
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

public class AvailableDeliveryAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, held by reference rather than copied; the item count and every bind read it
     * directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<RequestList> deliveries;
    /**
     * Set only in inflateViewHolder from the parent view, and null until the first holder is
     * created.
     */
    private Context context;
    private ReportFormatter parser;
    private String todayDate;
    private AvailableDeliveryActivity activity;

    public AvailableDeliveryAdapter(AvailableDeliveryActivity activity, ArrayList<RequestList> list){
        this.deliveries = list;
        // Shared ReportFormatter singleton; its isoDateFormat parses ready times and its
        // dateTimeFormat formats them in bind.
        this.parser = ReportFormatter.getInstance();
        this.activity = activity;
        this.todayDate = parser.isoDateFormat.format(new Date());
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position){
        // The cast holds because inflateViewHolder returns a DeliveryViewHolder for every view
        // type.
        bind((DeliveryViewHolder) holder, position);

    }

    public void bind(DeliveryViewHolder holder, int position){
        RequestList deliveryDetails =  deliveries.get(position);
        // Only the first order of the request is shown; an empty request list makes get(0) throw
        // IndexOutOfBoundsException.
        Order order = deliveryDetails.getRequests().get(0);

        try {

            // The pick-up line appears only when a ready time is set and the status is 11, 13 or
            // 15; TextUtils.isEmpty treats null and the empty string alike. In every other case
            // the view is set GONE, which also resets a recycled holder.
            if (!TextUtils.isEmpty(order.getEstimatedReadyTime()) &&
                    (order.getDeliveryStatus() == 11 ||
                            order.getDeliveryStatus() == 13 ||
                            order.getDeliveryStatus() == 15)) {

                // parse throws ParseException when the text does not match isoDateFormat; the
                // catch below then skips every later step of this bind, so the title, status,
                // addresses and images are not set for this row.
                Date date = parser.isoDateFormat.parse(order.getEstimatedReadyTime());

                // Text is the resource string, a space, and then the ready time in dateTimeFormat.
                // This reads the stored context, which inflateViewHolder must already have set.
                holder.deliveryDateView.setText(context.getResources().getString(R.string.text_pick_up_order_after) + " " + parser.dateTimeFormat.format(date));
                holder.deliveryDateView.setVisibility(View.VISIBLE);
            } else {
                holder.deliveryDateView.setVisibility(View.GONE);
            }

            String title;
            String avatar;

            // Statuses 17, 19 and 21 take this branch; 11, 13, 15 and any other value take the
            // else branch.
            if (isInTransit(order.getDeliveryStatus())) {

                // The customer is the title here, so the separate customer line and the pickup
                // address row are hidden and only the destination is shown. The destination list
                // must hold at least one entry.
                holder.userInfoLayout.setVisibility(View.GONE);
                title = order.getUserFirstName() + " " + order.getUserLastName();
                avatar = order.getUserImage();
                holder.addressTwoView.setText(order.getDestinationAddresses().get(0).getAddress());
                holder.addressOneLayout.setVisibility(View.GONE);

            } else {

                // Visibility is set in both branches so that a holder recycled from the other
                // branch is reset.
                holder.userInfoLayout.setVisibility(View.VISIBLE);
                holder.customerNameView.setText(order.getUserFirstName() + " " + order.getUserLastName());
                title = order.getStoreName();
                avatar = order.getStoreImage();
                // Both the pickup and destination lists need at least one address here, or get(0)
                // throws.
                holder.addressOneView.setText(order.getPickupAddresses().get(0).getAddress());
                holder.addressTwoView.setText(order.getDestinationAddresses().get(0).getAddress());
                holder.addressOneLayout.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(title);
            holder.statusText.setText(statusText(order.getDeliveryStatus()));
            // Example: with order unique id 42 this reads the order-number string followed by "
            // #42".
            String number = context.getResources().getString(R.string.text_order_number) + " #" + order.getOrderUniqueId();
            holder.orderNumberView.setText(number);

            // The avatar is the store image or the user image chosen above; the launcher icon
            // shows while loading and when loading fails. Glide.with(activity) ties the request to
            // the activity's lifecycle.
            Glide.with(activity).load(avatar).dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null))
                    .error(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null))
                    .into(holder.customerImage);

            // The second image shows the user image in both branches.
            Glide.with(activity).load(order.getUserImage()).dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null))
                    .error(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null))
                    .into(holder.customerAvatar);

        } catch (ParseException e) {
            // Only ParseException is caught here; other exceptions from missing data propagate to
            // the caller.
            Logger.logError(AvailableDeliveryAdapter.class.getName(), e);
        }

    }

    public AvailableDeliveryAdapter.DeliveryViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Saves the context for bind; each call overwrites it with the parent's context.
        this.context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_delivery, parent, false);
        return new DeliveryViewHolder(rootView);
    }

    /**
     * Looks up every row view once so that bind does no findViewById calls; bind reads the
     * package-private fields directly.
     */
    protected class DeliveryViewHolder extends RecyclerView.ViewHolder {
         CustomFontTextViewTitle customerNameView;
         CustomFontTextViewTitle titleView;
         CustomFontTextView statusText;
         CustomFontTextView addressOneView;
         CustomFontTextView addressTwoView;
         CustomFontTextView orderNumberView;
         CustomFontTextView deliveryDateView;
         ImageView customerImage;
         ImageView customerAvatar;
         LinearLayout addressOneLayout,userInfoLayout;

        public DeliveryViewHolder(View itemView) {
            super(itemView);
            customerImage = itemView.findViewById(R.id.ivCustomerImage);
            customerAvatar = itemView.findViewById(R.id.ivCustomerImg);
            customerNameView = itemView.findViewById(R.id.tvCustName);
            titleView = itemView.findViewById(R.id.tvCustomerName);
            deliveryDateView = itemView.findViewById(R.id.tvDeliveryDate);
            addressTwoView = itemView.findViewById(R.id.tvAddressTwo);
            addressOneView = itemView.findViewById(R.id.tvAddressOne);
            statusText = itemView.findViewById(R.id.tvDeliveryStatus);
            addressOneLayout = itemView.findViewById(R.id.llAddressOne);
            userInfoLayout = itemView.findViewById(R.id.llUserInfo);

            orderNumberView = itemView.findViewById(R.id.tvOrderNumber);

        }
    }

    /**
     * Maps a status code to its message resource; any code outside 11, 13, 15, 17, 19 and 21 gives
     * an empty string rather than throwing.
     */
    private String statusText(int status){
        int resID;

        switch (status){
            case 11:
                resID =  R.string.msg_delivery_man_accepted;
                break;
            case 13:
                resID =  R.string.msg_delivery_man_coming;
                break;
            case 15:
                resID =  R.string.msg_delivery_man_arrived;
                break;
            case 17:
                resID =  R.string.msg_delivery_man_picked_order;
                break;
            case 19:
                resID =  R.string.msg_delivery_man_started_delivery;
                break;
            case 21:
                resID =  R.string.msg_delivery_man_arrived_at_destination;
                break;
            default:
                return "";
        }

        return activity.getResources().getString(resID);

    }

    // True once the order is picked up, on the way or at the destination.
    private boolean isInTransit(int status){
        // Any status outside both sets, such as 0, also returns false.
        if (status == 11 || status == 13 || status == 15) {
            return false;
        }
        return status == 17 || status == 19 || status == 21;
    }

}
