/*
 * Parses a reply with a success flag, a list of Vehicle entries under provider_vehicles, and an
 * error code, each returned unchanged.
 */
package com.veldedor.response;

import com.veldedor.model.Vehicle;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleListResponse {

    @SerializedName(value = "success")
    private boolean success;

    /**
     * Null when provider_vehicles is missing; an empty JSON array gives an empty list.
     */
    @SerializedName(value = "provider_vehicles")
    private List<Vehicle> providerVehicles;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public List<Vehicle> getProviderVehicles() {
        return providerVehicles;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
