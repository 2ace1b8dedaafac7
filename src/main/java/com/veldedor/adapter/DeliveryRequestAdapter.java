/*
 * Shows pending delivery requests, each a JsonObject, as rows inside DeliveryRequestsDialog. Rows
 * reuse the dialog's own layout: the holder hides the call icons, actions and item list, and shows
 * the request block and a View button. bind copies the sender, receiver and order number from the
 * JSON and hides the divider on the last row. It also wires the View button to dismiss the dialog
 * and then ask HomeActivity to open the delivery by its _id.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.HomeActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.DeliveryRequestsDialog;
import com.faras.deliveryman.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DeliveryRequestAdapter extends RecyclerView.Adapter {

    private DeliveryRequestsDialog listener;
    private HomeActivity activity;
    private ArrayList<JsonObject> requests;

    public DeliveryRequestAdapter(HomeActivity activity,
                                  DeliveryRequestsDialog listener,
                                  ArrayList<JsonObject> requests) {
        this.activity = activity;
        this.listener = listener;
        this.requests = requests;

    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position){
        bind((DeliveryRequestAdapter.DeliveryRequestViewHolder) holder, position);

    }

    public void bind(DeliveryRequestViewHolder holder, int position){
       final JsonObject request =  requests.get(position);

        // Each key must be present, or get(...) has no element to read. Phone numbers and unique_id
        // are read as numbers and turned into text.
        holder.senderNameView.setText( request.get("sender_name").getAsString());
        holder.receiverPhoneView.setText(request.get("receiver_phone").getAsInt()+"");
        holder.receiverNameView.setText(request.get("receiver_name").getAsString());
        holder.senderPhoneView.setText(request.get("sender_phone").getAsInt()+"");
        // Example: unique_id 1057 shows the order-number string followed by " #1057".
        holder.titleView.setText(activity.getResources().getString(R.string.text_order_number) + " #" + request.get("unique_id").getAsInt());

        // The divider is hidden only on the last row; with three requests, position 2 hides it
        // while positions 0 and 1 show it. Both cases are set because holders are recycled.
        if(this.requests.size()-1 == position){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, so the captured request always matches the row now
        // shown.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delivery is opened; true is passed as the
                // second argument of openActiveDelivery.
                listener.dismissDegDegDialog();
                // _id must be present, or the tap throws when it reads the key.
                activity.openActiveDelivery(request.get("_id").getAsString(),true);
            }
        });

    }

    public DeliveryRequestViewHolder inflateViewHolder(ViewGroup parent, int viewType){

        // attachToRoot is false because RecyclerView attaches the row itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_custom_deg_degdelivery, parent, false);
        return new DeliveryRequestViewHolder(rootView);
    }

    protected class DeliveryRequestViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView senderNameView;
        CustomFontTextView senderPhoneView;
        CustomFontTextView receiverNameView;
        CustomFontTextView receiverPhoneView;
        CustomFontTextView descriptionView;
        CustomFontTextView titleView;
        CustomFontTextView viewButton;
        View divider;

        public DeliveryRequestViewHolder(View itemView) {
            super(itemView);

            // Call icons are hidden for every row, and nothing in bind shows them again.
            itemView.findViewById(R.id.ivCallReceiver).setVisibility(View.GONE);
            itemView.findViewById(R.id.ivCallSender).setVisibility(View.GONE);

            senderNameView = itemView.findViewById(R.id.tvSenderName);
            senderPhoneView = itemView.findViewById(R.id.tvSenderPhone);
            receiverNameView = itemView.findViewById(R.id.tvReceiverName);
            receiverPhoneView = itemView.findViewById(R.id.tvReceiverPhone);
            viewButton = itemView.findViewById(R.id.tvView);
            viewButton.setVisibility(View.VISIBLE);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            titleView = itemView.findViewById(R.id.tvDialogAlertTitle);
            divider = itemView.findViewById(R.id.ivListDivider);
            divider.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.llDegDeg).setVisibility(View.VISIBLE);
            // Sections of the shared dialog layout that rows do not use are hidden once here.
            itemView.findViewById(R.id.llActions).setVisibility(View.GONE);
            itemView.findViewById(R.id.llItems).setVisibility(View.GONE);

        }
    }

}
