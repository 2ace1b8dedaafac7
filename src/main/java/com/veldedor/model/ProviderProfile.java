/*
 * Holds a provider's account record as parsed by Gson: names, contact and address details,
 * verification, approval, online and job-active flags, vehicle ids with the selected one, referral
 * code, wallet balance with its currency, and a server token. Each field is bound to its JSON key
 * and read back through a plain getter; no field is set or checked inside this class. Keys absent
 * from the JSON leave object fields null, booleans false and numbers 0.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProviderProfile {
    /**
     * Gson fills this with its own ArrayList; the getter returns that same list, so callers that
     * modify it change this profile.
     */
    @SerializedName("vehicle_ids")
    @Expose
    private List<String> vehicleIds;
    /**
     * Kept as a separate id; nothing here checks that it appears in vehicleIds.
     */
    @SerializedName("selected_vehicle_id")
    @Expose
    private String selectedVehicleId;
    @SerializedName("is_document_uploaded")
    @Expose
    private boolean isDocumentUploaded;
    @SerializedName("is_email_verified")
    @Expose
    private boolean isEmailVerified;
    @SerializedName("country_phone_code")
    @Expose
    private String countryPhoneCode;
    @SerializedName("is_phone_number_verified")
    @Expose
    private boolean isPhoneNumberVerified;
    @SerializedName("is_online")
    @Expose
    private boolean isOnline;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("unique_id")
    @Expose
    private int uniqueId;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    /**
     * Stored as the string from server_token and returned unchanged by getServerToken.
     */
    @SerializedName("server_token")
    @Expose
    private String serverToken;
    @SerializedName("zipcode")
    @Expose
    private String zipcode;
    /**
     * Declared as ArrayList, so Gson instantiates that exact type; null when social_ids is absent,
     * empty when the JSON array is empty.
     */
    @SerializedName("social_ids")
    @Expose
    private ArrayList<String> socialIds;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("referral_code")
    @Expose
    private String referralCode;
    @SerializedName("is_approved")
    @Expose
    private boolean isApproved;
    @SerializedName("_id")
    @Expose
    private String providerId;
    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("is_active_for_job")
    @Expose
    private boolean isActiveForJob;
    /**
     * Balance kept as a double with no rounding here; walletCurrencyCode holds the currency it is
     * expressed in.
     */
    @SerializedName("wallet")
    @Expose
    private double wallet;
    @SerializedName("wallet_currency_code")
    @Expose
    private String walletCurrencyCode;

    public List<String> getVehicleIds() {
        return vehicleIds;
    }

    public String getSelectedVehicleId() {
        return selectedVehicleId;
    }

    public boolean isDocumentUploaded() {
        return isDocumentUploaded;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public boolean isPhoneNumberVerified() {
        return isPhoneNumberVerified;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns 0 when unique_id is missing, which cannot be told apart from an id of 0.
     */
    public int getUniqueId() {
        return uniqueId;
    }

    public String getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getZipcode() {
        return zipcode;
    }

    public ArrayList<String> getSocialIds() {
        return socialIds;
    }

    public String getPhone() {
        return phone;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isApproved() {
        return isApproved;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getCityId() {
        return cityId;
    }

    public boolean isActiveForJob() {
        return isActiveForJob;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
