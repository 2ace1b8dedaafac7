/*
 * Holds a provider's vehicle reply: the ProviderProfile, the VehicleDetail, success, a
 * vehicle-document-uploaded flag, a numeric message and error code, and the minimum and maximum
 * phone number lengths, all returned as parsed.
 */
package com.veldedor.response;

import com.veldedor.model.ProviderProfile;
import com.veldedor.model.VehicleDetail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleResponse {

    @Expose
    @SerializedName(value = "provider")
    private ProviderProfile provider;

    @Expose
    @SerializedName(value = "message")
    private int message;

    @SerializedName(value = "vehicle_detail")
    private VehicleDetail vehicleDetail;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "is_vehicle_document_uploaded")
    private boolean vehicleDocumentUploaded;

    /**
     * The minimum and maximum phone lengths both default to 0 when absent; nothing here checks
     * that the minimum does not exceed the maximum.
     */
    @Expose
    @SerializedName(value = "maximum_phone_number_length")
    private int maximumPhoneNumberLength;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @Expose
    @SerializedName(value = "minimum_phone_number_length")
    private int minimumPhoneNumberLength;

    public boolean getVehicleDocumentUploaded() {
        return vehicleDocumentUploaded;
    }

    public ProviderProfile getProvider() {
        return provider;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMinimumPhoneNumberLength() {
        return minimumPhoneNumberLength;
    }

    public int getMaximumPhoneNumberLength() {
        return maximumPhoneNumberLength;
    }

    public VehicleDetail getVehicleDetail() {
        return vehicleDetail;
    }
}
