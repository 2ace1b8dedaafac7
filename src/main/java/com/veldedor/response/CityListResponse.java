/*
 * Holds a city list reply: the cities, success and error_code keys map onto the fields, and the
 * getters hand them out unchanged.
 */
package com.veldedor.response;

import com.veldedor.model.City;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityListResponse {

    @Expose
    @SerializedName(value = "cities")
    private List<City> cities;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;


    /**
     * Returns the list Gson built, or null when cities was absent; no copy is made.
     */
    public List<City> getCities() {
        return cities;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
