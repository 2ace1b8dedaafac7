/*
 * Describes a delivery request or order read by Gson. It carries money totals, confirmation codes,
 * status numbers, pickup and destination addresses, and the ordered item groups under
 * order_details; RequestList gathers these under its requests key. As a Parcelable, an Order can
 * pass between Android components. writeToParcel and the Parcel constructor, reached via CREATOR,
 * share one field order in which the addresses travel as typed Address2 lists and the item groups
 * as a JSON string. This is the same sequence Cart uses. There are only getters, so nothing here
 * changes an Order after parsing or unparcelling.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Order implements Parcelable {

    /**
     * Android finds this by the name CREATOR; createFromParcel delegates to the protected
     * constructor, and newArray returns slots that are all null.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
    @SerializedName("order_unique_id")
    @Expose
    private int orderUniqueId;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("total_provider_income")
    @Expose
    private double totalProviderIncome;
    @SerializedName("estimated_time_for_ready_order")
    @Expose
    private String estimatedReadyTime;
    @SerializedName("is_confirmation_code_required_at_pickup_delivery")
    private boolean confirmationRequiredAtPickup;
    @SerializedName("is_confirmation_code_required_at_complete_delivery")
    private boolean confirmationRequiredAtComplete;
    @SerializedName("unique_id")
    @Expose
    private int uniqueId;
    @SerializedName("confirmation_code_for_complete_delivery")
    @Expose
    private String completeDeliveryCode;
    @SerializedName("confirmation_code_for_pick_up_delivery")
    @Expose
    private String pickUpDeliveryCode;
    @SerializedName("delivery_status")
    @Expose
    private int deliveryStatus;
    @SerializedName("pickup_addresses")
    @Expose
    private List<Address2> pickupAddresses;
    @SerializedName("destination_addresses")
    @Expose
    private List<Address2> destinationAddresses;
    /**
     * ProductGroup is not written with Parcel calls, so this list crosses a parcel as JSON text.
     */
    @SerializedName("order_details")
    @Expose
    private ArrayList<ProductGroup> orderItems;
    /**
     * Taken as-is from JSON; nothing in this class counts it down.
     */
    @SerializedName("time_left_to_responds_trip")
    @Expose
    private int timeLeftToRespond;
    @SerializedName("total_distance")
    @Expose
    private double totalDistance;
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("total_time")
    @Expose
    private double totalTime;
    @SerializedName("order_status_id")
    @Expose
    private int orderStatusId;
    @SerializedName("store_name")
    @Expose
    private String storeName;
    @SerializedName("store_image")
    @Expose
    private String storeImage;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("user_first_name")
    @Expose
    private String userFirstName;
    @SerializedName("user_last_name")
    @Expose
    private String userLastName;

    /**
     * Used by Gson and callers; numbers start at 0, flags false, and strings and lists null.
     */
    public Order() {

    }

    /**
     * Hands out the field's own list, so changes by a caller change this Order.
     */
    public ArrayList<ProductGroup> getOrderItems() {
        return orderItems;
    }

    public int getOrderUniqueId() {
        return orderUniqueId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    /**
     * The reads follow writeToParcel's order one for one. A missing or extra read shifts all later
     * fields: for example, totalDistance would be read from bytes meant for timeLeftToRespond.
     */
    protected Order(Parcel in) {
        orderUniqueId = in.readInt();
        createdAt = in.readString();
        currency = in.readString();
        totalProviderIncome = in.readDouble();
        estimatedReadyTime = in.readString();
        // The flag was written as byte 1 or 0; any non-zero value reads as true.
        confirmationRequiredAtPickup = in.readByte() != 0;
        confirmationRequiredAtComplete = in.readByte() != 0;
        uniqueId = in.readInt();
        completeDeliveryCode = in.readString();
        pickUpDeliveryCode = in.readString();
        deliveryStatus = in.readInt();
        // createTypedArrayList builds each element through Address2.CREATOR and gives null when
        // the list was written as null.
        pickupAddresses = in.createTypedArrayList(Address2.CREATOR);
        destinationAddresses = in.createTypedArrayList(Address2.CREATOR);
        // The item groups are not Parcelable, so they travel as their JSON; null stays null.
        orderItems = new Gson().fromJson(in.readString(), new TypeToken<ArrayList<ProductGroup>>() {}.getType());
        timeLeftToRespond = in.readInt();
        totalDistance = in.readDouble();
        id = in.readString();
        totalTime = in.readDouble();
        orderStatusId = in.readInt();
        storeName = in.readString();
        storeImage = in.readString();
        userImage = in.readString();
        userFirstName = in.readString();
        userLastName = in.readString();
    }


    @Override
    public int describeContents() {
        // 0 states that no file descriptors are in the parcel.
        return 0;
    }

    public String getUserLastName() {
        return userLastName;
    }

    /**
     * Returns the parsed list itself, which is null when the JSON had no pickup_addresses key.
     */
    public List<Address2> getPickupAddresses() {
        return pickupAddresses;
    }

    public List<Address2> getDestinationAddresses() {
        return destinationAddresses;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotalProviderIncome() {
        return totalProviderIncome;
    }

    public String getEstimatedReadyTime() {
        return estimatedReadyTime;
    }

    /**
     * False when the key is missing from the JSON, since the field keeps its Java default.
     */
    public boolean isConfirmationRequiredAtPickup() {
        return confirmationRequiredAtPickup;
    }

    public boolean isConfirmationRequiredAtComplete() {
        return confirmationRequiredAtComplete;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    /**
     * 0 when time_left_to_responds_trip is absent from the JSON.
     */
    public int getTimeLeftToRespond() {
        return timeLeftToRespond;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to Order needs a write here and a read in the Parcel constructor at the
        // same position.
        dest.writeInt(orderUniqueId);
        dest.writeString(createdAt);
        dest.writeString(currency);
        dest.writeDouble(totalProviderIncome);
        dest.writeString(estimatedReadyTime);
        dest.writeByte((byte) (confirmationRequiredAtPickup ? 1 : 0));
        dest.writeByte((byte) (confirmationRequiredAtComplete ? 1 : 0));
        dest.writeInt(uniqueId);
        dest.writeString(completeDeliveryCode);
        dest.writeString(pickUpDeliveryCode);
        dest.writeInt(deliveryStatus);
        // writeTypedList writes the size, or a null marker, then each Address2 through its own
        // writeToParcel.
        dest.writeTypedList(pickupAddresses);
        dest.writeTypedList(destinationAddresses);
        // A default new Gson() ignores @Expose, so every non-transient ProductGroup field is
        // included; an empty list is written as [] and reads back as an empty list.
        dest.writeString(new Gson().toJson(orderItems));
        dest.writeInt(timeLeftToRespond);
        dest.writeDouble(totalDistance);
        dest.writeString(id);
        dest.writeDouble(totalTime);
        dest.writeInt(orderStatusId);
        dest.writeString(storeName);
        dest.writeString(storeImage);
        dest.writeString(userImage);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getPickUpDeliveryCode() {
        return pickUpDeliveryCode;
    }

    public String getCompleteDeliveryCode() {
        return completeDeliveryCode;
    }
}
