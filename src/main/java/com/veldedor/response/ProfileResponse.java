/*
 * Represents a profile reply: name, email, phone with its country code, city, picture, password
 * and a success flag. Gson reads each from its JSON key, and a getter returns it unchanged.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse {

    @Expose
    @SerializedName(value = "country_phone_code")
    private String countryPhoneCode;

    @Expose
    @SerializedName(value = "city")
    private String city;

    @Expose
    @SerializedName(value = "last_name")
    private String lastName;

    /**
     * Holds whatever string the reply carries under password; this class neither hashes nor checks
     * it.
     */
    @Expose
    @SerializedName(value = "password")
    private String password;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "email")
    private String email;

    /**
     * A plain string from the reply; nothing here checks whether it is a URL or a file name.
     */
    @Expose
    @SerializedName(value = "picture")
    private String picture;

    @Expose
    @SerializedName(value = "phone")
    private String phone;

    @Expose
    @SerializedName(value = "first_name")
    private String firstName;

    public boolean getSuccess() {
        return success;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCity() {
        return city;
    }

    public String getPicture() {
        return picture;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }
}
