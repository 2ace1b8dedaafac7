/*
 * Runs a sign-up screen inside LoginActivity: it collects the user's details, optionally verifies
 * them by one-time codes, and posts them as a multipart registration request. After the view is
 * bound, onActivityCreated loads the country list. The device's last known location is then
 * reverse-geocoded to preselect a country, which in turn loads that country's cities and
 * phone-length limits. The register action validates the form and, depending on the activity's
 * pending status, either registers at once or first requests OTPs and checks them in a dialog. A
 * separate path handles the profile picture: it asks for permissions, then picks from the gallery
 * or the camera, crops, and compresses, leaving the result in profileImagePath. The methods share
 * state through fields such as countries, countryId, cityId, imageUri, referralCode and socialId.
 */
package com.veldedor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldedor.LoginActivity;
import com.veldedor.component.CityPickerDialog;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.ConfirmationCodeDialog;
import com.veldedor.component.CountryPickerDialog;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.ImageSourceDialog;
import com.veldedor.model.City;
import com.veldedor.model.Country;
import com.veldedor.response.CityListResponse;
import com.veldedor.response.CountryListResponse;
import com.veldedor.response.OtpResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.VehicleResponse;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ImageCompressTask;
import com.veldedor.logging.ImageFileHelper;
import com.veldedor.logging.Logger;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for registering a new user.
 */

public class RegisterFragment extends Fragment implements
        View.OnClickListener, TextView.OnEditorActionListener {

  /**
   * Local file path uploaded as the image part by submitRegistration; while it is null or empty,
   * no image is sent. It is set from a social profile bitmap or from a cropped image, and the
   * compressed path replaces it later.
   */
  private String profileImagePath;
  private LoginActivity loginActivity;
  /**
   * Holds whatever parseCountryList returned, which can be null after an HTTP error. onClick opens
   * the country picker only when this is non-null.
   */
  private ArrayList<Country> countries;
  /**
   * Stays null until the first city list response is parsed; until then, tapping the city field
   * shows a "select your country first" toast instead of the picker.
   */
  private ArrayList<City> cities;

  /**
   * Id of the selected country. selectCountryAt compares against it to skip work when the same
   * country is chosen again. It is sent with the registration and referral requests, and the
   * referral check refuses to run while it is empty.
   */
  private String countryId;
  /**
   * Set only when a city is chosen in the city picker; sent as city_id on registration.
   */
  private String cityId;

  /**
   * URI of the profile image in progress: the camera output target, a gallery pick, the crop
   * result or a social profile URI. validateInput checks only this field, not profileImagePath,
   * when a profile picture is required.
   */
  private Uri imageUri;


  /*
   *  Profile Image for this User.
   */

  private ImageView profileImage;
  private FrameLayout profileImageSelect;
  private CustomFontEditTextView firstNameInput;
  private CustomFontEditTextView lastNameInput;
  private CustomFontEditTextView emailInput;
  private CustomFontEditTextView passwordInput;
  private CustomFontEditTextView countryCodeInput;
  private CustomFontEditTextView addressInput;
  private CustomFontEditTextView mobileInput;
  private CustomFontEditTextView zipCodeInput;
  private CustomFontEditTextView countryInput;
  private CustomFontEditTextView cityInput;
  private CustomFontEditTextView retypePasswordInput;
  private CustomFontEditTextView referralCodeInput;
  private CustomFontButton registerButton;
  private TextInputLayout addressLayout;
  private TextInputLayout zipLayout;
  private CountryPickerDialog countryPickerDialog;
  private CityPickerDialog cityPickerDialog;
  /**
   * Maximum and minimum digits for the mobile number, copied from the selected country; both stay
   * 0 until a country is applied.
   */
  private int phoneMaxLength;
  private int phoneMinLength;
  private LinearLayout referralLayout;
  private ImageFileHelper fileHelper;
  private ConfirmDialog permissionDialog;
  private CustomFontTextView referralApplyButton;
  /**
   * Holds a referral code only after the server has accepted it. It is reset to empty on every
   * country change and is sent as referral_code even when empty.
   */
  private String referralCode = "";
  private ImageView referralSuccessIcon;
  /**
   * A non-empty value marks a social sign-up: the password is sent empty and login_by becomes
   * "social" instead of "manual".
   */
  private String socialId = "";
  private LinearLayout registrationLayout;
  private LinearLayout socialButtonsLayout;
  private ImageView facebookButton, googleButton, twitterButton;
  private TextInputLayout passwordLayout;
  private TextInputLayout retypePasswordLayout;
  private CheckBox termsCheckBox;
  private CustomFontTextView policyText;

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // The host must be a LoginActivity, or this cast throws ClassCastException. Almost every
    // method depends on its session, apiClient and helpers.
    loginActivity = (LoginActivity) getActivity();
  }

  /**
   * Use this method if this signup is diverted by facebook or some social login type.
   *
   * @param email email of user to prefill
   * @param id social id of the user
   * @param firstName first name of the user
   * @param lastName last name of the user
   * @param imageUri imageUri of image of user profile
   */
  public void registerWithSocial(String email, String id, String firstName, String lastName,
                                Uri imageUri) {
    // An email supplied by the social provider is locked against editing and marked verified in
    // the session, so the registration later sends is_email_verified as true.
    if (!TextUtils.isEmpty(email)) {
      emailInput.setText(email);
      emailInput.setEnabled(false);
      emailInput.setFocusableInTouchMode(false);
      loginActivity.session.setIsEmailVerified(true);
    }
    socialId = id;
    firstNameInput.setText(firstName);
    lastNameInput.setText(lastName);
    this.imageUri = imageUri;
    // Hiding the password fields also switches off the three password checks in validateInput,
    // because each of them tests passwordInput's visibility first.
    passwordInput.setVisibility(View.GONE);
    retypePasswordInput.setVisibility(View.GONE);
    passwordLayout.setVisibility(View.GONE);
    retypePasswordLayout.setVisibility(View.GONE);
    if (this.imageUri != null) {
      DialogUtils.showProgress(loginActivity, false);

      // The listener returns true from both callbacks, which tells Glide the event was handled.
      // Glide therefore does not set the image on the target itself, and onResourceReady sets the
      // bitmap and dismisses the progress dialog manually.
      Glide.with(loginActivity)
              .asBitmap()
              .load(this.imageUri.toString())
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .placeholder(R.drawable.man_user).listener(new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model,
                         Target<Bitmap> target, DataSource isFromMemoryCache, boolean isFirstResource) {
          // The downloaded bitmap is written to a file so it can be uploaded through the same
          // multipart path as a picked image.
          RegisterFragment.this.profileImagePath = saveBitmapToFile(resource).getPath();
          profileImage.setImageBitmap(resource);
          DialogUtils.dismissProgress();
          return true;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
          Logger.logError(getClass().getSimpleName(), e);
          DialogUtils.showToast(e.getMessage(), loginActivity);
          DialogUtils.dismissProgress();
          return true;
        }

      }).into(profileImage);


    }
  }

  /**
   * Saves provided  bitmap image to file system and returns created {@link File}
   *
   * @param profile bitmap image to save
   * @return provided image as {@link File}
   */
  private File saveBitmapToFile(Bitmap profile) {
    // The fixed file name means each call overwrites the previous saved image. If writing fails,
    // the error is only logged and the File is still returned.
    File f = new File(loginActivity.getFilesDir(), "name.jpg");
    OutputStream fos;
    try {
      fos = new FileOutputStream(f);
      // Saves as JPEG at quality 100, the highest setting of the compress call.
      profile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      fos.close();
    } catch (Exception e) {
      Logger.logError(getClass().getSimpleName(), e);
    }
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    View rootView = inflater.inflate(R.layout.fragment_register, container, false);
    profileImage = rootView.findViewById(R.id.ivRegisterProfileImage);
    profileImageSelect = rootView.findViewById(R.id.ivRegisterProfileImageSelect);
    lastNameInput = rootView.findViewById(R.id.etRegisterLastName);
    emailInput = rootView.findViewById(R.id.etRegisterEmail);
    passwordInput = rootView.findViewById(R.id.etRegisterPassword);
    firstNameInput = rootView.findViewById(R.id.etRegisterFirstName);
    addressInput = rootView.findViewById(R.id.etRegisterAddress);
    mobileInput = rootView.findViewById(R.id.etRegisterMobileNumber);
    countryInput = rootView.findViewById(R.id.etSelectCountry);
    cityInput = rootView.findViewById(R.id.etSelectCity);
    registerButton = rootView.findViewById(R.id.btnRegister);
    countryCodeInput = rootView.findViewById(R.id.etRegisterCountryCode);
    zipCodeInput = rootView.findViewById(R.id.etRegisterZipCode);
    zipLayout = rootView.findViewById(R.id.tilRegisterZipCode);
    addressLayout = rootView.findViewById(R.id.tilRegisterAddress);
    retypePasswordInput = rootView.findViewById(R.id.etRegisterPasswordRetype);
    referralCodeInput = rootView.findViewById(R.id.etReferralCode);
    referralApplyButton = rootView.findViewById(R.id.tvReferralApply);
    referralSuccessIcon = rootView.findViewById(R.id.ivSuccess);
    referralLayout = rootView.findViewById(R.id.llReferral);
    registrationLayout = rootView.findViewById(R.id.llRegistrationLayout);
    registrationLayout.setVisibility(View.GONE);
    facebookButton = rootView.findViewById(R.id.btnFb);
    googleButton = rootView.findViewById(R.id.btnGoogle);
    passwordLayout = rootView.findViewById(R.id.tilPassword);
    retypePasswordLayout = rootView.findViewById(R.id.tilRetypePassword);
    socialButtonsLayout = rootView.findViewById(R.id.llSocialButton);
    twitterButton = rootView.findViewById(R.id.btnTwitter);
    termsCheckBox = rootView.findViewById(R.id.cbTcPolicy);
    policyText = rootView.findViewById(R.id.tvPolicy);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Must run after onCreateView, since both setters touch views bound there. With the address
    // hidden, the mobile field becomes the one that submits on its Done key.
    setAddressLayoutVisible(loginActivity.session.isAddressEnabled());
    setSocialButtonsVisible(loginActivity.session.isSocialLoginEnabled());
    // Initialize objects
    fileHelper = new ImageFileHelper(loginActivity);

    referralApplyButton.setOnClickListener(this);
    registerButton.setOnClickListener(this);
    countryInput.setOnClickListener(this);
    cityInput.setOnClickListener(this);
    profileImageSelect.setOnClickListener(this);
    // The zip code field's Done key submits the form through onEditorAction.
    zipCodeInput.setOnEditorActionListener(this);
    facebookButton.setOnClickListener(this);
    googleButton.setOnClickListener(this);
    twitterButton.setOnClickListener(this);

    // Builds HTML with two anchors pointing at the session's terms and privacy URLs. fromHtml plus
    // LinkMovementMethod makes those links tappable in policyText.
    String privacyString = loginActivity.getResources().getString(R.string.text_link_sign_up_privacy) + " <a href=\""
            + loginActivity.session.getTermsAndConditionsUrl() + "\">" + getResources().getString(R.string.text_t_and_c) +"</a>"
            +" " + loginActivity.getResources().getString(R.string.text_and) + " "+ "<a href=\""
            + loginActivity.session.getPrivacyPolicyUrl() + "\">" + getResources().getString(R.string.text_policy)
            + "</a>";
    policyText.setText(DialogUtils.fromHtml(privacyString));
    policyText.setMovementMethod(LinkMovementMethod.getInstance());


    countries = new ArrayList<>();
    countries = new ArrayList<>();
    // Starts the chain: country list, then location, then preselected country, then city list.
    loadCountries();
  }

  /**
   * Gallery and camera selections start activities with request codes 1 and 2, which
   * onActivityResult routes to onImagePicked and cropCurrentImage respectively.
   */
  public void showPhotoSourceDialog() {
    new ImageSourceDialog(loginActivity,
            loginActivity.getResources()
                    .getString(
                            R.string.text_set_profile_photos)) {

      @Override
      public void onGallerySelected() {
        openGallery();
        dismiss();
      }

      @Override
      public void onCameraSelected() {
        openCamera();
        dismiss();
      }
    }.show();
  }

  private void loadCountries() {
    DialogUtils.showProgress(loginActivity, false);
    ApiClient.getRetrofit()
            .create(ApiInterface.class)
            .getCountries()
            .enqueue(new Callback<CountryListResponse>() {
              @Override
              public void onResponse(Call<CountryListResponse> call, Response<CountryListResponse> response) {
                // The parsed list replaces the empty list created in onActivityCreated.
                countries  = loginActivity.apiClient.parseCountryList(response);
                // null after an HTTP error, which checkResponse has already shown.
                if (countries == null) return;
                // With a last known location, a background reverse geocode picks a matching
                // country. Without one, the first country in the list is applied.
                loginActivity.googleApiHelper.getLastLocation(loginActivity, new OnSuccessListener<Location>() {
                  @Override
                  public void onSuccess(Location location) {
                    if(location != null) {
                      // The qualified `RegisterFragment.this.new` form is needed to create an
                      // instance of the inner GeocodeTask class.
                      RegisterFragment.this.new GeocodeTask(location.getLatitude(), location.getLongitude()).execute();
                    }
                    else {
                      selectCountryAt(0);
                    }
                  }
                });
              }

              @Override
              public void onFailure(Call<CountryListResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT", t);
                DialogUtils.showNetworkFailure(loginActivity);
              }
            });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.log("REGISTER_FRAGMENT", "" + requestCode);
    // Results other than RESULT_OK, such as a cancelled pick or capture, are ignored. Request 2
    // needs no Intent data because openCamera already stored the output URI in imageUri.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 1:
          onImagePicked(data);
          break;
        case 2:
          cropCurrentImage();
          break;

        // Request code the crop library uses when it starts its crop activity for this fragment.
        case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
          handleCropResult(resultCode, data);
          break;
      }
    }
  }

  private void handleCropResult(int resultCode, Intent data) {
    // Reached only from onActivityResult, after RESULT_OK has already been checked there.
    CropImage.ActivityResult result = CropImage.getActivityResult(data);
    if (resultCode == Activity.RESULT_OK) {
      // The cropped file's path is stored first so a path exists right away. The compression
      // callback then swaps in the compressed file's path, and Glide shows the cropped URI.
      imageUri = result.getUri();
      profileImagePath = imageUri.getPath();
      new ImageCompressTask(loginActivity).setImageCompressionListener(new ImageCompressTask.ImagePathCallback() {
        @Override
        public void onImageCompressed(String path) {
          RegisterFragment.this.profileImagePath = path;
          // Using Glide to load the cropped image
          Glide.with(loginActivity).load(imageUri).centerCrop().into(profileImage);
        }
      }).execute(profileImagePath);
    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
      DialogUtils.showToast(result.getError().getMessage(), loginActivity);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The grant array can be empty when the permission request is interrupted, so the indexes are
    // read only when it is not.
    if (grantResults.length > 0) {
      // 3 is the request code used by requestImagePermissions and by the rationale dialog's retry
      // button.
      if (requestCode == 3) {
        handlePermissionResult(grantResults);
      }
    }
  }

  public void requestImagePermissions() {
    // The dialog opens directly only when both CAMERA and READ_EXTERNAL_STORAGE are granted. If
    // either is missing, both are requested together, and the answer arrives in
    // onRequestPermissionsResult.
    if (!(ContextCompat.checkSelfPermission(loginActivity,
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(loginActivity,
            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
      requestPermissions(new String[]{Manifest.permission.CAMERA,
              Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    } else {
      showPhotoSourceDialog();
    }
  }

  /**
   * Validate input provided in Registration Fragment.
   *
   * @return true if input is valid
   */
  protected boolean validateInput() {

    // Checks run in a fixed order as one else-if chain, so only the first failing rule is
    // reported. The result is true exactly when errorMsg stays null.
    String errorMsg = null;
    View focusView = null;

    // Field errors are shown on the field and focused. The profile picture and terms rules have no
    // field, so they use a toast instead.
    if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_valid_name);
      firstNameInput.setError(errorMsg);
      focusView = firstNameInput;
    } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_valid_name);
      lastNameInput.setError(errorMsg);
      focusView = lastNameInput;
    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_valid_email);
      emailInput.setError(errorMsg);
      focusView = emailInput;
    } else if (passwordInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_password);
      passwordInput.setError(errorMsg);
      focusView = passwordInput;
    } else if (passwordInput.getVisibility() == View.VISIBLE && passwordInput.getText().toString().trim().length() < 6) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_valid_password);
      passwordInput.setError(errorMsg);
      focusView = passwordInput;
    } else if (passwordInput.getVisibility() == View.VISIBLE && !TextUtils.equals(retypePasswordInput.getText().toString().trim(), passwordInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_enter_password_not_match);
      retypePasswordInput.setError(errorMsg);
      focusView = retypePasswordInput;
    }  else if (TextUtils.isEmpty(countryInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_please_select_country);
      countryInput.setError(errorMsg);
      focusView = countryInput;
    } else if (TextUtils.isEmpty(cityInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_please_select_city);
      cityInput.setError(errorMsg);
      focusView = cityInput;
    }  else if (TextUtils.isEmpty(mobileInput.getText().toString().trim())) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_valid_mobile_number);
      mobileInput.setError(errorMsg);
      focusView = mobileInput;
    } else if (mobileInput.getText().toString().trim().length() > phoneMaxLength
            || mobileInput.getText().toString().trim().length() < phoneMinLength) {
      errorMsg = loginActivity.getString(R.string.msg_please_enter_valid_mobile_number) + " " + phoneMinLength + loginActivity.getString(R.string.text_or) + phoneMaxLength + " " + loginActivity.getString(R.string.text_digits);
      mobileInput.setError(errorMsg);
      focusView = mobileInput;
    } else if (loginActivity.session.isProfilePictureRequired() && (imageUri == null)) {
      errorMsg = getResources().getString(R.string.msg_plz_upload_profile_pic);
      DialogUtils.showToast(errorMsg,loginActivity);
    } else if (!termsCheckBox.isChecked()) {
      errorMsg = getResources().getString(R.string.msg_plz_accept_tc);
      DialogUtils.showToast(errorMsg,loginActivity);
    }
    if(focusView!= null)
      focusView.requestFocus();
    return TextUtils.isEmpty(errorMsg);
  }

  /**
   * handle response of permission request according to request.
   *
   * @param grantResults response of request
   */
  private void handlePermissionResult(int[] grantResults) {
    // grantResults follows the order of the request array, so index 0 is CAMERA and index 1 is
    // storage. A denial with a rationale allowed shows the rationale dialog. A denial where
    // shouldShowRequestPermissionRationale returns false falls through to dismissPermissionDialog.
    // Two grants open the source dialog.
    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(loginActivity,
              Manifest.permission.CAMERA)) {
        showCameraRationale();
        return;
      }
    } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(loginActivity,
              Manifest.permission.READ_EXTERNAL_STORAGE)) {
        showCameraRationale();
        return;
      }
    } else {
      showPhotoSourceDialog();
      return;
    }
    dismissPermissionDialog();
  }

  /**
   * Opens Camera
   */
  private void openCamera() {
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The helper supplies the file the camera app will write into, and its URI is kept in imageUri
    // so that request 2 can crop it.
    File photoFile = fileHelper
            .createImageFile();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // On API 24 and later, a content URI from FileProvider, using the package name as its
      // authority, replaces a file URI. The read and write grant flags let the camera app write
      // into it.
      imageUri = FileProvider.getUriForFile(loginActivity,
              loginActivity.getPackageName(),
              photoFile);
      cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      imageUri = Uri.fromFile(photoFile);
    }
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    startActivityForResult(cameraIntent, 2);
  }

  /**
   * Opens Gallery
   */
  private void openGallery() {
    Intent photoPickerIntent = new Intent();
    photoPickerIntent.setType("image/*");
    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(photoPickerIntent, 1);
  }

  /**
   * Crops the current captured image
   */
  private void cropCurrentImage() {
    cropImage(imageUri);
  }

  /**
   * Cropping a specific image
   *
   * @param uri imageUri of image to crop
   */
  public void cropImage(Uri uri) {
    // Passing the fragment routes the crop result back to this fragment's onActivityResult under
    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(loginActivity, this);
  }

  /**
   * Submit registration data
   */
  private void submitRegistration() {
      // Every field is sent as a multipart text part. This runs either directly from
      // verifyAndProceed or after the OTP dialog has matched the codes.
      Map<String, RequestBody> map_body = new HashMap<>();
      map_body.put("first_name", ApiClient.createTextBody(firstNameInput.getText().toString()));
      map_body.put("last_name", ApiClient.createTextBody(lastNameInput.getText().toString()));
      map_body.put("email", ApiClient.createTextBody(emailInput.getText().toString()));
      map_body.put("address", ApiClient.createTextBody(addressInput.getText().toString()));
      // A social sign-up sends an empty password, since its password fields are hidden.
      if (TextUtils.isEmpty(socialId)) {
        map_body.put("password", ApiClient.createTextBody(passwordInput.getText().toString()));
      }
      else {
        map_body.put("password", ApiClient.createTextBody(""));
      }
      map_body.put("phone", ApiClient.createTextBody(mobileInput.getText().toString()));
      map_body.put("city_id", ApiClient.createTextBody(cityId));
      map_body.put("country_id", ApiClient.createTextBody(countryId));
      map_body.put("device_token", ApiClient.createTextBody(loginActivity.session.getDeviceToken()));
      map_body.put("zipcode", ApiClient.createTextBody(zipCodeInput.getText().toString()));
      map_body.put("country_phone_code", ApiClient.createTextBody(countryCodeInput.getText().toString()));
      map_body.put("app_version", ApiClient.createTextBody(loginActivity.getAppVersion()));
      // The verification flags come from the session, where the OTP dialog or a social email sets
      // them before this call.
      map_body.put("is_phone_number_verified", ApiClient.createTextBody(Boolean.valueOf(loginActivity.session.isPhoneNumberVerified())));
      map_body.put("is_email_verified", ApiClient.createTextBody(Boolean.valueOf(loginActivity.session.isEmailVerified())));
      map_body.put("device_type", ApiClient.createTextBody("android"));
      map_body.put("referral_code", ApiClient.createTextBody(referralCode));
      map_body.put("social_id", ApiClient.createTextBody(socialId));
      if (TextUtils.isEmpty(socialId)) {
        map_body.put("login_by", ApiClient.createTextBody("manual"));
      }
      else {
        map_body.put("login_by", ApiClient.createTextBody("social"));
      }

      DialogUtils.showProgress(loginActivity, false);
      // When no profile image path exists, null is passed instead of an image part.
      ApiClient.getRetrofit()
              .create(ApiInterface.class)
              .register(TextUtils.isEmpty(profileImagePath) ? null
                      : ApiClient.createImagePart(loginActivity, profileImagePath, "image_url"), map_body)
              .enqueue(new Callback<VehicleResponse>() {
                @Override
                public void onResponse(Call<VehicleResponse> call, Response<VehicleResponse> response) {
                  // On a passing check, handleProviderDetail decides whether the server message is
                  // shown and the home screen opened. A failed check clears the session instead.
                  if (loginActivity.apiClient.checkResponse(response)) {
                    if (loginActivity.apiClient.handleProviderDetail(response)) {
                      DialogUtils.showMessageCode(response.body().getMessage(), loginActivity);
                      loginActivity.openHome();
                    }
                  } else {
                    loginActivity.session.clearSession();
                  }
                }

                @Override
                public void onFailure(Call<VehicleResponse> call, Throwable t) {
                  Logger.logError("REGISTER_FRAGMENT", t);
                  Logger.log("Register", t.getMessage());
                  DialogUtils.showNetworkFailure(loginActivity);
                }
              });


    }

  /**
   * Shows country selection  dialog
   */
  private void showCountryPicker() {
    // Stops repeated taps from stacking several country dialogs.
    if (countryPickerDialog != null && countryPickerDialog.isShowing())
      return;
    // The picker receives the current countries list, and the position it reports indexes into
    // that same list.
    countryPickerDialog = new CountryPickerDialog(loginActivity, countries) {

      @Override
      public void onCountrySelected(int position) {
        // Reuses the same path as automatic preselection, so picking the already-selected country
        // changes nothing.
        selectCountryAt(position);
        DialogUtils.hideKeyboard(loginActivity);
        dismiss();
      }

      @Override
      public void onCancelSelected() {
        DialogUtils.hideKeyboard(loginActivity);
        dismiss();
      }
    };
    countryPickerDialog.show();
  }

  /**
   * Shows City selection dialog.
   */
  private void showCityPicker() {
    if (cityPickerDialog != null && cityPickerDialog.isShowing())
      return;
    cityPickerDialog = new CityPickerDialog(loginActivity, cities) {

      @Override
      public void onCitySelected(int position) {
        // Stores the city's id for the request and shows its nickname, then clears any earlier
        // error and moves focus to the mobile field.
        cityId = cities.get(position).getId();
        cityInput.setText(cities.get(position).getNickName());
        DialogUtils.hideKeyboard(loginActivity);
        cityInput.setError(null);
        mobileInput.requestFocus();
        dismiss();
      }

      @Override
      public void onCancelSelected() {
        dismiss();
      }
    };
    cityPickerDialog.show();
  }


  /**
   * Called when a view has been clicked.
   *
   * @param v The view that was clicked.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnRegister:
        verifyAndProceed();
        break;
      case R.id.etSelectCountry:
        // A tap before the countries load, or after a failed parse left the list null, is silently
        // ignored.
        if (countries != null) {
          showCountryPicker();
        }
        break;
      case R.id.etSelectCity:
        if (cities != null) {
          showCityPicker();
        } else {
          DialogUtils.showToast(getResources().getString(R.string.msg_select_your_country_first), loginActivity);
        }
        break;
      case R.id.ivRegisterProfileImageSelect:
        requestImagePermissions();
        break;

      case R.id.tvReferralApply:
        // Needs both a non-empty code and a selected country, because the check request sends
        // country_id along with the code.
        if (TextUtils.isEmpty(referralCodeInput.getText().toString().trim()))
          DialogUtils.showToast(loginActivity.getResources().getString(R.string.msg_plz_enter_valid_referral),
                  loginActivity);
        else if (TextUtils.isEmpty(countryId))
          DialogUtils.showToast(loginActivity.getResources().getString(R.string.msg_select_your_country_first),
                  loginActivity);
        else
          applyReferralCode();
        break;

      case R.id.btnFb:
        loginActivity.loginWithFacebook();
        break;
      case R.id.btnGoogle:
        loginActivity.loginWithGoogle();
        break;

      case R.id.btnTwitter:
        loginActivity.loginWithTwitter();
        break;
    }
  }

  /**
   * Submits the entered referral code to be checked.
   */
  private void applyReferralCode() {
    DialogUtils.showProgress(loginActivity, false);
    // The body carries the trimmed code, the selected country id and a type value of 8.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("referral_code", referralCodeInput.getText().toString().trim());
      jsonObject.put("country_id", countryId);
      jsonObject.put("type",8);
          } catch (JSONException e) {
      Logger.logError("REGISTER_FRAGMENT", e);
    }
    ApiClient.getRetrofit()
            .create(ApiInterface.class)
            .getCheckReferral(ApiClient.createJsonBody(jsonObject))
            .enqueue(new Callback<ProviderStatusResponse>() {
              @Override
              public void onResponse(Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
                // On acceptance, the input is locked, the apply button is replaced by the success
                // icon, and the text is kept in referralCode. On rejection, the server's error
                // code is shown and the input is cleared.
                if (loginActivity.apiClient.checkResponse(response)) {
                  DialogUtils.dismissProgress();
                  if (response.body().getSuccess()) {
                    referralApplyButton.setVisibility(View.GONE);
                    referralSuccessIcon.setVisibility(View.VISIBLE);
                    referralCodeInput.setEnabled(false);
                    referralCode = referralCodeInput.getText().toString();
                  } else {
                    DialogUtils.showErrorCode(response.body().getErrorCode(), loginActivity);
                    referralCodeInput.getText().clear();
                  }
                }
              }

              @Override
              public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT", t);
                DialogUtils.showNetworkFailure(loginActivity);
              }
            });
  }

  /**
   * Validates the input, then requests OTP verification or registers directly.
   */
  private void verifyAndProceed() {
    // Nothing is sent until validateInput passes. The pending status then selects the OTP
    // channels: 1 for SMS, 2 for email, 3 for both. Any other value registers without an OTP step.
    if(! validateInput())
      return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", String.valueOf(8));
      switch (loginActivity.getPendingStatus()) {
        case 1: // SMS OTP
          jsonObject.put("phone",mobileInput.getText().toString());
          jsonObject.put("country_phone_code", countryCodeInput.getText().toString());

          break;
        case 2: // email OTP
          jsonObject.put("email",emailInput.getText().toString());
          break;
        case 3: // email and SMS OTP
          jsonObject.put("email", emailInput.getText().toString());
          jsonObject.put("phone",mobileInput.getText().toString());
          jsonObject.put("country_phone_code", countryCodeInput.getText().toString());
          break;
        default:
          submitRegistration();
          return;
      }
      // Reached only for statuses 1 to 3; the default branch returns before this call.
      sendOtpRequest(jsonObject);
    } catch (JSONException e) {
      Logger.logError("REGISTER_FRAGMENT", e);
    }
  }


  /**
   * Requests the OTPs for the given details and shows the verification dialog.
   * @param jsonObject request body
   */
  private void sendOtpRequest(JSONObject jsonObject) {
    DialogUtils.showProgress(loginActivity, false);
    ApiClient.getRetrofit()
            .create(ApiInterface.class)
            .getOtpVerify(ApiClient.createJsonBody(jsonObject))
            .enqueue(new Callback<OtpResponse>() {
              @Override
              public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                // getPendingStatus is read again when the response arrives, and that value chooses
                // the dialog layout. A status outside 1 to 3 shows no dialog.
                if (loginActivity.apiClient.checkResponse(response)) {
                  DialogUtils.dismissProgress();
                  if (response.body().getSuccess()) {
                    switch (loginActivity.getPendingStatus()) {
                      case 1:
                        // Single-channel cases pass an empty first title and sendBoth false, so
                        // only the second field (v2) is used. For status 2, v2 holds the email
                        // code.
                        showOtpDialog(response.body().getOtpForEmail(),response.body().getOtpForSms(),"",getResources().getString(R.string.text_phone_otp), false);
                        break;
                      case 2:
                        showOtpDialog(response.body().getOtpForEmail(),response.body().getOtpForSms(),"",getResources().getString(R.string.text_email_otp), false);
                        break;
                      case 3:
                        String emailTitle = getResources().getString(R.string.text_email_otp);
                        String phoneTitle = getResources().getString(R.string.text_phone_otp);
                        showOtpDialog(response.body().getOtpForEmail(),response.body().getOtpForSms(),emailTitle,phoneTitle,true);
                        break;
                    }

                  } else {
                    DialogUtils.showErrorCode(response.body().getErrorCode(), loginActivity);
                  }
                }
              }

              @Override
              public void onFailure(Call<OtpResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT", t);
                DialogUtils.showNetworkFailure(loginActivity);
              }
            });
  }

  /**
   * The server returns the expected codes, and they are compared locally when OK is pressed. A
   * match sets the matching session verification flags and calls submitRegistration. A mismatch
   * puts an error on the field concerned.
   */
  private void showOtpDialog(final String emailOtp, final String smsOtp, String emailTitle, String phoneTitle, boolean sendBoth) {
    ConfirmationCodeDialog confirmationCodeDialog = new ConfirmationCodeDialog(loginActivity,
            getResources().getString(R.string.text_verify_detail),
            getResources().getString(R.string.msg_verify_detail),
            getResources().getString(R.string.text_cancel),
            getResources().getString(R.string.text_ok),
            emailTitle, phoneTitle, sendBoth , InputType.TYPE_CLASS_NUMBER,InputType.TYPE_CLASS_NUMBER) {

      @Override
      public void onClickCancelButton() {
        dismiss();
      }

      @Override
      public void onClickOkButton(CustomFontEditTextView v1, CustomFontEditTextView v2) {
        String errorMsg = null;
        CustomFontEditTextView errorView = null;

            // For status 3, the email code is checked first. Example: if both codes are wrong,
            // only v1 shows an error, and the SMS code is checked only once the email code
            // matches.
            switch (loginActivity.getPendingStatus()) {
              case 1:
                if (TextUtils.equals(v2.getText().toString(),smsOtp)) {
                  loginActivity.session.setIsPhoneNumberVerified(true);
                  submitRegistration();
                }
                else {
                  errorMsg = getResources().getString(R.string.msg_sms_otp_wrong);
                  errorView = v2;
                }
                break;
              case 2:
                if (TextUtils.equals(v2.getText().toString(),emailOtp)) {
                  loginActivity.session.setIsEmailVerified(true);
                  submitRegistration();
                }
                else {
                  errorMsg = getResources().getString(R.string.msg_email_otp_wrong);
                  errorView = v2;
                }
                break;
              case 3:
                if (! TextUtils.equals(v1.getText().toString(),emailOtp)) {
                  errorMsg = getResources().getString(R.string.msg_email_otp_wrong);
                  errorView = v1;
                }
                else {
                  if (TextUtils.equals(v2.getText().toString(),smsOtp)) {
                    loginActivity.session.setIsEmailVerified(true);
                    loginActivity.session.setIsPhoneNumberVerified(true);
                    submitRegistration();
                  }
                  else {
                    errorMsg = getResources().getString(R.string.msg_sms_otp_wrong);
                    errorView = v2;
                  }
                }
                break;
            }
        if(errorView!= null) {
          errorView.setError(errorMsg);
        }
      }
    };
    confirmationCodeDialog.show();
  }

  /**
   * Loads the cities of the given country.
   * @param countryId id of the country
   */
  private void loadCities(String countryId) {
    // Posts the country id, and the response replaces cities with whatever parseCityList returns.
    DialogUtils.showProgress(loginActivity, false);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("country_id", countryId);
    } catch (JSONException e) {
      Logger.logError("REGISTER_FRAGMENT", e);

    }

    ApiClient.getRetrofit().create(ApiInterface.class)
            .getCities(ApiClient.createJsonBody(jsonObject))
            .enqueue(new Callback<CityListResponse>() {
              @Override
              public void onResponse(Call<CityListResponse> call, Response<CityListResponse> response) {
                cities = loginActivity.apiClient.parseCityList(response);
              }

              @Override
              public void onFailure(Call<CityListResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT", t);
                DialogUtils.showNetworkFailure(loginActivity);
              }
            });

  }

  /**
   * doInBackground runs the geocoder on a worker thread. onPostExecute and onProgressUpdate run on
   * the main thread, so only they touch views and the country list.
   */
  private class GeocodeTask extends AsyncTask<String, Void, Address> {
    double latitude, longitude;
    public GeocodeTask(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
    }

    protected Address doInBackground(String... address) {
      Geocoder geo = new Geocoder(loginActivity, new Locale("en_US"));
      try {
        // Asks for at most one address, and only the first is used.
        List<Address> addresses = geo.getFromLocation(latitude, longitude, 1);
        if (addresses != null && !addresses.isEmpty()) {
          return addresses.get(0);
        }
      } catch (IOException ex) {
        Logger.logError(RegisterFragment.class.getName(), ex);
        // On a geocoder I/O error, publishProgress makes onProgressUpdate apply the first country.
        // doInBackground then returns null, so onPostExecute does nothing.
        this.publishProgress();
      }
      // When no address is found without an error, null is returned and no country is preselected.
      return null;
    }

    @Override
    protected void onPostExecute(Address address) {
      if(address != null) {
        // The country name drives the selection. The city name falls back from locality to
        // sub-admin area to admin area and is only logged. Example: with no locality or sub-admin
        // area, the admin area is logged.
        String countryName = address.getCountryName();
        selectCountryByName(countryName);
        String cityName = "";
        if(address.getLocality() != null)
        {
          cityName = address.getLocality();
        }
        else {
          if(address.getSubAdminArea() != null) {
            cityName = address.getSubAdminArea();
          }
          else {
            cityName = address.getAdminArea();
          }
        }
        Logger.log(RegisterFragment.class.getName(), "countryName= "+ countryName);
        Logger.log(RegisterFragment.class.getName(), "cityName= "+ cityName);
      }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
      selectCountryAt(0);
    }
  }

  /**
   * Selects a country by name from {@code countries} and then loads its cities.
   * @param countryName name of the country
   */
  private void selectCountryByName(String countryName) {
    // Matching is a case-insensitive prefix test of the list name against the geocoded name, and
    // the first match wins. Example: a list entry "UNITED STATES OF AMERICA" matches a geocoded
    // "United States". A null name or no match applies index 0.
    int size = countries.size();
    for(int i = 0; i < size; i ++) {
      if(countryName != null && countries.get(i).getCountryName().toUpperCase().startsWith(countryName.toUpperCase())) {
        selectCountryAt(i);
        return;
      }
    }
    selectCountryAt(0);
  }

  /**
   * Selects a country from {@code countries} by index and then loads its cities.
   * @param position index of the country
   */
  private void selectCountryAt(int position) {
    // Guards the index-0 fallbacks against an empty list. Any other position must be within the
    // list's bounds.
    if(countries.isEmpty())
      return;
    // Only a change of country id resets the dependent fields, so re-selecting the current country
    // keeps the city and referral entries.
    if(!TextUtils.equals(countryId, countries.get(position).getId())) {
      countryId = countries.get(position).getId();
      // The city text is cleared and the new country's cities are requested, since the previous
      // city belongs to the old country.
      cityInput.getText().clear();
      loadCities(countryId);
      countryCodeInput.setText(countries.get(position).getPhoneCode());
      countryInput.setText(countries.get(position).getCountryName());
      phoneMaxLength = countries.get(position).getMaxPhoneLength();
      phoneMinLength = countries.get(position).getMinPhoneLength();
      // The filter caps typing at the country's maximum, while validateInput enforces the minimum.
      setPhoneLengthFilter(phoneMaxLength);
      countryInput.setError(null);
      // The referral row shows only when both the session and the country allow referrals.
      // Referral state is reset because an accepted code was checked against the previous country
      // id.
      if (loginActivity.session.isReferralEnabled()
              && countries.get(position).isReferralProvider()) {
        referralLayout.setVisibility(View.VISIBLE);
      } else {
        referralLayout.setVisibility(View.GONE);
      }
      referralCodeInput.setEnabled(true);
      referralCodeInput.getText().clear();
      referralCode = "";
      referralApplyButton.setVisibility(View.VISIBLE);
      referralSuccessIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Limits the mobile number input to the given length.
   * @param length maximum number of characters
   */
  private void setPhoneLengthFilter(int length) {
    InputFilter[] filterArray = new InputFilter[1];
    filterArray[0] = new InputFilter.LengthFilter(length);
    // setFilters replaces any filters already on the mobile field with this single length filter.
    mobileInput.setFilters(filterArray);
  }

  /**
   * open CropImage activity and start result for handling in {@link #onActivityResult}
   *
   * @param data image picked from gallery
   */
  private void onImagePicked(Intent data) {
    // A pick result without data leaves imageUri unchanged and starts no crop.
    if (data != null) {
      imageUri = data.getData();
      cropImage(imageUri);
    }

  }

  /**
   * Displays a dialog box to ask user for camera rationale permissions
   */
  private void showCameraRationale() {
    // Only one rationale dialog is shown at a time. Its second button requests both permissions
    // again with code 3, so the answer returns to handlePermissionResult.
    if (permissionDialog != null && permissionDialog.isShowing())
      return;

    permissionDialog = new ConfirmDialog(loginActivity, getResources().getString(R.string.text_attention),
            getResources().getString(R.string.msg_reason_for_camera_permission),
            getString(R.string.text_i_am_sure),
            getString(R.string.text_re_try)) {

      @Override
      public void onFirstButtonClick() {
        dismissPermissionDialog();
      }

      @Override
      public void onSecondButtonClick() {
        RegisterFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        dismissPermissionDialog();
      }
    };

    permissionDialog.show();
  }

  /**
   * Dismisses permission rationale dialog if active
   */
  private void dismissPermissionDialog() {
    if (permissionDialog != null && permissionDialog.isShowing()) {
      permissionDialog.dismiss();
      // Clearing the reference lets the next showCameraRationale build a new dialog instead of
      // returning early.
      permissionDialog = null;
    }

  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returning true consumes the Done action. The zip code field is always wired to this
    // listener, and the mobile field only when setAddressLayoutVisible hid the address.
    switch (v.getId()) {
      case R.id.etRegisterZipCode:
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          verifyAndProceed();
          return true;
        }
        break;
      case R.id.etRegisterMobileNumber:
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          verifyAndProceed();
          return true;
        }
        break;
    }
    return false;
  }

  private void setAddressLayoutVisible(boolean show) {
    if (show) {
      addressLayout.setVisibility(View.VISIBLE);
    } else {
      addressLayout.setVisibility(View.GONE);
      // With the address hidden, the mobile field gets a Done key and this listener, so it can
      // submit the form.
      mobileInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
      mobileInput.setOnEditorActionListener(this);
    }
  }

  private void setSocialButtonsVisible(boolean show) {
    if (show) {
      socialButtonsLayout.setVisibility(View.VISIBLE);
    } else {
      socialButtonsLayout.setVisibility(View.GONE);
    }
  }

}
