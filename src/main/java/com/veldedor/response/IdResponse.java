/*
 * Reads the _id key of a JSON reply into a string exposed by getUniqueId.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdResponse {

    @Expose
    @SerializedName(value = "_id")
    private String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }
}
