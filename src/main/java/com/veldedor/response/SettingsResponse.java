/*
 * Carries the app settings reply: contact details, terms and privacy URLs, login and verification
 * switches, update flags with a version code, referral and document rules, a Google key, success
 * and error code. Gson fills each field from its JSON key, and the getters just return them; no
 * setting is derived or checked here.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponse {

    @SerializedName(value = "admin_contact_phone_number")
    private String adminContactPhoneNumber;

    @SerializedName(value = "terms_and_condition_url")
    private String termsAndConditionUrl;

    @SerializedName(value = "privacy_policy_url")
    private String privacyPolicyUrl;

    /**
     * Every boolean setting defaults to false when its key is missing, so an absent
     * is_login_by_email reads as login by email being off.
     */
    @SerializedName(value = "is_login_by_email")
    private boolean loginByEmail;

    @SerializedName(value = "is_login_by_phone")
    private boolean loginByPhone;

    @Expose
    @SerializedName(value = "is_login_by_social")
    private boolean loginBySocial;

    @SerializedName(value = "is_profile_picture_required")
    private boolean profilePictureRequired;

    @SerializedName(value = "is_show_optional_field")
    private boolean showOptionalField;

    /**
     * is_force_update and is_open_update_dialog are separate flags; this class does not combine
     * them or compare versions.
     */
    @SerializedName(value = "is_force_update")
    private boolean forceUpdate;

    /**
     * A String, not a number, so comparing it with an installed version is left to callers, who
     * must parse it.
     */
    @SerializedName(value = "version_code")
    private String versionCode;

    @Expose
    @SerializedName(value = "admin_contact_email")
    private String adminContactEmail;

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "is_verify_email")
    private boolean verifyEmail;

    @SerializedName(value = "is_use_referral")
    private boolean useReferral;

    /**
     * Stored as the string the reply sends; this class does nothing else with it.
     */
    @SerializedName(value = "google_key")
    private String googleKey;

    @SerializedName(value = "is_verify_phone")
    private boolean verifyPhone;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @SerializedName(value = "is_document_mandatory")
    private boolean documentMandatory;

    @SerializedName(value = "is_open_update_dialog")
    private boolean openUpdateDialog;

    public String getAdminContactPhoneNumber() {
        return adminContactPhoneNumber;
    }

    public String getTermsAndConditionUrl() {
        return termsAndConditionUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public boolean getProfilePictureRequired() {
        return profilePictureRequired;
    }

    public boolean getLoginByPhone() {
        return loginByPhone;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public boolean getVerifyPhone() {
        return verifyPhone;
    }

    public boolean getUseReferral() {
        return useReferral;
    }

    public boolean getShowOptionalField() {
        return showOptionalField;
    }

    public boolean getOpenUpdateDialog() {
        return openUpdateDialog;
    }

    public boolean getLoginByEmail() {
        return loginByEmail;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean getDocumentMandatory() {
        return documentMandatory;
    }

    public boolean getVerifyEmail() {
        return verifyEmail;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAdminContactEmail() {
        return adminContactEmail;
    }

    public boolean getLoginBySocial() {
        return loginBySocial;
    }
}
