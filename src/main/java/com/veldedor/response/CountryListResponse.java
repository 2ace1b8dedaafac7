/*
 * Maps a country list reply onto three fields by JSON key and exposes them through getters;
 * nothing is validated or copied.
 */
package com.veldedor.response;

import com.veldedor.model.Country;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryListResponse {

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "countries")
    private List<Country> countries;

    /**
     * Stays 0 when error_code is absent, so a 0 alone does not show that the server sent a code.
     */
    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public boolean getSuccess() {
        return success;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
