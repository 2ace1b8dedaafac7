/*
 * Holds the reply after adding a vehicle: the new Vehicle under provider_vehicle, success, a
 * numeric message, an error code and a ProviderDocument list. Getters cover some fields, and
 * toString prints them all.
 */
package com.veldedor.response;

import com.veldedor.model.ProviderDocument;
import com.veldedor.model.Vehicle;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleAddResponse {

    @SerializedName(value = "provider_vehicle")
    private Vehicle providerVehicle;

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "message")
    private int message;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public Vehicle getProviderVehicle() {
        return providerVehicle;
    }

    public boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // Concatenates the fields in quotes, so a null list prints as 'null'; for success true and
        // message 0 the text contains success = 'true',message = '0',.
        return
                "VehicleAddResponse{" +
                        "provider_vehicle = '" + providerVehicle + '\'' + "," +
                        "success = '" + success + '\'' + "," +
                        "message = '" + message + '\'' + ","
                        + "document_list = '" + documentList + '\'' + "}";
    }

    /**
     * Declared after toString, which Java allows; it has no getter.
     */
    @SerializedName(value = "document_list")
    private List<ProviderDocument> documentList;

}
