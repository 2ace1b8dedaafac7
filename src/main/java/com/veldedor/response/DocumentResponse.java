/*
 * Wraps a reply listing provider documents with an is_document_uploaded flag, a success flag and
 * an error_code. Gson fills each from its JSON key, and a getter returns it as is.
 */
package com.veldedor.response;

import com.veldedor.model.ProviderDocument;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentResponse {

    /**
     * False both when the server sends false and when the key is missing.
     */
    @SerializedName(value = "is_document_uploaded")
    private boolean documentUploaded;

    @SerializedName(value = "documents")
    private List<ProviderDocument> documents;


    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @SerializedName(value = "success")
    private boolean success;

    public List<ProviderDocument> getDocuments() {
        return documents;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean getDocumentUploaded() {
        return documentUploaded;
    }
}
