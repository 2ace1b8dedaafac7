package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One pickup or destination address of an order: the text, the note left for the provider and the
 * location as [latitude, longitude]. Parcelable because Order and Cart parcel their address lists.
 */
public class Address2 implements Parcelable {

    public static final Creator<Address2> CREATOR = new Creator<Address2>() {
        @Override
        public Address2 createFromParcel(Parcel in) {
            return new Address2(in);
        }

        @Override
        public Address2[] newArray(int size) {
            return new Address2[size];
        }
    };

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("note")
    @Expose
    private String note;

    /**
     * Latitude at index 0, longitude at index 1.
     */
    @SerializedName("location")
    @Expose
    private List<Double> location;

    public Address2() {
    }

    protected Address2(Parcel in) {
        address = in.readString();
        note = in.readString();
        // readList fills the given list, so it must exist first. A null location, written as a
        // null list, comes back as an empty list rather than null. Reads follow writeToParcel's
        // order.
        location = new ArrayList<>();
        in.readList(location, Double.class.getClassLoader());
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    public List<Double> getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(note);
        dest.writeList(location);
    }
}
