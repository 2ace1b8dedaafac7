/*
 * Checks the document list and its upload dialog for a provider whose documents are marked not yet
 * uploaded. setUp adds a mandatory document type that needs a unique code and no expiry date, then
 * opens the screen with HOME_FRAGMENT set. Tests tap a row, fill the dialog that opens and then
 * read the backend's stored documents and provider object to see what was saved.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the provider's documents: list and upload. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    private AppDriver app;
    /**
     * The signed-in provider's stored object, whose uploaded flag the tests read after each
     * submit.
     */
    private JsonObject provider;

    @Before
    public void setUp() {
        app = new AppDriver();
        provider = app.signIn();
        // Cleared so a complete upload can be seen turning it back on.
        provider.addProperty("is_document_uploaded", false);
        app.backend.list("document_types").add(JsonParser.parseString("{\"_id\": \"dt-id\", \"type\": 8, \"document_name\": \"National ID\","
                + " \"is_mandatory\": true, \"is_expired_date\": false, \"is_unique_code\": true}"));
        app.launch(DocumentActivity.class, new Intent().putExtra("HOME_FRAGMENT", true));
    }

    @Test
    public void pickedImageIsUploadedAndHomeOpens() throws Exception {
        RecyclerView list = app.view(R.id.rcvDocument);
        // Two rows: the licence first and the type added in setUp second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(list, 0)).contains("Driving licence"));

        app.tapRow(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        app.pickImage(dialog.findViewById(R.id.ivDialogDocumentImage), "id-card.jpg");
        ((TextView) dialog.findViewById(R.id.etIdNumber)).setText("NID-4455");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        // The backend keeps the added type's document at index 2 of its list, although the screen
        // shows two rows.
        JsonObject nationalId = app.backend.list("documents").get(2).getAsJsonObject();
        assertEquals("NID-4455", nationalId.get("unique_code").getAsString());
        // Only the uploads/ prefix of the stored path is checked.
        assertTrue(nationalId.get("image_url").getAsString().startsWith("uploads/"));
        // With the last mandatory document in, the provider is marked uploaded, a toast says so
        // and the home screen opens.
        assertTrue(provider.get("is_document_uploaded").getAsBoolean());
        assertEquals(text(R.string.msg_all_document_upload_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadNeedsTheCodeAndAnImageAndSaysWhatIsStillMissing() {
        RecyclerView list = app.view(R.id.rcvDocument);
        app.tapRow(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView code = dialog.findViewById(R.id.etIdNumber);
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // An empty code is stopped in the dialog with an error on the field.
        assertEquals(text(R.string.msg_plz_enter_document_unique_code), code.getError().toString());
        code.setText("NID-4455");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        // With a code but no image the upload is refused by toast, and the stored code stays
        // empty.
        assertEquals(text(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        assertEquals("", app.backend.list("documents").get(2).getAsJsonObject().get("unique_code").getAsString());
        dialog.findViewById(R.id.btnDialogDocumentCancel).performClick();

        // The licence row opens with its stored code filled in, and changing only the code still
        // saves.
        app.tapRow(list, 0);
        dialog = ShadowDialog.getLatestDialog();
        code = dialog.findViewById(R.id.etIdNumber);
        assertEquals("DL-55120", code.getText().toString());
        code.setText("DL-60000");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        app.idle();
        JsonObject licence = app.backend.list("documents").get(0).getAsJsonObject();
        assertEquals("DL-60000", licence.get("unique_code").getAsString());
        // The expiry date and image stay as stored; only the code changes.
        assertEquals("2028-06-30T00:00:00.000Z", licence.get("expired_date").getAsString());
        assertEquals("uploads/licence-p-1.jpg", licence.get("image_url").getAsString());
        // The added type is still missing, so the provider stays not uploaded, the
        // message_code_801 toast shows and no screen starts.
        assertFalse(provider.get("is_document_uploaded").getAsBoolean());
        assertEquals(text(R.string.message_code_801), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 480 by 1600 so its rows are bound before one is looked up by
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
