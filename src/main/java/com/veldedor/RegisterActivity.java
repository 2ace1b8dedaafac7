/*
 * Signs up a new account in two stages: the phone number is checked with a server-issued one-time
 * code, and then a registration form is sent as a multipart request. On create, the country list
 * is loaded and a country is picked from the device's last known location by reverse geocoding, or
 * else the first country in the list is used. Each country pick loads that country's cities and
 * sets the phone code, the phone length limits and whether the referral row is shown. Once the
 * phone is verified, the number is looked up on a secondary API. That lookup either offers to
 * register with the returned profile or reveals the manual form. Both registration paths send the
 * cropped and compressed photo path held in imagePath, and the verification flags kept in the
 * session are cleared on create and after a rejected registration.
 */
package com.veldedor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldedor.component.CityPickerDialog;
import com.veldedor.component.ConfirmationCodeDialog;
import com.veldedor.component.CountryPickerDialog;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.ImageSourceDialog;
import com.veldedor.component.OtpView;
import com.veldedor.fragment.RegisterFragment;
import com.veldedor.interfaces.OtpCompletionListener;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ImageCompressTask;
import com.veldedor.logging.ImageFileHelper;
import com.veldedor.logging.LocationHelper;
import com.veldedor.logging.Logger;
import com.veldedor.model.City;
import com.veldedor.model.Country;
import com.veldedor.response.CityListResponse;
import com.veldedor.response.CountryListResponse;
import com.veldedor.response.OtpResponse;
import com.veldedor.response.ProfileResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.VehicleResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.SecondaryApiClient;
import com.faras.deliveryman.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as its own editor-action listener for the Done key, as the completion listener of the
 * one-time-code view, and as the location listener passed to LocationHelper. Clicks from the bound
 * views are routed to onClick.
 */
public class RegisterActivity extends BaseActivity implements
        TextView.OnEditorActionListener, OtpCompletionListener, LocationHelper.LocationListener {

    private CustomFontEditTextView firstNameField, lastNameField, emailField, passwordField;
    private CustomFontEditTextView addressField, mobileField, countryField, cityField, countryCodeField, zipCodeField;
    private ImageView profileImageView,referralSuccessIcon;
    private CustomFontButton registerButton;
    private CountryPickerDialog countryPickerDialog;
    private CityPickerDialog cityPickerDialog;
    /**
     * Server ids of the chosen city and country. countryId is set only by selectCountry, and it is
     * sent with the referral check, the city request and both registration requests.
     */
    private String cityId, countryId;
    private ImageFileHelper photoFileHelper;
    /**
     * Latest image URI: the camera output target, the gallery pick, and then the crop result.
     * validateInput treats a null value as no profile photo.
     */
    private Uri imageUri;
    /**
     * File path uploaded as the image_url part. It is set to the crop output, replaced by the
     * compressed file once compression finishes, or replaced by the downloaded profile picture in
     * the lookup dialog.
     */
    private String imagePath;
    private CustomFontEditTextView passwordRetypeField, referralCodeField;
    private CustomFontTextView referralApplyButton;
    /**
     * Holds the referral code only after the server has accepted it. It stays empty otherwise and
     * is reset whenever a different country is picked.
     */
    private String referralCode = "";
    private FrameLayout profileImageSelectLayout;
    private LinearLayout referralLayout, registrationLayout, otpLayout, mobileRegisterLayout, socialLayout;
    public LocationHelper locationHelper;
    private ImageView facebookButton, googleButton, twitterButton;
    private TextInputLayout passwordLayout, addressLayout, zipCodeLayout, passwordRetypeLayout;
    private OtpView otpView;
    private FloatingActionButton continueButton;
    private CustomFontTextView countryCodeView;
    private CustomFontEditTextView mobileNumberField;
    private CheckBox termsCheckBox;
    private CustomFontTextView policyTextView;

    /**
     * Allowed length range of the registration mobile number, copied from the selected country.
     * Both bounds are inclusive in validateInput.
     */
    private int mobileMaxLength, mobileMinLength;
    /**
     * smsOtp is the code the server returned for the phone and is compared with what the user
     * types. socialId stays empty unless set elsewhere, which makes submitRegistration send a
     * manual login.
     */
    private String smsOtp, socialId = "";
    /**
     * Both lists come from the server. cities stays null until the first city response is parsed,
     * which onClick uses to ask for a country first.
     */
    private ArrayList<Country> countries;
    private ArrayList<City> cities;
    /**
     * The bottom-sheet code dialog that is currently open, kept so that a matching code or the
     * close button can dismiss it.
     */
    Dialog otpDialog = null;


    /**
     * Toggles the soft keyboard through the input method service, forcing it shown when it is
     * hidden.
     */
    private void toggleKeyboardShow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Toggles the soft keyboard with the hide-implicit-only flag, used after the city list
     * arrives.
     */
    private void toggleKeyboardHide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Checks the first-stage phone field: after trimming, it must have exactly 9 characters and
     * start with one of four fixed two-digit prefixes. For example, a 9-character entry starting
     * with 61 passes, the same length starting with 71 fails, and an 8-character entry fails on
     * length. Any failure sets an error on the field, and the result is true only when no message
     * was set.
     */
    private boolean validatePhoneNumber() {
        String message = null;
        if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_your_phone_number);
            mobileNumberField.setError(message);
            mobileNumberField.requestFocus();
        } else if (mobileNumberField.getText().toString().trim().length() <= 9
                && mobileNumberField.getText().toString().trim().length() >= 9) {

            // Reached only for 9-character input. A prefix failure sets the error but, unlike the
            // other two branches, does not move focus.
            if (!mobileNumberField.getText().toString().trim().startsWith("61")
                    && !mobileNumberField.getText().toString().trim().startsWith("68")
                    && !mobileNumberField.getText().toString().trim().startsWith("63")
                    && !mobileNumberField.getText().toString().trim().startsWith("90")) {
                message = getString(R.string.msg_please_enter_valid_mobile_number);
                mobileNumberField.setError(message);
            }
        } else {
            message = getString(R.string.msg_please_enter_valid_mobile_number);
            mobileNumberField.setError(message);
            mobileNumberField.requestFocus();
        }
        return TextUtils.isEmpty(message);
    }

    /**
     * Fetches the country list and then seeds the country choice from the device location. A
     * progress dialog is shown first. A network failure is logged and reported, and it leaves
     * countries as the empty list created in onCreate.
     */
    private void loadCountries() {
        DialogUtils.showProgress(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class).getCountries().enqueue(new Callback<CountryListResponse>() {
            @Override
            public void onResponse(Call<CountryListResponse> call, Response<CountryListResponse> response) {
                countries = apiClient.parseCountryList(response);
                // null after an HTTP error, which checkResponse has already shown.
                if (countries == null) return;
                // Needs locationHelper, which onCreate creates before this call. A null last
                // location falls back to the first country in the list.
                locationHelper.getLastLocation(RegisterActivity.this,
                        new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    // Reverse geocoding blocks, so it runs on the AsyncTask's
                                    // background thread, and its result is applied on the main
                                    // thread.
                                    new GeocodeTask(location.getLatitude(), location.getLongitude())
                                            .execute();
                                } else {
                                    selectCountry(0);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Call<CountryListResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT", t);
                DialogUtils.showNetworkFailure(RegisterActivity.this);
            }
        });
    }

    /**
     * Sends the form only when every check in validateInput passes. validateInput stops at the
     * first failing field.
     */
    private void attemptRegister() {
        if (validateInput()) {
            submitRegistration();
        }
    }

    /**
     * Starts the camera and has it write to a new file from ImageFileHelper. From Android N on,
     * the file is shared through a FileProvider whose authority is the package name, with read and
     * write grants, and older versions pass a plain file URI. Request code 2 brings the result
     * back to onActivityResult, which crops imageUri.
     */
    private void captureProfilePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = photoFileHelper.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName(), imageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens any image picker for a single image. Request code 1 returns the chosen URI to
     * onImagePicked.
     */
    private void pickProfileImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Crops the camera output that captureProfilePhoto stored in imageUri.
     */
    private void startImageCrop() {
        cropImage(imageUri);
    }

    /**
     * Builds the multipart text fields from the form and session and posts them to the register
     * endpoint. The verification flags sent are those the session holds from the code steps. A
     * success accepted by handleProviderDetail shows the server message and opens the home screen.
     * A response that checkResponse rejects clears the session verification, so the phone must be
     * verified again before the next attempt.
     */
    private void submitRegistration() {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("first_name", ApiClient.createTextBody(firstNameField.getText().toString()));
        map.put("last_name", ApiClient.createTextBody(lastNameField.getText().toString()));
        map.put("email", ApiClient.createTextBody(emailField.getText().toString()));
        map.put("address", ApiClient.createTextBody(addressField.getText().toString()));
        map.put("phone", ApiClient.createTextBody(mobileField.getText().toString()));
        map.put("city_id", ApiClient.createTextBody(cityId));
        map.put("country_id", ApiClient.createTextBody(countryId));
        map.put("device_token", ApiClient.createTextBody(session.getDeviceToken()));
        map.put("zipcode", ApiClient.createTextBody(zipCodeField.getText().toString()));
        map.put("country_phone_code", ApiClient.createTextBody(countryCodeField.getText().toString()));
        map.put("app_version", ApiClient.createTextBody(getAppVersion()));
        map.put("is_phone_number_verified", ApiClient.createTextBody(session.isPhoneNumberVerified()));
        map.put("is_email_verified", ApiClient.createTextBody(session.isEmailVerified()));
        map.put("device_type", ApiClient.createTextBody("android"));
        map.put("referral_code", ApiClient.createTextBody(referralCode));
        map.put("social_id", ApiClient.createTextBody(socialId));
        String loginBy;
        // An empty socialId means a manual sign-up, which sends the typed password. Otherwise an
        // empty password is sent with login_by set to social.
        if (TextUtils.isEmpty(socialId)) {
            map.put("password", ApiClient.createTextBody(passwordField.getText().toString()));
            loginBy = "manual";
        } else {
            map.put("password", ApiClient.createTextBody(""));
            loginBy = "social";
        }
        map.put("login_by", ApiClient.createTextBody(loginBy));
        // Logs the request map serialized with Gson.
        Logger.log("RegisterData", new Gson().toJson(map));
        DialogUtils.showProgress(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .register(TextUtils.isEmpty(imagePath) ? null : ApiClient.createImagePart(this, imagePath, "image_url"), map)
                .enqueue(new Callback<VehicleResponse>() {
                    @Override
                    public void onResponse(Call<VehicleResponse> call, Response<VehicleResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            if (apiClient.handleProviderDetail(response)) {
                                DialogUtils.showMessageCode(response.body().getMessage(), RegisterActivity.this);
                                openHome();
                            }
                        } else {
                            session.resetVerification();
                        }
                    }

                    @Override
                    public void onFailure(Call<VehicleResponse> call, Throwable t) {
                        Logger.logError("REGISTER_FRAGMENT", t);
                        Logger.log("Register", t.getMessage());
                        DialogUtils.showNetworkFailure(RegisterActivity.this);
                    }
                });
    }

    /**
     * Asks the server whether the typed referral code is valid for the selected country. The
     * caller has already checked that the code is non-empty and that countryId is set. An accepted
     * code locks the field, swaps the apply button for the success icon and stores the code for
     * registration. A rejected code shows the server message and clears the field, so referralCode
     * keeps its previous value.
     */
    private void checkReferralCode() {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("referral_code", referralCodeField.getText().toString().trim());
            jsonObject.put("country_id", countryId);
            // The request also carries a numeric type of 8, the same value the phone-code request
            // sends as a string.
            jsonObject.put("type", 8);
        } catch (JSONException e) {
            Logger.logError("REGISTER_FRAGMENT", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getCheckReferral(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<ProviderStatusResponse>() {
                    @Override
                    public void onResponse(Call<ProviderStatusResponse> call,
                                           Response<ProviderStatusResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            // The progress dialog is dismissed here only after checkResponse
                            // accepts the response.
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                referralApplyButton.setVisibility(View.GONE);
                                referralSuccessIcon.setVisibility(View.VISIBLE);
                                referralCodeField.setEnabled(false);
                                referralCode = referralCodeField.getText().toString();
                            } else {
                                DialogUtils.showMessageCode(response.body().getMessage(), RegisterActivity.this);
                                referralCodeField.getText().clear();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderStatusResponse> call,
                                          Throwable t) {
                        Logger.logError("REGISTER_FRAGMENT", t);
                        DialogUtils.showNetworkFailure(RegisterActivity.this);
                    }
                });
    }

    /**
     * Opens the city list unless one is already showing, so repeated taps do not stack dialogs. A
     * new dialog is built on each open from the current cities list.
     */
    private void showCityPicker() {
        if (cityPickerDialog != null && cityPickerDialog.isShowing()) {
            return;
        }
        cityPickerDialog = new CityPickerDialog(this, cities) {
            @Override
            public void onCancelSelected() {
                dismiss();
            }

            @Override
            public void onCitySelected(int position) {
                // The position indexes the same cities list that was handed to the dialog. Focus
                // then moves on to the mobile field, which is the next form entry.
                cityId = cities.get(position).getId();
                cityField.setText(cities.get(position).getNickName());
                DialogUtils.hideKeyboard(RegisterActivity.this);
                cityField.setError(null);
                mobileField.requestFocus();
                dismiss();
            }
        };
        cityPickerDialog.show();
    }

    /**
     * Opens the country list unless one is already showing. A pick goes through selectCountry,
     * which ignores a pick of the country that is already selected.
     */
    private void showCountryPicker() {
        if (countryPickerDialog != null && countryPickerDialog.isShowing()) {
            return;
        }
        countryPickerDialog = new CountryPickerDialog(this, countries) {
            @Override
            public void onCancelSelected() {
                DialogUtils.hideKeyboard(RegisterActivity.this);
                dismiss();
            }

            @Override
            public void onCountrySelected(int position) {
                selectCountry(position);
                DialogUtils.hideKeyboard(RegisterActivity.this);
                dismiss();
            }
        };
        countryPickerDialog.show();
    }

    /**
     * Sends the verified phone number to the secondary API client to find an existing profile. On
     * success the profile is offered in a dialog. If the server reports no success, the full
     * registration layout is revealed instead. Network failure is logged and reported.
     */
    private void fetchDhaweeyeProviderInfo() {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", mobileNumberField.getText().toString());

        } catch (JSONException e) {
            Logger.logError("REGISTER_FRAGMENT", e);
        }
        SecondaryApiClient.getRetrofit().create(ApiInterface.class).getDhaweeyeProviderInfo(SecondaryApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call,
                                           Response<ProfileResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                showDhaweeyeDialog(response.body());
                            } else {
                                registrationLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call,
                                          Throwable t) {
                        Logger.logError("REGISTER_FRAGMENT", t);
                        DialogUtils.showNetworkFailure(RegisterActivity.this);
                    }
                });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a fixed file in the app's internal files
     * directory, overwriting the previous one. Any error is logged and the same File is still
     * returned, so callers get a path even when writing failed.
     */
    private File saveBitmapToCache(Bitmap bitmap) {
        File file = new File(this.getFilesDir(), "name.jpg");

        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception ex) {
            Logger.logError(getClass().getSimpleName(), ex);
        }
        return file;
    }

    /**
     * Handles the crop screen's result. On success, imagePath first points at the cropped file and
     * is then swapped for the compressed file when ImageCompressTask calls back. The preview loads
     * the cropped URI. A crop error shows the library's error message as a toast.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            imageUri = result.getUri();
            imagePath = imageUri.getPath();
            new ImageCompressTask(this).setImageCompressionListener(new ImageCompressTask.ImagePathCallback() {
                @Override
                public void onImageCompressed(String newImagePath) {
                    imagePath = newImagePath;
                    Glide.with(RegisterActivity.this)
                            .load(imageUri)
                            .centerCrop()
                            .into(profileImageView);
                }
            }).execute(imagePath);

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            DialogUtils.showToast(result.getError().getMessage(), this);
        }

    }

    /**
     * Location updates and connection events are not used. The country is seeded once from
     * getLastLocation in loadCountries.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Launches the crop screen with guidelines on. Its result arrives in onActivityResult under
     * CropImage's own request code.
     */
    public void cropImage(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    /**
     * Runs a second after the code view is full. A code equal to smsOtp copies the first-stage
     * number into the form's mobile field, locks that field, marks the phone verified in the
     * session and, while the dialog is open, closes it and starts the profile lookup. A wrong code
     * clears the view and shows a toast.
     */
    @Override
    public void onOtpCompleted(final String otp) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboardShow();
                if (TextUtils.equals(smsOtp, otp)) {
                    mobileField.setText(mobileNumberField.getText().toString());
                    mobileField.setEnabled(false);
                    session.setIsPhoneNumberVerified(true);
                    if (otpDialog != null) {
                        otpDialog.dismiss();
                        fetchDhaweeyeProviderInfo();
                    }
                } else {
                    otpView.getText().clear();
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.msg_sms_otp_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);
    }

    /**
     * Checks the form top to bottom and keeps only the first failure. The three password checks
     * apply only while the password field is visible: non-empty, at least 8 trimmed characters
     * that also pass isValidPassword, and a matching retype. The mobile length must fall within
     * the selected country's range. For example, with a min of 9 and a max of 10, an 8-digit
     * number fails, and the message joins both bounds with the or and digits strings.
     */
    @Override
    protected boolean validateInput() {
        String message = null;
        CustomFontEditTextView errorView = null;
        //Checking for First Name
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_valid_name);
            firstNameField.setError(message);
            errorView = firstNameField;
            //Checking for Last Name
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_valid_name);
            lastNameField.setError(message);
            errorView = lastNameField;
        } else if (passwordField.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_password);
            passwordField.setError(message);
            errorView = passwordField;

            //checking for Password length
        } else if (passwordField.getVisibility() == View.VISIBLE
                && (passwordField.getText().toString().trim().length() < 8
                || !isValidPassword(passwordField.getText().toString()))) {
            message = getString(R.string.msg_password_length);
            passwordField.setError(message);
            errorView = passwordField;

            //Checking for Password
        } else if (passwordField.getVisibility() == View.VISIBLE
                && !TextUtils.equals(passwordRetypeField.getText().toString().trim(),
                passwordField.getText().toString().trim())) {
            message = getString(R.string.msg_enter_password_not_match);
            passwordRetypeField.setError(message);
            errorView = passwordRetypeField;

            //Checking for Country Name
        } else if (TextUtils.isEmpty(countryField.getText().toString().trim())) {
            message = getString(R.string.msg_please_select_country);
            countryField.setError(message);
            errorView = countryField;
            //Checking for City
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            message = getString(R.string.msg_please_select_city);
            cityField.setError(message);
            errorView = cityField;
            //Checking for Mobile Number
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_valid_mobile_number);
            mobileField.setError(message);
            errorView = mobileField;
        } else if (mobileField.getText().toString().trim().length() > mobileMaxLength
                || mobileField.getText().toString().trim().length() < mobileMinLength) {
            message = getString(R.string.msg_please_enter_valid_mobile_number)
                    + " "
                    + mobileMinLength
                    + getString(R.string.text_or)
                    + mobileMaxLength
                    + " "
                    + getString(R.string.text_digits);
            mobileField.setError(message);
            errorView = mobileField;

        } else if (session.isProfilePictureRequired()
                && imageUri == null) {
            message = getResources().getString(R.string.msg_plz_upload_profile_pic);
            DialogUtils.showToast(message, this);
            errorView = null;
        } else if (!termsCheckBox.isChecked()) {
            message = getResources().getString(R.string.msg_plz_accept_tc);
            DialogUtils.showToast(message, this);
            errorView = null;
        }

        // Only the field that failed is focused. The result is true when no check produced a
        // message.
        if (errorView != null) {
            errorView.requestFocus();
        }
        return TextUtils.isEmpty(message);
    }

    /**
     * Binds every view from the layout and turns the terms line into HTML with two links built
     * from the session's terms and privacy URLs.
     */
    @Override
    protected void bindViews() {
        profileImageView = findViewById(R.id.ivRegisterProfileImage);
        profileImageSelectLayout = findViewById(R.id.ivRegisterProfileImageSelect);
        firstNameField = findViewById(R.id.etRegisterFirstName);
        lastNameField = findViewById(R.id.etRegisterLastName);
        emailField = findViewById(R.id.etRegisterEmail);
        passwordField = findViewById(R.id.etRegisterPassword);
        addressField = findViewById(R.id.etRegisterAddress);
        mobileField = findViewById(R.id.etRegisterMobileNumber);
        countryField = findViewById(R.id.etSelectCountry);
        cityField = findViewById(R.id.etSelectCity);
        registerButton = findViewById(R.id.btnRegister);
        countryCodeField = findViewById(R.id.etRegisterCountryCode);
        zipCodeField = findViewById(R.id.etRegisterZipCode);
        zipCodeLayout = findViewById(R.id.tilRegisterZipCode);
        addressLayout = findViewById(R.id.tilRegisterAddress);
        passwordRetypeField = findViewById(R.id.etRegisterPasswordRetype);
        referralCodeField = findViewById(R.id.etReferralCode);
        referralApplyButton = findViewById(R.id.tvReferralApply);
        referralSuccessIcon= findViewById(R.id.ivSuccess);
        referralLayout = findViewById(R.id.llReferral);
        registrationLayout = findViewById(R.id.llRegistrationLayout);
        facebookButton = findViewById(R.id.btnFb);
        googleButton = findViewById(R.id.btnGoogle);
        passwordLayout = findViewById(R.id.tilPassword);
        passwordRetypeLayout = findViewById(R.id.tilRetypePassword);
        socialLayout = findViewById(R.id.llSocialButton);
        otpLayout = findViewById(R.id.llOtp);
        mobileRegisterLayout = findViewById(R.id.llRegisterWithMobile);
        twitterButton = findViewById(R.id.btnTwitter);
        termsCheckBox = findViewById(R.id.cbTcPolicy);
        policyTextView = findViewById(R.id.tvPolicy);
        countryCodeView = findViewById(R.id.tvRegisterCountryCode);
        mobileNumberField = findViewById(R.id.etMobileNumber);
        continueButton = findViewById(R.id.fabContinue);

        String tAndC = getResources().getString(R.string.text_link_sign_up_privacy)
                + " <a href=\""
                + (session.getTermsAndConditionsUrl())
                + "\">"
                + getResources().getString(R.string.text_t_and_c)
                + "</a> "
                + getResources().getString(R.string.text_and)
                + " <a href=\"" + (session.getPrivacyPolicyUrl())
                + "\">"
                + getResources().getString(R.string.text_policy)
                + "</a>";
        policyTextView.setText(DialogUtils.fromHtml(tAndC));
        // LinkMovementMethod is what makes the anchor tags in the policy text tappable.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Must run after bindViews, because it sets visibility and listeners on the bound views. The
     * address and social rows follow session switches. The zip and first-stage mobile fields send
     * their Done key to onEditorAction.
     */
    @Override
    protected void setupListeners() {
        setAddressLayoutVisible(session.isAddressEnabled());
        setSocialLayoutVisible(session.isSocialLoginEnabled());
        photoFileHelper = new ImageFileHelper(this);
        referralApplyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        countryField.setOnClickListener(this);
        cityField.setOnClickListener(this);
        profileImageSelectLayout.setOnClickListener(this);
        zipCodeField.setOnEditorActionListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        mobileNumberField.setOnEditorActionListener(this);
    }

    /**
     * Only successful results are handled. Code 1 is a gallery pick that goes to cropping, code 2
     * is a camera capture that crops imageUri, and the crop library's code delivers the cropped
     * image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("REGISTER_FRAGMENT", "" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // gallery
                case 1:
                    onImagePicked(data);
                    break;
                // camera
                case 2:
                    startImageCrop();
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    handleCropResult(resultCode, data);
                    break;
            }
        }
    }

    /**
     * Adds the slide-out transition after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Dispatches clicks by view id. The city, referral and continue cases may set a message that
     * is shown as one toast at the end.
     */
    @Override
    public void onClick(View v) {
        String message = null;
        switch (v.getId()) {
            case R.id.etSelectCountry:
                // Before the country list arrives, a tap on the country field does nothing.
                if (countries != null) {
                    showCountryPicker();
                }
                break;
            case R.id.etSelectCity:
                if (cities != null) {
                    showCityPicker();
                } else {
                    message = getResources().getString(R.string.msg_select_your_country_first);
                }
                break;
            case R.id.tvReferralApply:
                if (TextUtils.isEmpty(referralCodeField.getText().toString().trim())) {
                    message = getResources().getString(R.string.msg_plz_enter_valid_referral);
                } else if (!TextUtils.isEmpty(countryId)) {
                    // Returns at once, because checkReferralCode reports its own outcome and no
                    // toast is needed.
                    checkReferralCode();
                    return;
                } else {
                    message = getResources().getString(R.string.msg_select_your_country_first);
                }
                break;


            case R.id.btnRegister:
                attemptRegister();
                break;
            case R.id.ivRegisterProfileImageSelect:
                requestImagePermissions();
                break;
            // After the phone number passes validation, asks the server to send codes for it. The
            // type value 8 is sent as a string together with the number and the phone code shown
            // beside it.
            case R.id.fabContinue:
                if (validatePhoneNumber()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", String.valueOf(8));
                        jsonObject.put("phone", mobileNumberField.getText().toString());
                        jsonObject.put("country_phone_code", countryCodeView.getText().toString());
                        Logger.log("toJson(jsonObject)", new Gson().toJson(jsonObject));
                        verifyOtp(jsonObject);
                    } catch (JSONException e) {
                        Logger.logError("REGISTER_FRAGMENT", e);
                    }
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(message)) {
            DialogUtils.showToast(message, this);
        }
    }

    /**
     * The order matters. Verification flags are cleared before anything can set them,
     * locationHelper must exist before loadCountries uses it, views are bound before listeners are
     * set, and the country request starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        session.resetVerification();
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
        setTitleText(getResources().getString(R.string.text_register));
        bindViews();
        setupListeners();
        countries = new ArrayList<>();
        countries = new ArrayList<>();
        loadCountries();
    }

    /**
     * Handles only the Done action. Done on the zip field or the form's mobile field submits the
     * form, and Done on the first-stage number field does the same as the continue button. It
     * returns true when the key was consumed and false otherwise.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {

        switch (v.getId()) {
            case R.id.etRegisterZipCode:
            // The form's mobile field has this listener only when the address row is hidden; see
            // setAddressLayoutVisible.
            case R.id.etRegisterMobileNumber:
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        attemptRegister();
                        return true;
                    default:
                        return false;
                }
            case R.id.etMobileNumber:
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        toggleKeyboardShow();
                        if (validatePhoneNumber()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("type", String.valueOf(8));
                                jsonObject.put("phone", mobileNumberField.getText().toString());
                                jsonObject.put("country_phone_code", countryCodeView.getText().toString());
                                verifyOtp(jsonObject);
                            } catch (JSONException e) {
                                Logger.logError("REGISTER_FRAGMENT", e);
                            }
                        }
                        return true;
                    default:
                        return false;
                }
        }
        return false;
    }

    /**
     * The location client is connected for as long as the screen is visible and disconnected in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationHelper.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.disconnect();
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    /**
     * Opens the photo source dialog only when both camera and storage read permission are granted.
     * Otherwise, on Android M and later, it asks for both with request code 3, and on older
     * versions it does nothing.
     */
    public void requestImagePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
        ) {

            showPhotoSourceDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
            }
        }
    }

    /**
     * Lets the user pick camera or gallery, then closes itself after starting the chosen intent.
     */
    public void showPhotoSourceDialog() {
        final ImageSourceDialog imageSourceDialog = new ImageSourceDialog(this,
                getResources().getString(R.string.text_set_profile_photos)) {

            @Override
            public void onCameraSelected() {
                captureProfilePhoto();
                dismiss();
            }

            @Override
            public void onGallerySelected() {
                pickProfileImage();
                dismiss();
            }
        };
        imageSourceDialog.show();
    }

    /**
     * Reverse geocodes one coordinate pair off the main thread and selects the matching country.
     * An IOException publishes a progress update, so the first country is selected on the main
     * thread. When no address is found, null is returned without that update.
     */
    private class GeocodeTask extends AsyncTask<String, Void, Address> {
        double latitude;
        double longitude;

        public GeocodeTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected Address doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(RegisterActivity.this, new Locale("en_US"));
            try {
                // Call the synchronous getFromLocation() method by passing in the lat/long values.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // Only the first and best-ranked address is used, since at most one was requested.
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                Logger.logError(RegisterFragment.class.getName(), ioException);
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            showAddress(address);
        }

        @Override
        protected void onProgressUpdate(Void... args) {
            super.onProgressUpdate(args);
            selectCountry(0);
        }

        /**
         * Selects the country by the geocoded name. The city name falls back from locality to
         * sub-admin area to admin area, and it is only logged, not applied to the city field.
         */
        protected void showAddress(Address address) {
            if (address != null) {
                String countryName = address.getCountryName();
                selectCountryByName(countryName);
                String cityName = (address.getLocality() != null) ? address.getLocality()
                        : (address.getSubAdminArea() != null) ? address.getSubAdminArea() : address.getAdminArea();
                Logger.log(RegisterFragment.class.getName(), "countryName= " + countryName);
                Logger.log(RegisterFragment.class.getName(), "cityName= " + cityName);
            }
        }
    }

    /**
     * Selects the first country whose name, compared in upper case, starts with the geocoded name.
     * For example, a geocoded name of United States would match a stored United States of America.
     * A null name or no match selects index 0.
     */
    private void selectCountryByName(String countryName) {
        for (int i = 0, l = countries.size(); i < l; i++) {
            if (countryName != null && countries.get(i).getCountryName().toUpperCase().startsWith(countryName.toUpperCase())) {
                selectCountry(i);
                return;
            }
        }
        selectCountry(0);
    }

    /**
     * Shows the code entry sheet full width at the bottom. It cannot be dismissed by back or an
     * outside tap, only by the close row, which also shows the number entry layout again. The
     * sheet's OtpView replaces the field and reports completion to this activity, and the phone
     * number is shown in bold in the info line.
     */
    private void showOtpDialog(String otpValue, String phoneValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        final Dialog dialog = new Dialog(RegisterActivity.this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_layout);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        LinearLayout close = dialog.findViewById(R.id.llCloseDialog);
        CustomFontTextView otpInfo = dialog.findViewById(R.id.tvOtpInfo);
        otpView = dialog.findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(this);
        otpInfo.setText(Html.fromHtml(getResources().getString(R.string.text_otp_info) + " <b>" + phoneValue + "</b> "));
        otpDialog = dialog;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
                mobileRegisterLayout.setVisibility(View.VISIBLE);
            }
        });
        // The width, height and gravity set above take effect only once the changed attributes are
        // applied to the window here, after show.
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Shows a two-field code dialog. getPendingStatus decides which codes are compared: the first
     * field holds the email code and the second holds the SMS code, except in status 2. Each match
     * sets the matching session flag and submits the form, and a mismatch puts an error on the
     * field that was checked.
     */
    private void showVerifyDialog(final String otpEmail, final String otpSms, String emailString, String smsString, boolean visible) {
        ConfirmationCodeDialog dialog = new ConfirmationCodeDialog(RegisterActivity.this,
                getResources().getString(R.string.text_verify_detail),
                getResources().getString(R.string.msg_verify_detail),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok), emailString, smsString, visible,
                InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER) {

            @Override
            public void onClickCancelButton() {
                dismiss();
            }

            @Override
            public void onClickOkButton(CustomFontEditTextView otpView, CustomFontEditTextView otpViewSecond) {
                String message;
                // 1: phone only, 2: email only, 3: both
                switch (getPendingStatus()) {
                    case 1:
                        if (TextUtils.equals(otpViewSecond.getText().toString(), otpSms)) {
                            session.setIsPhoneNumberVerified(true);
                            submitRegistration();
                        } else {
                            message = getResources().getString(R.string.msg_sms_otp_wrong);
                            otpViewSecond.setError(message);
                        }
                        break;
                    case 2:
                        // In status 2, verifyOtp passes the email label as the second label and
                        // hides the first field, so the email code is read from the second field.
                        if (TextUtils.equals(otpViewSecond.getText().toString(), otpEmail)) {
                            session.setIsEmailVerified(true);
                            submitRegistration();
                        } else {
                            message = getResources().getString(R.string.msg_email_otp_wrong);
                            otpViewSecond.setError(message);
                        }

                        break;
                    case 3:
                        if (TextUtils.equals(otpView.getText().toString(), otpEmail)) {
                            if (TextUtils.equals(otpViewSecond.getText().toString(), otpSms)) {
                                session.setIsEmailVerified(true);
                                session.setIsPhoneNumberVerified(true);
                                submitRegistration();
                            } else {
                                message = getResources().getString(R.string.msg_sms_otp_wrong);
                                otpViewSecond.setError(message);
                            }
                        } else {
                            message = getResources().getString(R.string.msg_email_otp_wrong);
                            otpView.setError(message);
                        }
                        break;
                }
            }
        };
        dialog.show();

    }


    /**
     * Requests codes for the phone number. On success, getPendingStatus picks the next step.
     * Status 0 skips entry and goes straight to the profile lookup, status 1 opens the phone-code
     * sheet and stores the SMS code, and statuses 2 and 3 open the confirmation dialog with the
     * returned codes. A reply without success shows the server message.
     */
    private void verifyOtp(final JSONObject jsonObject) {
        DialogUtils.showProgress(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class).getOtpVerify(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<OtpResponse>() {
                    @Override
                    public void onResponse(Call<OtpResponse> call,
                                           Response<OtpResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                // 0: nothing to verify, 1: phone only, 2: email only, 3: both
                                switch (getPendingStatus()) {
                                    case 0:
                                        mobileRegisterLayout.setVisibility(View.GONE);
                                        mobileField.setText(mobileNumberField.getText().toString());
                                        fetchDhaweeyeProviderInfo();
                                        break;
                                    case 1:
                                        mobileRegisterLayout.setVisibility(View.GONE);
                                        showOtpDialog(response.body().getOtpForSms(), mobileNumberField.getText().toString());
                                        // Stored after the sheet opens. onOtpCompleted reads it
                                        // only after the user has typed the code and the
                                        // one-second delay has passed.
                                        smsOtp = response.body().getOtpForSms();
                                        break;
                                    case 2:
                                        showVerifyDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(),
                                                "", getResources().getString(R.string.text_email_otp), false);
                                        break;
                                    case 3:
                                        showVerifyDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(),
                                                getResources().getString(R.string.text_email_otp),
                                                getResources().getString(R.string.text_phone_otp), true);
                                        break;
                                }
                            } else {
                                DialogUtils.showMessageCode(response.body().getMessage(), RegisterActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OtpResponse> call,
                                          Throwable t) {
                        Logger.logError("REGISTER_FRAGMENT", t);
                        DialogUtils.showNetworkFailure(RegisterActivity.this);
                    }
                });
    }

    /**
     * With the address row hidden, the mobile field is the last entry. Its Done key is then routed
     * to onEditorAction, which submits the form.
     */
    private void setAddressLayoutVisible(boolean status) {
        if (status) {
            this.addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
            mobileField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mobileField.setOnEditorActionListener(this);
        }
    }

    /**
     * Offers to register with the profile found for the phone number, showing its name and
     * picture. The picture is fetched as a bitmap and saved to a local file, and imagePath points
     * at that file, so the registration request uploads it. Continue resolves the profile's city
     * to a local id and registers with the profile data.
     */
    private void showDhaweeyeDialog(final ProfileResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        final Dialog dialog = new Dialog(RegisterActivity.this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dhaweeye_layout);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
        CustomFontButton buttonContinue = dialog.findViewById(R.id.btnContinueAsDhaweeye);
        final RoundedImageView ivProfileImage = dialog.findViewById(R.id.ivRegisterProfileImage);
        CustomFontTextView tvDhaweeyeFullName = dialog.findViewById(R.id.tvDhaweeyeProviderFullName);
        buttonContinue.setText(getResources().getString(R.string.text_continue_as_dhaweeye) + " " + response.getFirstName());
        tvDhaweeyeFullName.setText(response.getFirstName() + " " + response.getLastName());
        final Uri imageUri = Uri.parse(response.getPicture());
        if (imageUri != null) {
            DialogUtils.showProgress(this, false);
            Glide.with(RegisterActivity.this).asBitmap().load(imageUri.toString()).
                    diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.man_user)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object s, Target<Bitmap> target,
                                                       DataSource b, boolean b1) {
                            imagePath = saveBitmapToCache(bitmap).getPath();
                            ivProfileImage.setImageBitmap(bitmap);
                            DialogUtils.dismissProgress();
                            // Returning true stops Glide from setting the bitmap on the target,
                            // which is why the bitmap is set on the view by hand above.
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object s, Target<Bitmap> target,
                                                   boolean b) {
                            Logger.logError(getClass().getSimpleName(), e);
                            DialogUtils.dismissProgress();
                            return true;
                        }
                    })
                    .into(ivProfileImage);
        }

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // findCityIdByName writes cityId itself and returns the field, so this check also
                // passes when no city matched but a city was chosen earlier.
                if (!TextUtils.isEmpty(findCityIdByName(response.getCity()))) {
                    cityId = findCityIdByName(response.getCity());
                }
                registerDhaweeyeUser(response);
            }
        });
        dialog.getWindow().setAttributes(layoutParams);
    }


    /**
     * Matches the city name exactly and case-sensitively. On a match it stores the id in cityId.
     * It returns cityId either way, so it keeps the previous selection, or null, when nothing
     * matches.
     */
    private String findCityIdByName(String cityName) {
        for (City city : cities) {
            if (city.getCityName().equals(cityName)) {
                cityId = city.getId();
                break;
            }
        }
        return cityId;
    }

    /**
     * Registers with the profile's name, email, phone, phone code and password, marked with the
     * dhaweeye login type. Address, zip, city, country, referral and verification flags come from
     * this screen and the session. The response is handled the same way as in submitRegistration,
     * including clearing verification when checkResponse rejects it.
     */
    private void registerDhaweeyeUser(ProfileResponse response) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("first_name", ApiClient.createTextBody(response.getFirstName()));
        map.put("last_name", ApiClient.createTextBody(response.getLastName()));
        map.put("email", ApiClient.createTextBody(response.getEmail()));
        map.put("address", ApiClient.createTextBody(addressField.getText().toString()));
        map.put("phone", ApiClient.createTextBody(response.getPhone()));
        map.put("city_id", ApiClient.createTextBody(cityId));
        map.put("country_id", ApiClient.createTextBody(countryId));
        map.put("device_token", ApiClient.createTextBody(session.getDeviceToken()));
        map.put("zipcode", ApiClient.createTextBody(zipCodeField.getText().toString()));
        map.put("country_phone_code", ApiClient.createTextBody(response.getCountryPhoneCode()));
        map.put("app_version", ApiClient.createTextBody(getAppVersion()));
        map.put("is_phone_number_verified", ApiClient.createTextBody(session.isPhoneNumberVerified()));
        map.put("is_email_verified", ApiClient.createTextBody(session.isEmailVerified()));
        map.put("device_type", ApiClient.createTextBody("android"));
        map.put("referral_code", ApiClient.createTextBody(referralCode));
        map.put("social_id", ApiClient.createTextBody(socialId));
        map.put("password", ApiClient.createTextBody(response.getPassword()));
        map.put("login_by", ApiClient.createTextBody("dhaweeye"));
        Logger.log("RegisterData", imagePath);
        DialogUtils.showProgress(RegisterActivity.this, false);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .register(TextUtils.isEmpty(imagePath) ? null : ApiClient.createImagePart(RegisterActivity.this, imagePath, "image_url"), map)
                .enqueue(new Callback<VehicleResponse>() {
                    @Override
                    public void onResponse(Call<VehicleResponse> call, Response<VehicleResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            if (apiClient.handleProviderDetail(response)) {
                                DialogUtils.showMessageCode(response.body().getMessage(), RegisterActivity.this);
                                openHome();
                            }
                        } else {
                            session.resetVerification();
                        }
                    }

                    @Override
                    public void onFailure(Call<VehicleResponse> call, Throwable t) {
                        Logger.logError("REGISTER_FRAGMENT", t);
                        Logger.log("Register", t.getMessage());
                        DialogUtils.showNetworkFailure(RegisterActivity.this);
                    }
                });
    }

    /**
     * A null result intent is ignored. Otherwise the picked URI is kept as imageUri and sent to
     * cropping.
     */
    private void onImagePicked(Intent data) {
        if (data != null) {
            imageUri = data.getData();
            cropImage(imageUri);
        }
    }

    /**
     * Shows or hides the social login row according to the session switch passed in from
     * setupListeners.
     */
    private void setSocialLayoutVisible(boolean status) {
        if (status) {
            this.socialLayout.setVisibility(View.VISIBLE);
        } else {
            this.socialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a country choice only when the list is non-empty and the id differs from the current
     * countryId, so picking the same country again keeps the city and referral state. A new
     * country clears the city, loads its cities, copies the phone code to both code views, sets
     * the mobile length range and filter, and resets the referral row. The row is shown only when
     * referrals are enabled in the session and the country allows them. countryIndex must be a
     * valid position.
     */
    private void selectCountry(int countryIndex) {
        if (!countries.isEmpty()
                && !TextUtils.equals(countryId, countries.get(countryIndex).getId())) {
            countryId = countries.get(countryIndex).getId();
            cityField.getText().clear();
            loadCities(countryId);
            countryCodeField.setText(countries.get(countryIndex).getPhoneCode());
            countryCodeView.setText(countries.get(countryIndex).getPhoneCode());
            countryField.setText(countries.get(countryIndex).getCountryName());
            mobileMaxLength = countries.get(countryIndex).getMaxPhoneLength();
            mobileMinLength = countries.get(countryIndex).getMinPhoneLength();
            setMobileLengthFilter(mobileMaxLength);
            countryField.setError(null);
            referralCodeField.setEnabled(true);
            referralCodeField.getText().clear();
            referralCode = "";
            referralApplyButton.setVisibility(View.VISIBLE);
            referralSuccessIcon.setVisibility(View.GONE);
            if (session.isReferralEnabled() && countries.get(countryIndex).isReferralProvider()) {
                referralLayout.setVisibility(View.VISIBLE);
            } else {
                referralLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces every input filter on the mobile field with one length cap. For example, a max of
     * 10 rejects an eleventh character.
     */
    private void setMobileLengthFilter(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        mobileField.setFilters(filters);
    }

    /**
     * Fetches the cities of the given country and replaces the cities list with the parsed result,
     * then hides the keyboard that was left open after picking a country.
     */
    private void loadCities(String countryId) {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("country_id", countryId);
        } catch (JSONException e) {
            Logger.logError("REGISTER_FRAGMENT", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getCities(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<CityListResponse>() {
            @Override
            public void onResponse(Call<CityListResponse> call, Response<CityListResponse> response) {
                cities = apiClient.parseCityList(response);
                toggleKeyboardHide();
            }

            @Override
            public void onFailure(Call<CityListResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT", t);
                DialogUtils.showNetworkFailure(RegisterActivity.this);
            }
        });
    }

}
