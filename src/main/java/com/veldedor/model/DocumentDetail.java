/*
 * Describes the rules for one kind of document as Gson reads them: its name, and whether it is
 * mandatory, needs an expiry date or needs a unique code. ProviderDocument holds one of these for
 * each uploaded document.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

public class DocumentDetail {

    @SerializedName("is_expired_date")
    private boolean isExpiryDateRequired;

    @SerializedName("document_name")
    private String documentName;

    @SerializedName("is_mandatory")
    private boolean isMandatory;

    @SerializedName("is_unique_code")
    private boolean isUniqueCodeRequired;


    public boolean isUniqueCodeRequired() {
        return isUniqueCodeRequired;
    }

    public String getDocumentName() {
        return documentName;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isExpiryDateRequired() {
        return isExpiryDateRequired;
    }
}
