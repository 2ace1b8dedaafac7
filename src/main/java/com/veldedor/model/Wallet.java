/*
 * Carries one wallet history entry from Gson JSON to a detail screen through an Android Parcel.
 * Only getters are public, so every value comes either from the server's JSON or from a Parcel.
 * The Parcel constructor and writeToParcel copy seven fields in the same fixed order.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the wallet history: what moved, in which currencies, why and when. Parcelable so
 * the entry can be handed to its detail screen.
 */
public class Wallet implements Parcelable {

    /**
     * Android looks up this static field by name when it reads a Wallet out of an Intent or
     * Bundle.
     */
    public static final Creator<Wallet> CREATOR = new Creator<Wallet>() {
        @Override
        public Wallet createFromParcel(Parcel in) {
            return new Wallet(in);
        }

        @Override
        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };

    @SerializedName("unique_id")
    @Expose
    private int uniqueId;

    /**
     * createdAt is kept as the server's string; nothing here parses it into a date.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    /**
     * 1 when the amount was added to the wallet, 2 when it was deducted.
     */
    @SerializedName("wallet_status")
    @Expose
    private int walletStatus;

    /**
     * Why the wallet changed, 1 to 8.
     */
    @SerializedName("wallet_comment_id")
    @Expose
    private int walletCommentId;

    /**
     * The amount of the entry, sent alongside the two currency codes below. Like the other
     * primitives, it is 0 when its key is absent.
     */
    @SerializedName("added_wallet")
    @Expose
    private double addedWallet;

    @SerializedName("from_currency_code")
    @Expose
    private String fromCurrencyCode;

    @SerializedName("to_currency_code")
    @Expose
    private String toCurrencyCode;

    public Wallet() {
    }

    /**
     * Reads in the order writeToParcel writes: uniqueId, createdAt, walletStatus, walletCommentId,
     * addedWallet, fromCurrencyCode, toCurrencyCode. Reordering one side without the other
     * scrambles the fields.
     */
    protected Wallet(Parcel in) {
        uniqueId = in.readInt();
        createdAt = in.readString();
        walletStatus = in.readInt();
        walletCommentId = in.readInt();
        // readDouble returns the exact value writeDouble stored, so the amount is not rounded in
        // transit.
        addedWallet = in.readDouble();
        fromCurrencyCode = in.readString();
        toCurrencyCode = in.readString();
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the raw code, 1 or 2 as the field comment gives, and 0 when the key was missing;
     * callers map it to text themselves.
     */
    public int getWalletStatus() {
        return walletStatus;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeString(createdAt);
        dest.writeInt(walletStatus);
        dest.writeInt(walletCommentId);
        dest.writeDouble(addedWallet);
        dest.writeString(fromCurrencyCode);
        dest.writeString(toCurrencyCode);
    }
}
