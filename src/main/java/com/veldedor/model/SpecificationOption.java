/*
 * Describes one selectable option with a price, name, record id, integer unique id and a
 * default-selected flag, filled by Gson from JSON and passed through an Android Parcel.
 * writeToParcel and the Parcel constructor handle all five fields in the same order, and CREATOR
 * links the two.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpecificationOption implements Parcelable {
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("_id")
    @Expose
    private String optionId;
    @SerializedName("unique_id")
    @Expose
    private int uniqueId;
    @SerializedName("is_default_selected")
    @Expose
    private boolean isDefaultSelected;
    public SpecificationOption() {
    }

    /**
     * Reads in write order, starting with uniqueId rather than the first declared field; since a
     * Parcel is positional, any change to one order must be mirrored in the other.
     */
    protected SpecificationOption(Parcel in) {
        uniqueId = in.readInt();
        price = in.readDouble();
        name = in.readString();
        optionId = in.readString();
        isDefaultSelected = in.readByte() != 0;
    }

    public static final Creator<SpecificationOption> CREATOR = new Creator<SpecificationOption>() {
        @Override
        public SpecificationOption createFromParcel(Parcel source) {
            return new SpecificationOption(source);
        }

        @Override
        public SpecificationOption[] newArray(int size) {
            return new SpecificationOption[size];
        }
    };

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only price and name have getters, yet optionId, uniqueId and isDefaultSelected are still
     * written so the rebuilt copy keeps them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeDouble(price);
        dest.writeString(name);
        dest.writeString(optionId);
        dest.writeByte((byte) (isDefaultSelected ? 1 : 0));
    }
}
