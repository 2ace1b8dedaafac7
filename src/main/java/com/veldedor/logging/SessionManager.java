/*
 * Stores the provider app's state as key-value pairs in one SharedPreferences file, reached
 * through a single instance tied to the application context. Each setter writes one key and
 * applies it at once; each getter reads it back with a fixed default when the key is absent: null
 * strings, false flags, true sound switches, "en" for language, an empty device token, job type 1
 * and unique id 0. Several getters read a key whose setter has a different name, and two pairs of
 * getters read the same key.
 */
package com.veldedor.logging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The provider's session, the server's app settings and the device choices (language, sounds),
 * kept in one SharedPreferences file named after the app. clearSession drops only the provider's
 * own data; settings, language and sounds stay.
 */
public class SessionManager {

    /**
     * The name of the shared file; renaming it would make every install start from defaults, since
     * this code would no longer open the old file.
     */
    private static final String PREF_NAME = "VeldedorProvider";

    // Provider's own data
    private static final String PROVIDER_ID = "provider_id";
    private static final String SERVER_TOKEN = "server_token";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String ADDRESS = "address";
    private static final String ZIP_CODE = "zip_code";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String EMAIL = "email";
    private static final String PROFILE_PICTURE = "profile_picture";
    private static final String IS_PROVIDER_ONLINE = "is_provider_online";
    private static final String IS_PROVIDER_ACTIVE_FOR_JOB = "is_provider_active_for_job";
    private static final String IS_DOCUMENT_UPLOADED = "is_document_uploaded";
    private static final String IS_APPROVED = "is_approved";
    private static final String IS_PHONE_NUMBER_VERIFIED = "is_phone_number_verified";
    private static final String IS_EMAIL_VERIFIED = "is_email_verified";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String WALLET_CURRENCY_CODE = "wallet_currency_code";
    private static final String WALLET_AMOUNT = "wallet_amount";
    private static final String CITY_ID = "city_id";
    private static final String SELECTED_VEHICLE_ID = "selected_vehicle_id";
    private static final String IS_VEHICLE_DOCUMENT_UPLOADED = "is_vehicle_document_uploaded";
    private static final String PROVIDER_UNIQUE_ID = "provider_unique_id";
    private static final String SOCIAL_ID = "social_id";
    private static final String MAX_PHONE_NUMBER_LENGTH = "max_phone_number_length";
    private static final String MIN_PHONE_NUMBER_LENGTH = "min_phone_number_length";
    private static final String REQUEST_ID = "request_id";
    private static final String DEG_DEG_ORDER_ID = "deg_deg_order_id";
    private static final String IS_DEG_DEG_ACTIVE = "is_deg_deg_active";
    /**
     * This is the last provider key; any key added to this group must also go into PROVIDER_KEYS,
     * or clearSession will leave it behind after sign-out.
     */
    private static final String JOB_TYPE = "job_type";

    // App settings from the server
    private static final String IS_SHOW_OPTIONAL_FIELD = "is_show_optional_field";
    private static final String IS_VERIFY_EMAIL = "is_verify_email";
    private static final String IS_VERIFY_PHONE = "is_verify_phone";
    private static final String IS_PROFILE_PICTURE_REQUIRED = "is_profile_picture_required";
    private static final String IS_DOCUMENT_MANDATORY = "is_document_mandatory";
    private static final String GOOGLE_KEY = "google_key";
    private static final String IS_LOGIN_BY_EMAIL = "is_login_by_email";
    private static final String IS_LOGIN_BY_PHONE = "is_login_by_phone";
    private static final String IS_LOGIN_BY_SOCIAL = "is_login_by_social";
    private static final String IS_USE_REFERRAL = "is_use_referral";
    private static final String ADMIN_CONTACT_EMAIL = "admin_contact_email";
    private static final String ADMIN_CONTACT_PHONE = "admin_contact_phone";
    private static final String TERMS_AND_CONDITIONS_URL = "terms_and_conditions_url";
    /**
     * Settings keys stay out of PROVIDER_KEYS, so values stored from the server survive sign-out
     * and are read until their setters run again.
     */
    private static final String PRIVACY_POLICY_URL = "privacy_policy_url";

    // Device choices
    private static final String LANGUAGE_CODE = "language_code";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String IS_NEW_ORDER_SOUND_ON = "is_new_order_sound_on";
    private static final String IS_PICK_UP_POINT_SOUND_ON = "is_pick_up_point_sound_on";
    /**
     * Device keys also stay out of PROVIDER_KEYS, so the language, push token and sound switches
     * outlive clearSession.
     */
    private static final String IS_PUSH_NOTIFICATION_SOUND_ON = "is_push_notification_sound_on";

    /**
     * What clearSession removes.
     */
    private static final String[] PROVIDER_KEYS = {PROVIDER_ID, SERVER_TOKEN, FIRST_NAME, LAST_NAME,
            ADDRESS, ZIP_CODE, PHONE_NUMBER, COUNTRY_PHONE_CODE, EMAIL, PROFILE_PICTURE,
            IS_PROVIDER_ONLINE, IS_PROVIDER_ACTIVE_FOR_JOB, IS_DOCUMENT_UPLOADED, IS_APPROVED,
            IS_PHONE_NUMBER_VERIFIED, IS_EMAIL_VERIFIED, REFERRAL_CODE, WALLET_CURRENCY_CODE,
            WALLET_AMOUNT, CITY_ID, SELECTED_VEHICLE_ID, IS_VEHICLE_DOCUMENT_UPLOADED,
            PROVIDER_UNIQUE_ID, SOCIAL_ID, MAX_PHONE_NUMBER_LENGTH, MIN_PHONE_NUMBER_LENGTH,
            REQUEST_ID, DEG_DEG_ORDER_ID, IS_DEG_DEG_ACTIVE, JOB_TYPE};

    /**
     * Shared by every caller; getInstance replaces it only when it is handed a different
     * application context.
     */
    private static SessionManager instance;

    /**
     * Held only so that getInstance can tell whether the cached instance belongs to the current
     * application context.
     */
    private final Context appContext;
    private final SharedPreferences preferences;

    private SessionManager(Context appContext) {
        this.appContext = appContext;
        // Private mode limits the file to this app.
        this.preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; only the application context is kept.
     */
    public static SessionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Activities, services and the application all resolve to the same application context, so
        // they share one instance and one preferences object.
        if (instance == null || instance.appContext != appContext) {
            instance = new SessionManager(appContext);
        }
        return instance;
    }

    /**
     * apply stores the value in memory at once, so the next getter sees it, and writes the file in
     * the background without reporting a failed write; a null value removes the key, so the getter
     * falls back to its default.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Drops the provider's own data, so no server token is left and the app counts as signed
     * out; app settings, language and sounds are kept.
     */
    public void clearSession() {
        // All removals go through one editor, so they take effect together and no getter sees the
        // token gone while the provider id is still present. Removed keys then read back as their
        // getters' defaults; for example, getJobType returns 1 and getUniqueId returns 0.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : PROVIDER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Forgets the phone and email OTP checks made so far.
     */
    public void resetVerification() {
        // Writes false instead of removing the keys; both read the same, because the verification
        // getters default to false.
        preferences.edit().putBoolean(IS_PHONE_NUMBER_VERIFIED, false)
                .putBoolean(IS_EMAIL_VERIFIED, false).apply();
    }

    public void setProviderId(String providerId) {
        putString(PROVIDER_ID, providerId);
    }

    public String getProviderId() {
        // Null before anything is stored and again after clearSession.
        return preferences.getString(PROVIDER_ID, null);
    }

    public void setServerToken(String serverToken) {
        // Passing null removes the key, the same as clearSession does for it.
        putString(SERVER_TOKEN, serverToken);
    }

    /**
     * Empty or null when signed out.
     */
    public String getServerToken() {
        return preferences.getString(SERVER_TOKEN, null);
    }

    public void setFirstName(String firstName) {
        putString(FIRST_NAME, firstName);
    }

    public String getFirstName() {
        return preferences.getString(FIRST_NAME, null);
    }

    public void setLastName(String lastName) {
        putString(LAST_NAME, lastName);
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, null);
    }

    public void setAddress(String address) {
        putString(ADDRESS, address);
    }

    public void setZipCode(String zipCode) {
        putString(ZIP_CODE, zipCode);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString(PHONE_NUMBER, phoneNumber);
    }

    /**
     * Reads the key that setPhoneNumber writes.
     */
    public String getPhone() {
        return preferences.getString(PHONE_NUMBER, null);
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        putString(COUNTRY_PHONE_CODE, countryPhoneCode);
    }

    public String getCountryPhoneCode() {
        return preferences.getString(COUNTRY_PHONE_CODE, null);
    }

    public void setEmail(String email) {
        putString(EMAIL, email);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public void setProfilePicture(String profilePicture) {
        putString(PROFILE_PICTURE, profilePicture);
    }

    public String getProfilePicture() {
        return preferences.getString(PROFILE_PICTURE, null);
    }

    public void setIsProviderOnline(boolean isOnline) {
        putBoolean(IS_PROVIDER_ONLINE, isOnline);
    }

    public boolean isProviderOnline() {
        // False until it is set; clearSession returns it to false, so a signed-out provider reads
        // as offline.
        return preferences.getBoolean(IS_PROVIDER_ONLINE, false);
    }

    public void setIsProviderActiveForJob(boolean isActiveForJob) {
        putBoolean(IS_PROVIDER_ACTIVE_FOR_JOB, isActiveForJob);
    }

    public boolean isActiveForJob() {
        // Reads the key that setIsProviderActiveForJob writes; false when absent.
        return preferences.getBoolean(IS_PROVIDER_ACTIVE_FOR_JOB, false);
    }

    public void setIsDocumentUploaded(boolean isDocumentUploaded) {
        putBoolean(IS_DOCUMENT_UPLOADED, isDocumentUploaded);
    }

    public void setIsApproved(boolean isApproved) {
        putBoolean(IS_APPROVED, isApproved);
    }

    public boolean isApproved() {
        return preferences.getBoolean(IS_APPROVED, false);
    }

    public void setIsPhoneNumberVerified(boolean isVerified) {
        putBoolean(IS_PHONE_NUMBER_VERIFIED, isVerified);
    }

    public boolean isPhoneNumberVerified() {
        return preferences.getBoolean(IS_PHONE_NUMBER_VERIFIED, false);
    }

    public void setIsEmailVerified(boolean isVerified) {
        putBoolean(IS_EMAIL_VERIFIED, isVerified);
    }

    public boolean isEmailVerified() {
        return preferences.getBoolean(IS_EMAIL_VERIFIED, false);
    }

    public void setReferralCode(String referralCode) {
        putString(REFERRAL_CODE, referralCode);
    }

    public String getReferralCode() {
        return preferences.getString(REFERRAL_CODE, null);
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        putString(WALLET_CURRENCY_CODE, walletCurrencyCode);
    }

    public void setWalletAmount(float walletAmount) {
        preferences.edit().putFloat(WALLET_AMOUNT, walletAmount).apply();
    }

    public void setCityId(String cityId) {
        putString(CITY_ID, cityId);
    }

    public String getCityId() {
        return preferences.getString(CITY_ID, null);
    }

    public void setSelectedVehicleId(String vehicleId) {
        putString(SELECTED_VEHICLE_ID, vehicleId);
    }

    public String getSelectedVehicleId() {
        return preferences.getString(SELECTED_VEHICLE_ID, null);
    }

    /**
     * Whether the selected vehicle's documents are all uploaded.
     */
    public void setIsVehicleDocumentUploaded(boolean isUploaded) {
        putBoolean(IS_VEHICLE_DOCUMENT_UPLOADED, isUploaded);
    }

    /**
     * Home can open from the vehicle screen once the vehicle's documents are all uploaded.
     */
    public boolean canOpenHome() {
        // Reads the same key that setIsVehicleDocumentUploaded writes; false until that runs, and
        // false again after clearSession.
        return preferences.getBoolean(IS_VEHICLE_DOCUMENT_UPLOADED, false);
    }

    public void setProviderUniqueId(int uniqueId) {
        preferences.edit().putInt(PROVIDER_UNIQUE_ID, uniqueId).apply();
    }

    public int getUniqueId() {
        // 0 when no id has been stored.
        return preferences.getInt(PROVIDER_UNIQUE_ID, 0);
    }

    public void setSocialId(String socialId) {
        putString(SOCIAL_ID, socialId);
    }

    public String getSocialId() {
        return preferences.getString(SOCIAL_ID, null);
    }

    public void setMaxPhoneNumberLength(int length) {
        preferences.edit().putInt(MAX_PHONE_NUMBER_LENGTH, length).apply();
    }

    public void setMinPhoneNumberLength(int length) {
        preferences.edit().putInt(MIN_PHONE_NUMBER_LENGTH, length).apply();
    }

    /**
     * The order request in hand; null once it is done with.
     */
    public void setRequestId(String requestId) {
        putString(REQUEST_ID, requestId);
    }

    /**
     * Reads the key that setRequestId writes.
     */
    public String getPendingJobId() {
        return preferences.getString(REQUEST_ID, null);
    }

    public void setDegDegOrderId(String orderId) {
        putString(DEG_DEG_ORDER_ID, orderId);
    }

    public String getDegDegOrderId() {
        return preferences.getString(DEG_DEG_ORDER_ID, null);
    }

    /**
     * The same value as getDegDegOrderId.
     */
    public String getActiveJobId() {
        // Null until setDegDegOrderId runs, and null again after clearSession.
        return preferences.getString(DEG_DEG_ORDER_ID, null);
    }

    public void setDegDegActive(boolean isActive) {
        putBoolean(IS_DEG_DEG_ACTIVE, isActive);
    }

    /**
     * 1 for a normal delivery (the default), 2 for a deg-deg order.
     */
    public void setJobType(int jobType) {
        preferences.edit().putInt(JOB_TYPE, jobType).apply();
    }

    public int getJobType() {
        // Because JOB_TYPE is in PROVIDER_KEYS, this returns 1 after clearSession until setJobType
        // runs again.
        return preferences.getInt(JOB_TYPE, 1);
    }

    public void setIsShowOptionalField(boolean isShow) {
        putBoolean(IS_SHOW_OPTIONAL_FIELD, isShow);
    }

    /**
     * The address fields are the optional ones on the register form.
     */
    public boolean isAddressEnabled() {
        // Reads the key that setIsShowOptionalField writes; false until the server's settings are
        // stored.
        return preferences.getBoolean(IS_SHOW_OPTIONAL_FIELD, false);
    }

    public void setIsVerifyEmail(boolean isVerify) {
        putBoolean(IS_VERIFY_EMAIL, isVerify);
    }

    public boolean isVerifyEmail() {
        return preferences.getBoolean(IS_VERIFY_EMAIL, false);
    }

    public void setIsVerifyPhone(boolean isVerify) {
        putBoolean(IS_VERIFY_PHONE, isVerify);
    }

    public boolean isVerifyPhone() {
        return preferences.getBoolean(IS_VERIFY_PHONE, false);
    }

    public void setIsProfilePictureRequired(boolean isRequired) {
        putBoolean(IS_PROFILE_PICTURE_REQUIRED, isRequired);
    }

    public boolean isProfilePictureRequired() {
        return preferences.getBoolean(IS_PROFILE_PICTURE_REQUIRED, false);
    }

    public void setIsDocumentMandatory(boolean isMandatory) {
        putBoolean(IS_DOCUMENT_MANDATORY, isMandatory);
    }

    public void setGoogleKey(String googleKey) {
        putString(GOOGLE_KEY, googleKey);
    }

    public void setIsLoginByEmail(boolean isLoginByEmail) {
        putBoolean(IS_LOGIN_BY_EMAIL, isLoginByEmail);
    }

    public boolean isLoginByEmail() {
        return preferences.getBoolean(IS_LOGIN_BY_EMAIL, false);
    }

    public void setIsLoginByPhone(boolean isLoginByPhone) {
        putBoolean(IS_LOGIN_BY_PHONE, isLoginByPhone);
    }

    public boolean isLoginByPhone() {
        return preferences.getBoolean(IS_LOGIN_BY_PHONE, false);
    }

    public void setIsLoginBySocial(boolean isLoginBySocial) {
        putBoolean(IS_LOGIN_BY_SOCIAL, isLoginBySocial);
    }

    /**
     * Reads the key that setIsLoginBySocial writes.
     */
    public boolean isSocialLoginEnabled() {
        return preferences.getBoolean(IS_LOGIN_BY_SOCIAL, false);
    }

    public void setIsUseReferral(boolean isUseReferral) {
        putBoolean(IS_USE_REFERRAL, isUseReferral);
    }

    /**
     * Reads the key that setIsUseReferral writes.
     */
    public boolean isReferralEnabled() {
        return preferences.getBoolean(IS_USE_REFERRAL, false);
    }

    public void setAdminContactEmail(String email) {
        putString(ADMIN_CONTACT_EMAIL, email);
    }

    /**
     * Reads the key that setAdminContactEmail writes; null until it is stored.
     */
    public String getAdminEmail() {
        return preferences.getString(ADMIN_CONTACT_EMAIL, null);
    }

    public void setAdminContactPhone(String phone) {
        putString(ADMIN_CONTACT_PHONE, phone);
    }

    /**
     * Reads the key that setAdminContactPhone writes.
     */
    public String getAdminContactNumber() {
        return preferences.getString(ADMIN_CONTACT_PHONE, null);
    }

    public void setTermsAndConditionUrl(String url) {
        putString(TERMS_AND_CONDITIONS_URL, url);
    }

    public String getTermsAndConditionsUrl() {
        return preferences.getString(TERMS_AND_CONDITIONS_URL, null);
    }

    public void setPrivacyPolicyUrl(String url) {
        putString(PRIVACY_POLICY_URL, url);
    }

    public String getPrivacyPolicyUrl() {
        return preferences.getString(PRIVACY_POLICY_URL, null);
    }

    public void setLanguageCode(String languageCode) {
        putString(LANGUAGE_CODE, languageCode);
    }

    /**
     * "en" until a language is chosen.
     */
    public String getLanguageCode() {
        // Kept by clearSession, so the chosen language survives sign-out.
        return preferences.getString(LANGUAGE_CODE, "en");
    }

    /**
     * The push token sent with login and registration; empty when there is none.
     */
    public String getDeviceToken() {
        // Not in PROVIDER_KEYS, so the token stays after sign-out and is still there for the next
        // login.
        return preferences.getString(DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String deviceToken) {
        putString(DEVICE_TOKEN, deviceToken);
    }

    public void setNewOrderSoundOn(boolean isOn) {
        putBoolean(IS_NEW_ORDER_SOUND_ON, isOn);
    }

    public boolean isNewOrderSoundOn() {
        // The sound switches default to on: each reads true until switched off, and clearSession
        // leaves them alone.
        return preferences.getBoolean(IS_NEW_ORDER_SOUND_ON, true);
    }

    /**
     * The new order sound switch: the beep that runs with a new order's accept countdown.
     */
    public boolean isCountdownEnabled() {
        // Reads IS_NEW_ORDER_SOUND_ON just like isNewOrderSoundOn, so turning that sound off also
        // makes this return false.
        return preferences.getBoolean(IS_NEW_ORDER_SOUND_ON, true);
    }

    public void setPickUpPointSoundOn(boolean isOn) {
        putBoolean(IS_PICK_UP_POINT_SOUND_ON, isOn);
    }

    public boolean isPickUpPointSoundOn() {
        return preferences.getBoolean(IS_PICK_UP_POINT_SOUND_ON, true);
    }

    public void setPushNotificationSoundOn(boolean isOn) {
        putBoolean(IS_PUSH_NOTIFICATION_SOUND_ON, isOn);
    }

    public boolean isPushNotificationSoundOn() {
        return preferences.getBoolean(IS_PUSH_NOTIFICATION_SOUND_ON, true);
    }
}
