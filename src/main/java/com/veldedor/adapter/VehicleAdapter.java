/*
 * Lists the user's vehicles with name, model, first image and a radio button marking the one whose
 * id equals the selected vehicle id stored in SessionManager. Tapping the radio asks
 * VehicleDetailActivity to select the vehicle only when it is approved and has an admin vehicle
 * id. Tapping elsewhere on the row opens the vehicle form for it, whatever its approval state.
 */
package com.veldedor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.VehicleDetailActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.SessionManager;
import com.veldedor.model.Vehicle;
import com.faras.deliveryman.R;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter {

    private VehicleDetailActivity activity;
    /**
     * Held by reference as passed in; the positions captured by the click listeners index into
     * this list.
     */
    private List<Vehicle> vehicles;

    public VehicleAdapter(VehicleDetailActivity activity, List<Vehicle> vehicles) {
        this.activity = activity;
        this.vehicles = vehicles;
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindVehicle((VehicleViewHolder) viewHolder, i);
    }

    public void bindVehicle(final VehicleViewHolder holder, final int position) {
        holder.vehicleName.setText(vehicles.get(position).getVehicleName());
        holder.model.setText(vehicles.get(position).getVehicleModel());
        // TextUtils.equals compares content and treats two nulls as equal, so a vehicle with a
        // null id is checked when the stored id is also null.
        holder.radio.setChecked(TextUtils.equals(vehicles.get(position).getId(),
                SessionManager.getInstance(activity).getSelectedVehicleId()));
        // Listeners are set on every bind and capture this bind's position, replacing those of an
        // earlier bind of a recycled holder.
        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed: an approved vehicle with an empty admin vehicle id
                // is still refused.
                if (vehicles.get(position).getApproved()
                        && !TextUtils.isEmpty(vehicles.get(position).getAdminVehicleId()))
                    activity.selectVehicle(position);
                else {
                    // The click has already checked the radio, so it is unchecked again before the
                    // toast explains why.
                    holder.radio.setChecked(false);
                    DialogUtils.showToast(activity
                            .getResources().getString(R.string.msg_vehicle_not_approved), activity);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openVehicleForm(vehicles.get(position));
            }
        });

        // Without vehicle details no image load starts, and a recycled holder's earlier image is
        // cleared.
        if (!vehicles.get(position).getVehicleDetails().isEmpty()) {
            Glide.with(activity).load(vehicles.get(position).getVehicleDetails().get(0).getImageUrl())
                    .dontAnimate().placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null)).error(ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.ic_launcher2, null))
                    .into(holder.image);
        } else {
            Glide.with(activity).clear(holder.image);
        }

    }

    public VehicleViewHolder createHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vehicle, viewGroup, false);
        return new VehicleViewHolder(root);
    }


    protected class VehicleViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        CustomFontTextView vehicleName, model;
        RadioButton radio;

        public VehicleViewHolder(View root) {
            super(root);

            image = root.findViewById(R.id.ivVehicle);

            radio = root.findViewById(R.id.rbSelectVehicle);

            model = root.findViewById(R.id.tvVehicleModel);

            vehicleName = root.findViewById(R.id.tvVehicleName);

        }
    }
}
