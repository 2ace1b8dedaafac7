/*
 * Moves a person on an order between Gson JSON and an Android Parcel. Gson fills and writes the
 * fields by their serialized keys, not through the accessors. The Parcel constructor and
 * writeToParcel copy the same nine fields in the same order, which is what lets CREATOR rebuild an
 * equal object on the receiving side. Setters cover the fields the app fills in itself, and
 * getters the ones it reads back.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person on an order: the user who placed it, as the server sends it, or the provider who
 * cancels it, as the app fills it in. Parcelable so it can be handed to the order completion
 * screen.
 */
public class UserDetails implements Parcelable {

    /**
     * Android looks this static field up by name when it reads a UserDetails out of a Parcel or
     * Bundle, so renaming or removing it breaks unparceling.
     */
    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new UserDetails[size];
        }
    };

    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("unique_id")
    @Expose
    private int uniqueId;

    /**
     * The full name, set when the app sends its own details; the server sends first and last name.
     */
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("country_phone_code")
    @Expose
    private String countryPhoneCode;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * Gson uses this no-arg constructor, and so does the app when it builds a provider's details
     * through the setters.
     */
    public UserDetails() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, uniqueId, name, firstName, lastName,
     * imageUrl, countryPhoneCode, phone, email. Adding or moving a field on one side only shifts
     * every later read, so phone would receive the email.
     */
    protected UserDetails(Parcel in) {
        id = in.readString();
        // uniqueId is a primitive int, so an absent JSON key leaves it at 0, and it round-trips
        // through the Parcel as 0.
        uniqueId = in.readInt();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        imageUrl = in.readString();
        countryPhoneCode = in.readString();
        phone = in.readString();
        email = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it unchanged, so fields the server or
        // the app never set survive the round trip as null.
        dest.writeString(id);
        dest.writeInt(uniqueId);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(imageUrl);
        dest.writeString(countryPhoneCode);
        dest.writeString(phone);
        dest.writeString(email);
    }
}
