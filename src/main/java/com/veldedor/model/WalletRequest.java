/*
 * Holds one withdrawal request from the server's request list and passes it to its detail screen
 * through an Android Parcel. Gson fills the fields from their keys. No setters exist, so the
 * object does not change after parsing or unparceling. The Parcel constructor and writeToParcel
 * copy ten fields in the same fixed order, and walletStatus stays the raw int, with 0 outside the
 * documented range when its key is missing.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One withdrawal request from the wallet, with the amounts asked and approved, the wallet totals
 * and its status (1 created, 2 accepted, 3 transferred, 4 completed, 5 cancelled). Parcelable so
 * the request can be handed to its detail screen.
 */
public class WalletRequest implements Parcelable {

    /**
     * Android reads this static field by name when it unparcels a WalletRequest.
     */
    public static final Creator<WalletRequest> CREATOR = new Creator<WalletRequest>() {
        @Override
        public WalletRequest createFromParcel(Parcel in) {
            return new WalletRequest(in);
        }

        @Override
        public WalletRequest[] newArray(int size) {
            return new WalletRequest[size];
        }
    };

    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("unique_id")
    @Expose
    private int uniqueId;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("wallet_status")
    @Expose
    private int walletStatus;

    /**
     * The requested and approved amounts arrive under separate keys and are kept apart; no value
     * here is computed from another.
     */
    @SerializedName("requested_wallet_amount")
    @Expose
    private double requestedWalletAmount;

    @SerializedName("approved_requested_wallet_amount")
    @Expose
    private double approvedRequestedWalletAmount;

    /**
     * The total and after-total amounts are both taken as sent. This class does no arithmetic
     * between them and the requested amount.
     */
    @SerializedName("total_wallet_amount")
    @Expose
    private double totalWalletAmount;

    @SerializedName("after_total_wallet_amount")
    @Expose
    private double afterTotalWalletAmount;

    @SerializedName("admin_currency_code")
    @Expose
    private String adminCurrencyCode;

    /**
     * Primitive boolean, so a missing key reads as false, which means not cash.
     */
    @SerializedName("is_payment_mode_cash")
    @Expose
    private boolean paymentModeCash;

    public WalletRequest() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, the four amounts as doubles. Swapping two
     * double reads would silently swap amounts rather than fail.
     */
    protected WalletRequest(Parcel in) {
        id = in.readString();
        uniqueId = in.readInt();
        createdAt = in.readString();
        walletStatus = in.readInt();
        requestedWalletAmount = in.readDouble();
        approvedRequestedWalletAmount = in.readDouble();
        totalWalletAmount = in.readDouble();
        afterTotalWalletAmount = in.readDouble();
        adminCurrencyCode = in.readString();
        // The boolean was written as a 1 or 0 byte; any nonzero byte reads as true.
        paymentModeCash = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the raw status code; callers decide which codes still allow an action such as
     * cancelling.
     */
    public int getWalletStatus() {
        return walletStatus;
    }

    public double getRequestedWalletAmount() {
        return requestedWalletAmount;
    }

    public double getApprovedRequestedWalletAmount() {
        return approvedRequestedWalletAmount;
    }

    public double getTotalWalletAmount() {
        return totalWalletAmount;
    }

    public double getAfterTotalWalletAmount() {
        return afterTotalWalletAmount;
    }

    public String getAdminCurrencyCode() {
        return adminCurrencyCode;
    }

    public boolean isPaymentModeCash() {
        return paymentModeCash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(uniqueId);
        dest.writeString(createdAt);
        dest.writeInt(walletStatus);
        dest.writeDouble(requestedWalletAmount);
        dest.writeDouble(approvedRequestedWalletAmount);
        dest.writeDouble(totalWalletAmount);
        dest.writeDouble(afterTotalWalletAmount);
        dest.writeString(adminCurrencyCode);
        // Stored as one byte, 1 for cash and 0 otherwise, which matches the readByte() != 0 in the
        // constructor.
        dest.writeByte((byte) (paymentModeCash ? 1 : 0));
    }
}
