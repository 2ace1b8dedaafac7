/*
 * Carries the full price breakdown of one order as received from JSON, from base, distance, time
 * and surge charges through taxes, promo, wallet, card and cash payments to provider payouts. Gson
 * fills the fields by their @SerializedName keys, and the class implements Parcelable so a bill
 * can be put into an Intent or Bundle: writeToParcel flattens each declared field into a Parcel,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order. Totals
 * are stored values, not sums computed here.
 */
package com.veldedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderBill implements Parcelable {

    @SerializedName("is_store_pay_delivery_fees")
    @Expose
    private boolean storePayDeliveryFees;
    @SerializedName("is_order_price_paid_by_store")
    @Expose
    private boolean orderPricePaidByStore;
    @SerializedName("order_unique_id")
    private int orderUniqueId;
    @SerializedName("is_promo_for_delivery_service")
    @Expose
    private boolean promoForDeliveryService;
    @SerializedName("total_base_price")
    @Expose
    private double totalBasePrice;
    @SerializedName("total_time_price")
    @Expose
    private double totalTimePrice;
    @SerializedName("price_per_unit_distance")
    @Expose
    private double pricePerUnitDistance;
    @SerializedName("distance_price")
    @Expose
    private double distancePrice;
    @SerializedName("wallet_payment")
    @Expose
    private double walletPayment;
    @SerializedName("total_distance")
    @Expose
    private double totalDistance;
    @SerializedName("total_time")
    @Expose
    private double totalTime;
    @SerializedName("card_payment")
    @Expose
    private double cardPayment;
    @SerializedName("surge_charges")
    @Expose
    private double surgeCharges;
    @SerializedName("total_admin_tax_price")
    @Expose
    private double totalAdminTaxPrice;
    @SerializedName("total_service_price")
    @Expose
    private double totalServicePrice;
    @SerializedName("total_store_tax_price")
    @Expose
    private double totalStoreTaxPrice;
    @SerializedName("is_payment_mode_cash")
    @Expose
    private boolean isPaymentModeCash;
    @SerializedName("cash_payment")
    @Expose
    private double cashPayment;
    @SerializedName("service_tax")
    @Expose
    private double serviceTax;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("total_delivery_price")
    @Expose
    private double totalDeliveryPrice;
    @SerializedName("price_per_unit_time")
    @Expose
    private double pricePerUnitTime;
    @SerializedName("total_item_count")
    @Expose
    private int totalItemCount;
    @SerializedName("total_order_price")
    @Expose
    private double totalOrderPrice;
    @SerializedName("total")
    @Expose
    private double total;
    @SerializedName("base_price")
    @Expose
    private double basePrice;
    @SerializedName("base_price_distance")
    @Expose
    private double basePriceDistance;
    @SerializedName("promo_payment")
    @Expose
    private double promoPayment;
    @SerializedName("total_cart_price")
    @Expose
    private double totalCartPrice;
    @SerializedName("total_admin_profit_on_delivery")
    @Expose
    private double totalAdminProfitOnDelivery;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("min_fare")
    @Expose
    private double minFare;
    @SerializedName("total_delivery_and_store_price")
    @Expose
    private double totalDeliveryAndStorePrice;
    @SerializedName("total_after_tax_price")
    @Expose
    private double totalAfterTaxPrice;
    @SerializedName("unique_id")
    @Expose
    private int uniqueId;
    @SerializedName("total_specification_count")
    @Expose
    private int totalSpecificationCount;
    @SerializedName("is_cancellation_fee")
    @Expose
    private boolean isCancellationFee;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("admin_currency_code")
    @Expose
    private String adminCurrencyCode;
    /**
     * The _id key maps here, apart from the order_id string in orderId and the integer unique_id
     * and order_unique_id values.
     */
    @SerializedName("_id")
    @Expose
    private String recordId;
    @SerializedName("total_delivery_price_after_surge")
    @Expose
    private double totalDeliveryPriceAfterSurge;
    @SerializedName("total_after_wallet_payment")
    @Expose
    private double totalAfterWalletPayment;
    @SerializedName("is_payment_paid")
    @Expose
    private boolean isPaymentPaid;
    @SerializedName("total_distance_price")
    @Expose
    private double totalDistancePrice;
    @SerializedName("item_tax")
    @Expose
    private double itemTax;
    @SerializedName("currency_code")
    @Expose
    private String currencyCode;
    @SerializedName("is_pending_payment")
    @Expose
    private boolean isPendingPayment;
    @SerializedName("admin_profit_value_on_delivery")
    @Expose
    private double adminProfitValueOnDelivery;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("is_surge_hours")
    @Expose
    private boolean isSurgeHours;
    @SerializedName("delivered_at")
    @Expose
    private String deliveredAt;
    @SerializedName("is_min_fare_used")
    @Expose
    private boolean isMinFareUsed;
    @SerializedName("total_surge_price")
    @Expose
    private double totalSurgePrice;
    @SerializedName("total_provider_income")
    @Expose
    private double totalProviderIncome;
    @SerializedName("remaining_payment")
    @Expose
    private double remainingPayment;
    @SerializedName("is_distance_unit_mile")
    @Expose
    private boolean isDistanceUnitMile;
    /**
     * These keys share their names with CartItem fields, but here they are read from the bill
     * object itself.
     */
    @SerializedName("total_item_price")
    @Expose
    private double totalItemPrice;
    @SerializedName("total_specification_price")
    @Expose
    private double totalSpecificationPrice;
    @SerializedName("provider_paid_order_payment")
    private double providerPaidOrderPayment;
    @SerializedName("provider_have_cash_payment")
    private double providerHaveCashPayment;
    @SerializedName("pay_to_provider")
    private double payToProvider;

    /**
     * Declared explicitly because the Parcel constructor below removes Java's implicit no-argument
     * constructor, which Gson uses to create the object before filling fields.
     */
    public OrderBill() {
    }

    /**
     * Rebuilds a bill from a Parcel written by writeToParcel. A Parcel stores values by position
     * with no field names, so each read must match the type and place of its write; reading a
     * double where an int was written would shift every later field.
     */
    protected OrderBill(Parcel in) {
        // The sequence starts with totalCartPrice rather than the first declared field; only this
        // sequence and the one in writeToParcel need to agree.
        totalCartPrice = in.readDouble();
        // Booleans travel as one byte: true is written as 1, and any non-zero byte reads back as
        // true, so 1 gives true and 0 gives false.
        storePayDeliveryFees = in.readByte() != 0;
        orderPricePaidByStore = in.readByte() != 0;
        orderUniqueId = in.readInt();
        promoForDeliveryService = in.readByte() != 0;
        totalBasePrice = in.readDouble();
        totalTimePrice = in.readDouble();
        totalAdminProfitOnDelivery = in.readDouble();
        pricePerUnitDistance = in.readDouble();
        distancePrice = in.readDouble();
        // readString returns null when null was written, so an absent createdAt survives the round
        // trip as null.
        createdAt = in.readString();
        walletPayment = in.readDouble();
        minFare = in.readDouble();
        totalDeliveryAndStorePrice = in.readDouble();
        totalDistance = in.readDouble();
        totalAfterTaxPrice = in.readDouble();
        totalTime = in.readDouble();
        cardPayment = in.readDouble();
        uniqueId = in.readInt();
        surgeCharges = in.readDouble();
        totalAdminTaxPrice = in.readDouble();
        totalServicePrice = in.readDouble();
        totalStoreTaxPrice = in.readDouble();
        isPaymentModeCash = in.readByte() != 0;
        totalSpecificationCount = in.readInt();
        cashPayment = in.readDouble();
        isCancellationFee = in.readByte() != 0;
        userId = in.readString();
        adminCurrencyCode = in.readString();
        serviceTax = in.readDouble();
        recordId = in.readString();
        totalDeliveryPriceAfterSurge = in.readDouble();
        orderId = in.readString();
        totalDeliveryPrice = in.readDouble();
        totalAfterWalletPayment = in.readDouble();
        pricePerUnitTime = in.readDouble();
        totalItemCount = in.readInt();
        isPaymentPaid = in.readByte() != 0;
        totalDistancePrice = in.readDouble();
        itemTax = in.readDouble();
        currencyCode = in.readString();
        totalOrderPrice = in.readDouble();
        isPendingPayment = in.readByte() != 0;
        adminProfitValueOnDelivery = in.readDouble();
        total = in.readDouble();
        updatedAt = in.readString();
        isSurgeHours = in.readByte() != 0;
        basePrice = in.readDouble();
        deliveredAt = in.readString();
        basePriceDistance = in.readDouble();
        promoPayment = in.readDouble();
        isMinFareUsed = in.readByte() != 0;
        totalSurgePrice = in.readDouble();
        totalProviderIncome = in.readDouble();
        remainingPayment = in.readDouble();
        isDistanceUnitMile = in.readByte() != 0;
        totalItemPrice = in.readDouble();
        totalSpecificationPrice = in.readDouble();
        providerPaidOrderPayment = in.readDouble();
        providerHaveCashPayment = in.readDouble();
        // This is the final value in the sequence, matching the last write of payToProvider.
        payToProvider = in.readDouble();
    }

    /**
     * Android looks up this static CREATOR field to rebuild OrderBill objects from a Parcel;
     * renaming or removing it makes unparceling fail.
     */
    public static final Creator<OrderBill> CREATOR = new Creator<OrderBill>() {
        @Override
        public OrderBill createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which consumes the values in write order.
            return new OrderBill(in);
        }

        @Override
        public OrderBill[] newArray(int size) {
            return new OrderBill[size];
        }
    };

    /**
     * Returns 0 when the key is missing or skipped by Gson, since int fields default to 0.
     */
    public int getOrderUniqueId() {
        return orderUniqueId;
    }

    public double getProviderPaidOrderPayment() {
        return providerPaidOrderPayment;
    }

    public double getProviderHaveCashPayment() {
        return providerHaveCashPayment;
    }

    public double getPayToProvider() {
        return payToProvider;
    }

    public double getTotalBasePrice() {
        return totalBasePrice;
    }

    public double getTotalTimePrice() {
        return totalTimePrice;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getDistancePrice() {
        return distancePrice;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are reported.
        return 0;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getSurgeCharges() {
        return surgeCharges;
    }

    public double getTotalAdminTaxPrice() {
        return totalAdminTaxPrice;
    }

    public double getTotalServicePrice() {
        return totalServicePrice;
    }

    /**
     * True only when is_payment_mode_cash arrived as true; false when the key is absent.
     */
    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getTotalDeliveryPrice() {
        return totalDeliveryPrice;
    }

    public double getPricePerUnitTime() {
        return pricePerUnitTime;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    /**
     * Returned as received; no component prices are summed in this class.
     */
    public double getTotal() {
        return total;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    /**
     * Writes each declared field in a fixed order that the Parcel constructor repeats; adding a
     * field means adding a write here and a read at the same position there. The flags argument
     * does not change what is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the first read in the Parcel constructor.
        dest.writeDouble(totalCartPrice);
        // Encodes the boolean as byte 1 or 0, the form the constructor turns back into a boolean
        // with != 0.
        dest.writeByte((byte) (storePayDeliveryFees ? 1 : 0));
        dest.writeByte((byte) (orderPricePaidByStore ? 1 : 0));
        dest.writeInt(orderUniqueId);
        dest.writeByte((byte) (promoForDeliveryService ? 1 : 0));
        dest.writeDouble(totalBasePrice);
        dest.writeDouble(totalTimePrice);
        dest.writeDouble(totalAdminProfitOnDelivery);
        dest.writeDouble(pricePerUnitDistance);
        dest.writeDouble(distancePrice);
        // writeString accepts null, so a missing createdAt is carried as null.
        dest.writeString(createdAt);
        dest.writeDouble(walletPayment);
        dest.writeDouble(minFare);
        dest.writeDouble(totalDeliveryAndStorePrice);
        dest.writeDouble(totalDistance);
        dest.writeDouble(totalAfterTaxPrice);
        dest.writeDouble(totalTime);
        dest.writeDouble(cardPayment);
        dest.writeInt(uniqueId);
        dest.writeDouble(surgeCharges);
        dest.writeDouble(totalAdminTaxPrice);
        dest.writeDouble(totalServicePrice);
        dest.writeDouble(totalStoreTaxPrice);
        dest.writeByte((byte) (isPaymentModeCash ? 1 : 0));
        dest.writeInt(totalSpecificationCount);
        dest.writeDouble(cashPayment);
        dest.writeByte((byte) (isCancellationFee ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(adminCurrencyCode);
        dest.writeDouble(serviceTax);
        dest.writeString(recordId);
        dest.writeDouble(totalDeliveryPriceAfterSurge);
        dest.writeString(orderId);
        dest.writeDouble(totalDeliveryPrice);
        dest.writeDouble(totalAfterWalletPayment);
        dest.writeDouble(pricePerUnitTime);
        dest.writeInt(totalItemCount);
        dest.writeByte((byte) (isPaymentPaid ? 1 : 0));
        dest.writeDouble(totalDistancePrice);
        dest.writeDouble(itemTax);
        dest.writeString(currencyCode);
        dest.writeDouble(totalOrderPrice);
        dest.writeByte((byte) (isPendingPayment ? 1 : 0));
        dest.writeDouble(adminProfitValueOnDelivery);
        dest.writeDouble(total);
        dest.writeString(updatedAt);
        dest.writeByte((byte) (isSurgeHours ? 1 : 0));
        dest.writeDouble(basePrice);
        dest.writeString(deliveredAt);
        dest.writeDouble(basePriceDistance);
        dest.writeDouble(promoPayment);
        dest.writeByte((byte) (isMinFareUsed ? 1 : 0));
        dest.writeDouble(totalSurgePrice);
        dest.writeDouble(totalProviderIncome);
        dest.writeDouble(remainingPayment);
        dest.writeByte((byte) (isDistanceUnitMile ? 1 : 0));
        dest.writeDouble(totalItemPrice);
        dest.writeDouble(totalSpecificationPrice);
        dest.writeDouble(providerPaidOrderPayment);
        dest.writeDouble(providerHaveCashPayment);
        // Last write; it must stay aligned with the final read of payToProvider in the
        // constructor.
        dest.writeDouble(payToProvider);
    }

    /**
     * Returned as received; no surge arithmetic is done in this class.
     */
    public double getTotalSurgePrice() {
        return totalSurgePrice;
    }

    public double getTotalProviderIncome() {
        return totalProviderIncome;
    }

    /**
     * Returns the is_distance_unit_mile flag as received; false when the key is absent.
     */
    public boolean isDistanceUnitMile() {
        return isDistanceUnitMile;
    }
}
