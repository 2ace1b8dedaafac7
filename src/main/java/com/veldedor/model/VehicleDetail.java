package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The admin's description of a vehicle type: its picture and the pin drawn for it on the map.
 * Parcelable because Vehicle parcels its list of these.
 */
public class VehicleDetail implements Parcelable {

    public static final Creator<VehicleDetail> CREATOR = new Creator<VehicleDetail>() {
        @Override
        public VehicleDetail createFromParcel(Parcel in) {
            return new VehicleDetail(in);
        }

        @Override
        public VehicleDetail[] newArray(int size) {
            return new VehicleDetail[size];
        }
    };

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("map_pin_image_url")
    @Expose
    private String mapPinImageUrl;

    public VehicleDetail() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A parcel carries no field
     * names, so a field added to one method must be added at the same place in the other.
     */
    protected VehicleDetail(Parcel in) {
        imageUrl = in.readString();
        mapPinImageUrl = in.readString();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(mapPinImageUrl);
    }
}
