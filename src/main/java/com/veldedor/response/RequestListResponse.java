/*
 * Parses a reply of RequestList entries under request_list with a success flag; it carries no
 * error code.
 */
package com.veldedor.response;

import com.veldedor.model.RequestList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestListResponse {

    /**
     * The getter returns this list itself, so changes a caller makes show in this object.
     */
    @Expose
    @SerializedName(value = "request_list")
    private List<RequestList> requestList;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    public List<RequestList> getRequestList() {
        return requestList;
    }
}
