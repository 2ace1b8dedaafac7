/*
 * Holds a name and an image URL that Gson fills from JSON, and carries them between components in
 * a Parcel.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A name with its image, as the server sends a store's detail. Parcelable so it can be handed to
 * the order completion screen.
 */
public class NamedImage implements Parcelable {

    /**
     * Parcel uses this to rebuild single objects and arrays on the receiving side.
     */
    public static final Creator<NamedImage> CREATOR = new Creator<NamedImage>() {
        @Override
        public NamedImage createFromParcel(Parcel in) {
            return new NamedImage(in);
        }

        @Override
        public NamedImage[] newArray(int size) {
            return new NamedImage[size];
        }
    };

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    /**
     * Gson can build an empty instance here; both fields stay null until they are filled.
     */
    public NamedImage() {
    }

    /**
     * Reads in the order writeToParcel writes, name then image URL; changing the order on either
     * side swaps the two fields.
     */
    protected NamedImage(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
    }
}
