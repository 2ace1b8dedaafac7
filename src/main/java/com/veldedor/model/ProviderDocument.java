/*
 * Holds one document a provider has uploaded, as Gson reads it: an image URL, expiry date text, a
 * unique code, and the DocumentDetail rules for that kind of document. The image URL, expiry date
 * and unique code have setters, so they can be updated in place, while id and documentDetails keep
 * their parsed values.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

public class ProviderDocument {


    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("expired_date")
    private String expiredDate;

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_code")
    private String uniqueCode;

    @SerializedName("document_details")
    private DocumentDetail documentDetails;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getId() {
        return id;
    }


    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public DocumentDetail getDocumentDetails() {
        return documentDetails;
    }
}
