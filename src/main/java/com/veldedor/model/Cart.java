/*
 * Describes a cart with the same delivery fields as Order, but its item groups come from the JSON
 * key stores instead of order_details. Gson builds it from JSON, for example as OrderReceipt's
 * cart_detail, and Parcelable lets it pass between Android components. writeToParcel and the
 * Parcel constructor walk the fields in one shared order. Within it, the address lists travel as
 * typed Address2 lists and stores travels as a JSON string, so the two methods must change
 * together.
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

public class Cart implements Parcelable {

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

    /**
     * Each Address2 is parcelled through its own CREATOR and writeToParcel, so both lists depend
     * on Address2 staying Parcelable.
     */
    @SerializedName("pickup_addresses")
    @Expose
    private List<Address2> pickupAddresses;
    @SerializedName("destination_addresses")
    @Expose
    private List<Address2> destinationAddresses;
    @SerializedName("stores")
    @Expose
    private ArrayList<ProductGroup> stores;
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
     * Gson and callers start here, with numbers at 0, flags false, and lists and strings null.
     */
    public Cart() {}

    /**
     * Android looks this up by name to rebuild a Cart; newArray returns an array whose slots are
     * all null.
     */
    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            return new Cart(in);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };

    /**
     * Reads must match writeToParcel one for one; a single extra read would push later fields off,
     * for example timeLeftToRespond reading bytes of the stores JSON.
     */
    protected Cart(Parcel in) {
        orderUniqueId = in.readInt();
        createdAt = in.readString();
        currency = in.readString();
        totalProviderIncome = in.readDouble();
        estimatedReadyTime = in.readString();
        confirmationRequiredAtPickup = in.readByte() != 0;
        confirmationRequiredAtComplete = in.readByte() != 0;
        uniqueId = in.readInt();
        completeDeliveryCode = in.readString();
        pickUpDeliveryCode = in.readString();
        deliveryStatus = in.readInt();
        // createTypedArrayList builds each element with Address2.CREATOR and returns null when
        // writeTypedList was given null.
        pickupAddresses = in.createTypedArrayList(Address2.CREATOR);
        destinationAddresses = in.createTypedArrayList(Address2.CREATOR);
        // The item groups are not Parcelable, so they travel as their JSON; null stays null.
        stores = new Gson().fromJson(in.readString(), new TypeToken<ArrayList<ProductGroup>>() {}.getType());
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
        // 0 means no file descriptors are inside the parcel.
        return 0;
    }

    /**
     * Returns the field's own list, so a caller's edits show up in this Cart.
     */
    public ArrayList<ProductGroup> getStores () {
        return stores;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderUniqueId);
        dest.writeString(createdAt);
        dest.writeString(currency);
        dest.writeDouble(totalProviderIncome);
        dest.writeString(estimatedReadyTime);
        // true is written as byte 1 and false as 0, matching the != 0 test on read.
        dest.writeByte((byte) (confirmationRequiredAtPickup ? 1 : 0));
        dest.writeByte((byte) (confirmationRequiredAtComplete ? 1 : 0));
        dest.writeInt(uniqueId);
        dest.writeString(completeDeliveryCode);
        dest.writeString(pickUpDeliveryCode);
        dest.writeInt(deliveryStatus);
        // writeTypedList stores the size, or a marker for null, then each Address2 in turn.
        dest.writeTypedList(pickupAddresses);
        dest.writeTypedList(destinationAddresses);
        // A plain new Gson() ignores @Expose, so every non-transient ProductGroup field goes into
        // this text; an empty list becomes [] and comes back empty.
        dest.writeString(new Gson().toJson(stores));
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


}
