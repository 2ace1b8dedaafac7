/*
 * Exercises VehicleDetailActivity's vehicle list and AddVehicleActivity's form and document dialog
 * against the stub backend. setUp marks v-1 as selected in the session, adds a second approved
 * vehicle v-2, and launches the list, so each test starts with two rows and the first one checked.
 * row lays the RecyclerView out at a fixed size before asking for a position, so bound row views
 * exist to click and read; radio takes that row's selection button. Network tests set outage to -1
 * and expect every screen to show the 502 message and free its progress.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldedor.logging.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: vehicles: list, select, add or edit with documents. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailActivityTest {
    private AppDriver app;
    private JsonObject provider;

    @Before
    public void setUp() {
        app = new AppDriver();
        provider = app.signIn();
        // The locally stored selection is what makes row 0's radio start checked.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setSelectedVehicleId("v-1");
        // v-2 is approved and has its documents uploaded, so selecting it should succeed.
        app.backend.list("vehicles").add(JsonParser.parseString("{\"_id\": \"v-2\", \"provider_id\": \"p-1\", \"vehicle_name\": \"Vespa\","
                + " \"vehicle_model\": \"LX\", \"vehicle_plate_no\": \"SO-2\", \"vehicle_color\": \"Red\", \"vehicle_year\": \"2020\","
                + " \"is_approved\": true, \"is_selected\": false, \"is_document_uploaded\": true, \"admin_vehicle_id\": \"av-2\","
                + " \"vehicle_detail\": []}"));
        app.launch(VehicleDetailActivity.class, new Intent());
    }

    @Test
    public void vehicleIsSelectedAndAnotherAddedWithItsDocument() throws Exception {
        RecyclerView list = app.view(R.id.rcvVehicleDetail);
        assertTrue(AppDriver.texts(row(list, 0)).contains("Bajaj"));
        assertTrue(radio(list, 0).isChecked());
        // Selecting row 1 writes v-2 to the provider's selected_vehicle_id and moves the check
        // from row 0.
        radio(list, 1).performClick();
        app.idle();
        assertEquals("v-2", provider.get("selected_vehicle_id").getAsString());
        assertFalse(radio(list, 0).isChecked());
        assertTrue(radio(list, 1).isChecked());

        // The floating button opens the add form; follow switches the driver to it.
        app.click(R.id.floatingBtnAddVehicleDetail);
        app.follow();
        app.type(R.id.etVehicleName, "Toyota");
        app.type(R.id.etVehicleModel, "Hilux");
        app.type(R.id.etVehiclePlatNumber, "SO-777");
        app.type(R.id.etVehicleColorName, "White");
        // Saving a new vehicle stores it third in the backend, unapproved, and locks the form's
        // fields.
        app.click(R.id.ivToolbarRightIcon);
        JsonObject added = app.backend.list("vehicles").get(2).getAsJsonObject();
        assertEquals("Toyota", added.get("vehicle_name").getAsString());
        assertFalse(added.get("is_approved").getAsBoolean());
        assertFalse(app.view(R.id.etVehicleName).isEnabled());
        // The intent back to the list is kept, for relaunching the list at the end.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VehicleDetailActivity.class.getName(), back.getComponent().getClassName());

        // The new vehicle's first document row opens the upload dialog, which needs an image and
        // an id number.
        app.tapRow(app.view(R.id.rcvVehicleDocument), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        app.pickImage(dialog.findViewById(R.id.ivDialogDocumentImage), "registration.jpg");
        ((TextView) dialog.findViewById(R.id.etIdNumber)).setText("REG-20001");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        // The upload is stored third in the backend's documents list, linked to the new vehicle by
        // user_id, with its image under uploads/.
        JsonObject registration = app.backend.list("documents").get(2).getAsJsonObject();
        assertEquals(added.get("_id"), registration.get("user_id"));
        assertEquals("REG-20001", registration.get("unique_code").getAsString());
        assertTrue(registration.get("image_url").getAsString().startsWith("uploads/"));
        // Uploading the document also marks the vehicle as having its documents uploaded.
        assertTrue(added.get("is_document_uploaded").getAsBoolean());
        assertEquals(text(R.string.msg_all_document_upload_successfully), ShadowToast.getTextOfLatestToast());

        // Relaunching from the kept intent lists all three vehicles.
        app.launch(VehicleDetailActivity.class, back);
        assertEquals(3, ((RecyclerView) app.view(R.id.rcvVehicleDetail)).getAdapter().getItemCount());
    }

    @Test
    public void vehicleAndItsDocumentAreEdited() {
        // Tapping row 0 opens v-1 in the form with its fields locked until editing is turned on.
        row(app.view(R.id.rcvVehicleDetail), 0).performClick();
        app.follow();
        assertFalse(app.view(R.id.etVehicleColorName).isEnabled());
        RecyclerView documents = app.view(R.id.rcvVehicleDocument);
        app.tapRow(documents, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView code = dialog.findViewById(R.id.etIdNumber);
        // The dialog is filled with the stored id number.
        assertEquals("REG-88231", code.getText().toString());
        code.setText("REG-10000");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        JsonObject registration = app.backend.list("documents").get(1).getAsJsonObject();
        assertEquals("REG-10000", registration.get("unique_code").getAsString());
        // Submitting only a new id number keeps the stored image path.
        assertEquals("uploads/registration-v-1.jpg", registration.get("image_url").getAsString());
        assertEquals(text(R.string.msg_all_document_upload_successfully), ShadowToast.getTextOfLatestToast());

        // The first toolbar tap turns editing on and the second saves; only the color changes, and
        // the stored year stays 2019.
        app.click(R.id.ivToolbarRightIcon);
        app.type(R.id.etVehicleColorName, "Green");
        app.click(R.id.ivToolbarRightIcon);
        JsonObject bajaj = app.backend.list("vehicles").get(0).getAsJsonObject();
        assertEquals("Green", bajaj.get("vehicle_color").getAsString());
        assertEquals("2019", bajaj.get("vehicle_year").getAsString());
    }

    @Test
    public void unapprovedVehiclesEmptyFieldsAndImagelessDocumentsAreRefused() {
        // v-2 is made unapproved and a mandatory insurance document type is added before a second
        // launch, so the relaunched list sees both changes.
        app.backend.list("vehicles").get(1).getAsJsonObject().addProperty("is_approved", false);
        app.backend.list("document_types").add(JsonParser.parseString("{\"_id\": \"dt-insurance\", \"type\": 9, \"document_name\":"
                + " \"Insurance\", \"is_mandatory\": true, \"is_expired_date\": false, \"is_unique_code\": false}"));
        app.launch(VehicleDetailActivity.class, new Intent());
        RecyclerView list = app.view(R.id.rcvVehicleDetail);
        // Selecting an unapproved vehicle is refused, its radio stays unchecked, and the selection
        // stays v-1.
        radio(list, 1).performClick();
        app.idle();
        assertEquals(text(R.string.msg_vehicle_not_approved), ShadowToast.getTextOfLatestToast());
        assertFalse(radio(list, 1).isChecked());
        assertEquals("v-1", provider.get("selected_vehicle_id").getAsString());

        row(list, 0).performClick();
        app.follow();
        app.click(R.id.ivToolbarRightIcon);
        // A color of only a space counts as empty: the field shows an error, and the stored color
        // stays Blue.
        app.type(R.id.etVehicleColorName, " ");
        app.click(R.id.ivToolbarRightIcon);
        assertEquals(text(R.string.msg_plz_enter_data), app.<TextView>view(R.id.etVehicleColorName).getError().toString());
        assertEquals("Blue", app.backend.list("vehicles").get(0).getAsJsonObject().get("vehicle_color").getAsString());

        // Row 1 is the added insurance document; submitting it with no image is refused with a
        // toast.
        app.tapRow(app.view(R.id.rcvVehicleDocument), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        assertEquals(text(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        // Every insurance document record still has an empty image path.
        for (JsonElement d : app.backend.list("documents")) {
            if (d.getAsJsonObject().get("document_id").getAsString().equals("dt-insurance")) {
                assertEquals("", d.getAsJsonObject().get("image_url").getAsString());
            }
        }
    }

    @Test
    public void lostNetworkFreesEachVehicleScreenAndSaysSo() {
        app.backend.outage = -1;
        // A failed selection leaves row 1 unchecked.
        radio(app.view(R.id.rcvVehicleDetail), 1).performClick();
        app.idle();
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        assertFalse(radio(app.view(R.id.rcvVehicleDetail), 1).isChecked());
        // Tapping a row still starts the form, but with the backend down, loading the form fails.
        row(app.view(R.id.rcvVehicleDetail), 0).performClick();
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        app.launch(AddVehicleActivity.class, form);
        AppDriver.assertToldAndFreed(R.string.http_error_502);

        // The form is loaded with the backend up and then broken, so only the later submit and
        // save fail.
        app.backend.outage = 0;
        app.launch(AddVehicleActivity.class, form);
        app.backend.outage = -1;
        app.tapRow(app.view(R.id.rcvVehicleDocument), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        // The first tap turns editing on; the second tries to save and fails.
        app.click(R.id.ivToolbarRightIcon);
        app.click(R.id.ivToolbarRightIcon);
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        // The list screen's own load fails the same way.
        app.launch(VehicleDetailActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_502);
    }

    /**
     * Measures and lays out the list at 480 by 1600 pixels so that findViewByPosition has bound
     * rows to return.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static RadioButton radio(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.rbSelectVehicle);
    }

    /**
     * Resource strings, so that expected messages follow the app's wording.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
