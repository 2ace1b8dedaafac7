package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

/** Job 6: registering a provider, from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        // Phone verification is on by default; a test that needs it off calls openRegister(false),
        // which goes through the splash again.
        openRegister(true);
    }

    private void openRegister(boolean verifyPhone) {
        // Written before the splash launches, so the settings the app loads already carry it.
        app.backend.state().getAsJsonObject("settings").addProperty("is_verify_phone", verifyPhone);
        app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        // The splash leads to the login screen, which holds the register link.
        app.follow();
        app.click(R.id.tvRegister);
        assertEquals(RegisterActivity.class, app.follow().getClass());
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private CharSequence error(int id) {
        return ((TextView) app.view(id)).getError();
    }

    /** Asks for the code for this mobile number, types the code the backend sent, and waits. */
    private void verifyPhone(String mobile, String otp) {
        app.type(R.id.etMobileNumber, mobile);
        app.click(R.id.fabContinue);
        // With null, the code the backend actually sent is typed. Passing a wrong code checks that
        // it is rejected.
        if (otp == null) otp = app.backend.lastOtp(mobile);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.otp_view)).setText(otp);
        // Advances the main looper by a second so that work delayed after the code is entered runs
        // before the checks.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        app.idle();
    }

    /** Taps a row of the picker dialog now showing, as a finger does. */
    private void pick(int position) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcvPickerItems);
        // tapRow goes through the row's touch handling, so no click is called on the row view
        // directly.
        app.tapRow(list, position);
    }

    private JsonObject providerWithPhone(String phone) {
        for (JsonElement e : app.backend.list("providers")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        // null when no provider has this phone, which lets tests check that none was created.
        return null;
    }

    private void fillForm(String password, String retype) {
        app.type(R.id.etRegisterFirstName, "Hibo");
        app.type(R.id.etRegisterLastName, "Jama");
        app.type(R.id.etRegisterEmail, "hibo@veldedor.test");
        app.type(R.id.etRegisterPassword, password);
        app.type(R.id.etRegisterPasswordRetype, retype);
    }

    /** Picks a photo from the gallery, crops it in the cropper, and hands the crop back. */
    private void pickPhoto(Activity register) throws Exception {
        app.pickImage(app.view(R.id.ivRegisterProfileImageSelect), "picked.jpg");
        crop(register);
    }

    private void crop(Activity register) {
        // Robolectric only records activities started for result, so the cropper is built from the
        // recorded intent. Its result code and intent are then passed back to the register screen
        // by hand.
        Intent crop = shadowOf(register).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(register).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        app.idle();
    }

    @Test
    public void newProviderVerifiesPhonePicksCountryCityReferralAndPhotoThenLandsHome() throws Exception {
        // Kept because app.current moves to the next screen once registration succeeds.
        Activity register = app.current;
        verifyPhone("612223334", null);
        assertEquals(View.VISIBLE, app.view(R.id.llRegistrationLayout).getVisibility());
        assertEquals("612223334", ((TextView) app.view(R.id.etRegisterMobileNumber)).getText().toString());

        fillForm("Secret123", "Secret123");
        app.click(R.id.etSelectCountry);
        // Row 0 of the country picker is Somalia, which later gives the +252 phone code.
        pick(0);
        assertEquals("Somalia", ((TextView) app.view(R.id.etSelectCountry)).getText().toString());
        app.click(R.id.etSelectCity);
        // Row 1 of the city picker is HGS, stored as city-hgs.
        pick(1);
        assertEquals("HGS", ((TextView) app.view(R.id.etSelectCity)).getText().toString());
        app.type(R.id.etReferralCode, "AYAAN101");
        // AYAAN101 is the first provider's code, so the new provider is stored as referred by p-1.
        app.click(R.id.tvReferralApply);
        assertEquals(View.VISIBLE, app.view(R.id.ivSuccess).getVisibility());
        pickPhoto(register);
        app.click(R.id.cbTcPolicy);
        app.click(R.id.btnRegister);

        assertEquals(HomeActivity.class, app.follow().getClass());
        JsonObject created = providerWithPhone("612223334");
        assertEquals("Hibo", created.get("first_name").getAsString());
        assertEquals("city-hgs", created.get("city_id").getAsString());
        assertEquals("+252", created.get("country_phone_code").getAsString());
        assertEquals("p-1", created.get("referred_by").getAsString());
        assertTrue(created.get("is_phone_number_verified").getAsBoolean());
        assertTrue(created.get("image_url").getAsString().startsWith("uploads/"));
    }

    /** Fills the form after the phone step: names, password, the first country and city, terms. */
    private void fillWholeForm() {
        fillForm("Secret123", "Secret123");
        app.click(R.id.etSelectCountry);
        pick(0);
        app.click(R.id.etSelectCity);
        pick(0);
        app.click(R.id.cbTcPolicy);
    }

    @Test
    public void cameraPhotoIsCroppedAndSentWithTheRegistration() throws Exception {
        Activity register = app.current;
        verifyPhone("612223334", null);
        fillWholeForm();
        // Granted before the tap so the camera option starts the capture intent instead of asking
        // for permissions.
        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.click(R.id.ivRegisterProfileImageSelect);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app runs, so the test writes a 64x40 JPEG to the URI the capture intent named.
        try (OutputStream out = register.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera asked to write to EXTRA_OUTPUT hands back no intent.
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, null);
        app.idle();
        crop(register);
        app.click(R.id.btnRegister);

        assertEquals(HomeActivity.class, app.follow().getClass());
        assertTrue(providerWithPhone("612223334").get("image_url").getAsString().startsWith("uploads/"));
    }

    @Test
    public void networkAndServerFailuresFreeTheScreenAndTellTheUser() {
        verifyPhone("612223334", null);
        fillWholeForm();
        // -1 makes the backend unreachable, which the app reports as http_error_502. 0 clears it,
        // and 500 gives http_error_500.
        app.backend.outage = -1;
        app.click(R.id.btnRegister);
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        app.backend.outage = 0;
        app.type(R.id.etReferralCode, "AYAAN101");
        app.backend.outage = -1;
        app.click(R.id.tvReferralApply);
        AppDriver.assertToldAndFreed(R.string.http_error_502);

        // Relaunching while the backend is down checks that the screen's start-up request also
        // fails, tells the user and frees the screen.
        app.launch(RegisterActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        app.type(R.id.etMobileNumber, "612223335");
        app.click(R.id.fabContinue);
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        app.backend.outage = 500;
        app.launch(RegisterActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_500);
        // None of the failed attempts created a provider.
        assertNull(providerWithPhone("612223334"));
    }

    @Test
    public void withPhoneVerificationOffTheNumberGoesStraightToTheForm() {
        // Reopening through the splash lets the app read the changed setting.
        openRegister(false);
        app.type(R.id.etMobileNumber, "612223335");
        app.click(R.id.fabContinue);
        assertEquals(View.VISIBLE, app.view(R.id.llRegistrationLayout).getVisibility());
        assertEquals("612223335", ((TextView) app.view(R.id.etRegisterMobileNumber)).getText().toString());

        fillWholeForm();
        app.click(R.id.btnRegister);
        assertEquals(HomeActivity.class, app.follow().getClass());
        assertEquals("Hibo", providerWithPhone("612223335").get("first_name").getAsString());
    }

    @Test
    public void mobileMustHaveNineDigitsAKnownPrefixNoOwnerAndTheRightCode() {
        // Eight digits are refused, and so is a nine-digit number starting with 7. No code is sent
        // for either.
        app.type(R.id.etMobileNumber, "61222333");
        app.click(R.id.fabContinue);
        assertEquals(string(R.string.msg_please_enter_valid_mobile_number), error(R.id.etMobileNumber).toString());
        app.type(R.id.etMobileNumber, "712223334");
        app.click(R.id.fabContinue);
        assertEquals(string(R.string.msg_please_enter_valid_mobile_number), error(R.id.etMobileNumber).toString());
        assertNull(app.backend.lastOtp("712223334"));
        // The seed's first provider already owns this number, so the backend refuses it and sends
        // no code.
        String taken = app.backend.list("providers").get(0).getAsJsonObject().get("phone").getAsString();
        app.type(R.id.etMobileNumber, taken);
        app.click(R.id.fabContinue);
        assertEquals(string(R.string.message_code_502), ShadowToast.getTextOfLatestToast());
        assertNull(app.backend.lastOtp(taken));

        // A wrong code shows msg_sms_otp_wrong, and the registration form stays hidden.
        verifyPhone("612223334", "000000");
        assertEquals(string(R.string.msg_sms_otp_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.view(R.id.llRegistrationLayout).getVisibility());
    }

    @Test
    public void formRulesAndABadReferralStopRegistration() {
        verifyPhone("612223334", null);
        // Counted after the phone step, so the last check proves no attempt below added a
        // provider.
        int providers = app.backend.list("providers").size();

        app.type(R.id.etReferralCode, "NOBODY1");
        app.click(R.id.tvReferralApply);
        assertEquals(string(R.string.message_code_503), ShadowToast.getTextOfLatestToast());
        // A rejected referral code is also cleared from its field.
        assertEquals("", ((TextView) app.view(R.id.etReferralCode)).getText().toString());

        // "secret12" (8 characters) gets the length error, while "Secret123" (9) passes.
        fillForm("secret12", "secret12");
        app.click(R.id.btnRegister);
        assertEquals(string(R.string.msg_password_length), error(R.id.etRegisterPassword).toString());
        fillForm("Secret123", "Secret124");
        app.click(R.id.btnRegister);
        assertEquals(string(R.string.msg_enter_password_not_match), error(R.id.etRegisterPasswordRetype).toString());
        fillForm("Secret123", "Secret123");
        // The terms box is left unticked, so the only thing stopping this attempt is the terms
        // rule.
        app.click(R.id.etSelectCity);
        pick(0);
        app.click(R.id.btnRegister);
        assertEquals(string(R.string.msg_plz_accept_tc), ShadowToast.getTextOfLatestToast());
        assertEquals(providers, app.backend.list("providers").size());
    }
}
