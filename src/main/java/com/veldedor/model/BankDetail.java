/*
 * Holds one bank account record that Gson fills from JSON using the keys in the @SerializedName
 * tags, and that callers can also fill through the setters. It implements Parcelable so it can be
 * passed between Android components. writeToParcel flattens every field in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Most fields
 * have only a setter, so after building a record the getters give back just the id, routing
 * number, account number, holder name and selected flag.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BankDetail implements Parcelable {

    @SerializedName("server_token")
    private String serverToken;

    @SerializedName("is_selected")
    private boolean selected;

    @SerializedName("_id")
    private String id;

    @SerializedName("bank_detail_id")
    private String bankDetailId;

    @SerializedName("bank_holder_id")
    private String bankHolderId;

    /**
     * The one int among these fields goes through writeInt and readInt; if it is never set or is
     * absent from the JSON, it stays 0, and 0 is what gets parcelled.
     */
    @SerializedName("bank_holder_type")
    private int bankHolderType;

    @SerializedName("account_holder_type")
    private String accountHolderType;

    @SerializedName("personal_id_number")
    private String personalIdNumber;

    @SerializedName("routing_number")
    private String routingNumber;

    @SerializedName("dob")
    private String dateOfBirth;

    @SerializedName("document")
    private String document;

    @SerializedName("social_id")
    private String socialId;

    @SerializedName("account_number")
    private String accountNumber;

    @SerializedName("bank_account_holder_name")
    private String accountHolderName;

    @SerializedName("password")
    private String password;

    @SerializedName("business_name")
    private String businessName;

    public void setBankHolderType(int bankHolderType) {
        this.bankHolderType = bankHolderType;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Leaves every string null, selected false and bankHolderType 0 until Gson or the setters fill
     * them in.
     */
    public BankDetail() {

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getId() {
        return id;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setBankDetailId(String bankDetailId) {
        this.bankDetailId = bankDetailId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setBankHolderId(String bankHolderId) {
        this.bankHolderId = bankHolderId;
    }

    /**
     * Android finds this by the exact name CREATOR when rebuilding a BankDetail; newArray only
     * allocates, so every slot starts null.
     */
    public static final Creator<BankDetail> CREATOR = new Creator<BankDetail>() {
        @Override
        public BankDetail createFromParcel(Parcel in) {
            return new BankDetail(in);
        }

        @Override
        public BankDetail[] newArray(int size) {
            return new BankDetail[size];
        }
    };

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderType(String accountHolderType) {
        this.accountHolderType = accountHolderType;
    }

    public void setPersonalIdNumber(String personalIdNumber) {
        this.personalIdNumber = personalIdNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    /**
     * A Parcel has no field names, so the reads must follow writeToParcel's order exactly. One
     * missing or extra read shifts every later value: for example, readInt for bankHolderType
     * would land on string data.
     */
    protected BankDetail(Parcel in) {
        serverToken = in.readString();
        // A boolean travels as one byte; any non-zero byte reads back as true.
        selected = in.readByte() != 0;
        id = in.readString();
        bankDetailId = in.readString();
        bankHolderId = in.readString();
        bankHolderType = in.readInt();
        accountHolderType = in.readString();
        personalIdNumber = in.readString();
        routingNumber = in.readString();
        dateOfBirth = in.readString();
        document = in.readString();
        socialId = in.readString();
        accountNumber = in.readString();
        accountHolderName = in.readString();
        password = in.readString();
        businessName = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is serverToken, selected, id, bankDetailId, bankHolderId, bankHolderType,
        // then the remaining strings ending with password and businessName. A new field must be
        // added here and in the constructor at the same position.
        dest.writeString(serverToken);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(id);
        dest.writeString(bankDetailId);
        dest.writeString(bankHolderId);
        dest.writeInt(bankHolderType);
        dest.writeString(accountHolderType);
        dest.writeString(this.personalIdNumber);
        dest.writeString(routingNumber);
        dest.writeString(dateOfBirth);
        dest.writeString(document);
        dest.writeString(socialId);
        dest.writeString(accountNumber);
        dest.writeString(accountHolderName);
        dest.writeString(password);
        dest.writeString(businessName);
    }
}
