/*
 * Holds a country read by Gson: its id, name, phone code, the minimum and maximum phone number
 * lengths, and whether it is a referral provider. It offers getters only, so values come solely
 * from JSON; each length is 0 and the flag false when its key is absent.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {
    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("country_name")
    private String countryName;

    @Expose
    @SerializedName("country_phone_code")
    private String phoneCode;

    @Expose
    @SerializedName("minimum_phone_number_length")
    private int minPhoneLength;

    @Expose
    @SerializedName("maximum_phone_number_length")
    private int maxPhoneLength;

    @Expose
    @SerializedName("is_referral_provider")
    private boolean referralProvider;

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getId() {
        return id;
    }

    public int getMaxPhoneLength() {
        return maxPhoneLength;
    }

    public int getMinPhoneLength() {
        return minPhoneLength;
    }

    public boolean isReferralProvider() {
        return referralProvider;
    }
}
