/*
 * Moves a provider's vehicle between Gson JSON and an Android Parcel. Gson reads and writes the
 * annotated keys directly on the fields. The Parcel constructor and writeToParcel copy fourteen
 * fields in one fixed order: the three booleans as single bytes, and the detail list through
 * VehicleDetail.CREATOR. Setters let the app fill in the sender's ids and the form values before
 * the object is serialized, and getters expose what the list and form display.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider's vehicle as listed by the server and as sent when adding or updating one. Parcelable
 * so the vehicle list can hand one to the vehicle form.
 */
public class Vehicle implements Parcelable {

    /**
     * Android finds this static field by name when it unparcels a Vehicle, for example from an
     * Intent extra.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    @SerializedName("_id")
    @Expose
    private String id;

    /**
     * Set only when an existing vehicle is sent back for update.
     */
    @SerializedName("vehicle_id")
    @Expose
    private String vehicleId;

    @SerializedName("provider_id")
    @Expose
    private String providerId;

    @SerializedName("server_token")
    @Expose
    private String serverToken;

    @SerializedName("vehicle_name")
    @Expose
    private String vehicleName;

    @SerializedName("vehicle_model")
    @Expose
    private String vehicleModel;

    @SerializedName("vehicle_plate_no")
    @Expose
    private String vehiclePlateNo;

    @SerializedName("vehicle_color")
    @Expose
    private String vehicleColor;

    @SerializedName("vehicle_year")
    @Expose
    private String vehicleYear;

    /**
     * Primitive booleans such as approved, selected and documentUploaded are false when their key
     * is missing from the JSON.
     */
    @SerializedName("is_approved")
    @Expose
    private boolean approved;

    /**
     * The admin's vehicle type this vehicle belongs to; empty until the admin assigns one.
     */
    @SerializedName("admin_vehicle_id")
    @Expose
    private String adminVehicleId;

    @SerializedName("is_selected")
    @Expose
    private boolean selected;

    @SerializedName("is_document_uploaded")
    @Expose
    private boolean documentUploaded;

    /**
     * Empty, not null, when the key is absent.
     */
    @SerializedName("vehicle_detail")
    @Expose
    private List<VehicleDetail> vehicleDetails = new ArrayList<>();

    /**
     * Because this no-arg constructor exists, Gson runs the field initializers, so vehicleDetails
     * starts as an empty list and stays empty when vehicle_detail is absent.
     */
    public Vehicle() {
    }

    /**
     * The order must match writeToParcel field for field. A mismatch puts values into the wrong
     * fields, and once the byte and list reads are out of step the read can also fail.
     */
    protected Vehicle(Parcel in) {
        id = in.readString();
        vehicleId = in.readString();
        providerId = in.readString();
        serverToken = in.readString();
        vehicleName = in.readString();
        vehicleModel = in.readString();
        vehiclePlateNo = in.readString();
        vehicleColor = in.readString();
        vehicleYear = in.readString();
        // The booleans were written as 1 or 0; any nonzero byte reads back as true.
        approved = in.readByte() != 0;
        adminVehicleId = in.readString();
        selected = in.readByte() != 0;
        documentUploaded = in.readByte() != 0;
        // The list is rebuilt with VehicleDetail.CREATOR. If a null list was written,
        // createTypedArrayList returns null here rather than an empty list.
        vehicleDetails = in.createTypedArrayList(VehicleDetail.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehiclePlateNo() {
        return vehiclePlateNo;
    }

    public void setVehiclePlateNo(String vehiclePlateNo) {
        this.vehiclePlateNo = vehiclePlateNo;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public boolean getApproved() {
        return approved;
    }

    public String getAdminVehicleId() {
        return adminVehicleId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getDocumentUploaded() {
        return documentUploaded;
    }

    public void setDocumentUploaded(boolean documentUploaded) {
        this.documentUploaded = documentUploaded;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the list show up in this
     * object and in anything parcelled from it later.
     */
    public List<VehicleDetail> getVehicleDetails() {
        return vehicleDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(vehicleId);
        dest.writeString(providerId);
        dest.writeString(serverToken);
        dest.writeString(vehicleName);
        dest.writeString(vehicleModel);
        dest.writeString(vehiclePlateNo);
        dest.writeString(vehicleColor);
        dest.writeString(vehicleYear);
        // Each boolean takes one byte, 1 for true and 0 for false, and the constructor reads it
        // back with readByte() != 0.
        dest.writeByte((byte) (approved ? 1 : 0));
        dest.writeString(adminVehicleId);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (documentUploaded ? 1 : 0));
        // writeTypedList writes the element count and then calls each VehicleDetail's
        // writeToParcel, which is the layout createTypedArrayList expects.
        dest.writeTypedList(vehicleDetails);
    }
}
