/*
 * Holds the reply for one document's status: the success and uploaded flags, a numeric message and
 * error code, and three strings for image URL, unique code and expiry date. Gson fills the fields
 * from JSON, and the getters return them unchanged.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentStatusResponse {

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "is_document_uploaded")
    private boolean documentUploaded;


    @SerializedName(value = "message")
    private int message;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @SerializedName(value = "image_url")
    private String imageUrl;

    @SerializedName(value = "unique_code")
    private String uniqueCode;

    /**
     * Kept as the raw string from the reply; any date parsing is left to callers.
     */
    @SerializedName(value = "expired_date")
    private String expiredDate;

    public boolean getSuccess() {
        return success;
    }

    public boolean getDocumentUploaded() {
        return documentUploaded;
    }

    public int getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }
}
