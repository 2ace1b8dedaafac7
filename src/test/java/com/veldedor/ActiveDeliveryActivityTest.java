/*
 * Robolectric tests that drive the active delivery screen through AppDriver against the stub
 * backend, for a store order and a deg-deg order. Each test signs in, uses open to put an order
 * into a chosen state and launch the screen, then taps views and dialogs and checks both the
 * screen and the order records the stub holds. The helpers work on the latest dialog, since each
 * step that asks for a choice, a reason or a code shows one. tap idles the looper after each tap,
 * so backend answers have arrived before the assertions run.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.faras.deliveryman.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: an active delivery, store order (steps, codes, cancel, call, navigate, cart, note) and deg-deg order. */
@RunWith(RobolectricTestRunner.class)
public class ActiveDeliveryActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        // The session token set here is the same string token() sends, so the tests' direct stub
        // calls carry the app's session.
        app.signIn();
    }

    @Test
    public void walksEveryStepWithThePickUpAndDeliveryCodesToTheInvoice() {
        open("r-1", 11, false);
        String[] labels = {string(R.string.text_tap_here_to_arrive), string(R.string.text_tap_here_to_pickup)};
        // Starting at 11, each of the first two taps adds 2 to the status: i = 0 gives 13 with the
        // arrive label, and i = 1 gives 15 with the pick-up label.
        for (int i = 0; i < labels.length; i++) {
            app.click(R.id.btnJobStatus);
            assertEquals(13 + 2 * i, status("r-1"));
            assertEquals(labels[i], label(R.id.btnJobStatus));
        }
        // At 15 the tap first asks to confirm the items, and only then shows the pick-up code
        // dialog.
        app.click(R.id.btnJobStatus);
        tap(R.id.btnDialogSecond); // the items are confirmed
        // 1111 leaves the dialog open with an error on the field and the status at 15; 4821 is
        // then accepted and moves it to 17.
        assertTrue(enterCode("1111")); // a wrong pick-up code is refused on the field
        assertEquals(15, status("r-1"));
        enterCode("4821");
        assertEquals(17, status("r-1"));
        // Two more taps take the status from 17 to 19 to 21, where the button offers to end.
        app.click(R.id.btnJobStatus);
        app.click(R.id.btnJobStatus);
        assertEquals(21, status("r-1"));
        assertEquals(string(R.string.text_tap_here_to_end), label(R.id.btnJobStatus));
        app.click(R.id.btnJobStatus);
        // The delivery code works as the pick-up code did: 0000 is refused at 21, and 7395 moves
        // the status to 25 and starts the invoice screen, which follow then opens.
        assertTrue(enterCode("0000"));
        assertEquals(21, status("r-1"));
        enterCode("7395");
        assertEquals(25, status("r-1"));
        assertEquals(CompleteOrderActivity.class, app.follow().getClass());
    }

    @Test
    public void cancelNeedsAReasonAndGivesTheDeliveryBack() {
        ActiveDeliveryActivity screen = open("r-1", 11, false);
        // At status 11 the toolbar's right icon shows an image, and tapping it opens the cancel
        // dialog.
        assertTrue(screen.rightIcon.isShown() && screen.rightIcon.getDrawable() != null);
        app.click(R.id.ivToolbarRightIcon);
        // Confirming with no reason chosen only toasts and leaves the status at 11.
        tap(R.id.btnDialogAlertRight);
        assertEquals(string(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(11, status("r-1"));

        // Choosing the others option and typing text is a valid reason; the stub then holds status
        // 9, no provider and the typed text as the first cancel reason, and the screen finishes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbReasonOthers)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.etOthersReason)).setText("Flat tyre");
        tap(R.id.btnDialogAlertRight);
        JsonObject order = find("orders", "r-1");
        assertEquals(9, order.get("delivery_status").getAsInt());
        assertTrue(order.get("provider_id").isJsonNull());
        assertEquals("Flat tyre", order.getAsJsonArray("cancel_reasons").get(0).getAsJsonObject().get("cancel_reason").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callsTheCustomerNavigatesToTheStoreAndShowsTheCart() {
        open("r-1", 11, false);
        app.click(R.id.ivCall);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:061555111"), dial.getData());

        app.click(R.id.ivNavigate);
        // tvCamera in the navigation dialog chooses the maps app; nothing can handle it yet, so
        // only a toast shows.
        tap(R.id.tvCamera);
        assertEquals(string(R.string.msg_google_app_not_installed), ShadowToast.getTextOfLatestToast());
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=2.0371,45.3438")).setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        // Registering an activity for exactly this intent makes it resolvable in Robolectric's
        // package manager, so the same taps now start it; filterEquals compares action, data and
        // package, not extras.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(maps, info);
        app.click(R.id.ivNavigate);
        tap(R.id.tvCamera);
        assertTrue(maps.filterEquals(nextStarted()));

        app.click(R.id.ivCart);
        java.util.List<String> cart = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(cart.toString(), cart.contains(string(R.string.text_order_number) + " #5001"));
        assertTrue(cart.toString(), cart.contains("Rice 5 kg") && cart.contains("Cooking oil 2 l"));
    }

    @Test
    public void afterThePickUpTheNoteReplacesCancelAndNavigationLeadsToTheCustomer() {
        // Opened at 17, after the pick-up, the same right icon opens the customer's note instead
        // of cancelling, and dismissing the note leaves the status at 17.
        ActiveDeliveryActivity screen = open("r-1", 17, false);
        assertTrue(screen.rightIcon.isShown() && screen.rightIcon.getDrawable() != null);
        app.click(R.id.ivToolbarRightIcon);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(note.getWindow().getDecorView()).contains("Blue gate, second floor"));
        tap(R.id.btnDialogSecond);
        assertEquals(17, status("r-1"));

        app.click(R.id.ivNavigate);
        // tvGallery chooses the other navigation app; its coordinates differ from the store's used
        // at status 11.
        tap(R.id.tvGallery);
        assertEquals(Uri.parse("waze://?ll=2.0469,45.3182&navigate=yes"), nextStarted().getData());
    }

    @Test
    public void degDegOrderIsPickedUpAndDelivered() {
        // The deg-deg order is moved to status 1 by a direct stub call, because open sets up only
        // store orders.
        JsonObject body = token();
        body.addProperty("order_id", "d-1");
        body.addProperty("status", 1);
        assertTrue(app.backend.call("update_deg_deg_order_status", body).get("success").getAsBoolean());
        open("d-1", 0, true);
        assertTrue(AppDriver.texts(app.current).containsAll(java.util.Arrays.asList("Faadumo Nur", "Yasmin Ahmed", "Documents")));
        // For deg-deg orders the action button is btnDialogAlertRight rather than btnJobStatus;
        // its label follows the step: pick-up at 1, end at 3.
        assertEquals(string(R.string.text_tap_here_to_pickup), label(R.id.btnDialogAlertRight));

        app.click(R.id.btnDialogAlertRight);
        assertEquals(3, find("degdeg_orders", "d-1").get("status").getAsInt());
        assertEquals(string(R.string.text_tap_here_to_end), label(R.id.btnDialogAlertRight));
        app.click(R.id.ivCallReceiver);
        assertEquals(Uri.parse("tel:061555444"), nextStarted().getData());

        app.click(R.id.btnDialogAlertRight);
        assertEquals(4, find("degdeg_orders", "d-1").get("status").getAsInt());
        // The last tap sets status 4 and starts the home screen, which is checked by class name
        // without being opened.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aServerErrorOrALostNetworkIsToldAndFreesTheScreen() {
        app.backend.outage = 500;
        open("d-1", 0, true);
        assertEquals(string(R.string.http_error_500), ShadowToast.getTextOfLatestToast());
        app.backend.outage = -1;
        // With outage -1 the 502 message is toasted and the latest dialog is closed; open's own
        // stub call still succeeds, as it asserts.
        ActiveDeliveryActivity screen = open("r-1", 21, false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.http_error_502), ShadowToast.getTextOfLatestToast());
        // 0 lets the relaunch and the tap through, and -1 is set again only before the code is
        // sent, so the failure falls on the code submission.
        app.backend.outage = 0;
        // Clearing the toasts makes the later 502 check see only the toast from the code
        // submission.
        ShadowToast.reset();
        app.launch(ActiveDeliveryActivity.class, screen.getIntent());
        app.click(R.id.btnJobStatus);
        app.backend.outage = -1;
        enterCode("7395");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.http_error_502), ShadowToast.getTextOfLatestToast());
        assertEquals(21, status("r-1"));
    }

    /** Accepts the store order through the stub, moves it to the status asked, and opens its screen. */
    private ActiveDeliveryActivity open(String id, int status, boolean degDeg) {
        // Store orders are first accepted with status 11 through the stub, then the asked status
        // is written straight into the stub record to skip the steps; for deg-deg orders nothing
        // is changed and status is ignored.
        if (!degDeg) {
            JsonObject body = token();
            body.addProperty("request_id", id);
            body.addProperty("delivery_status", 11);
            assertTrue(app.backend.call("set_request_status", body).get("success").getAsBoolean());
            find("orders", id).addProperty("delivery_status", status);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDeliveryActivity.class);
        intent.putExtra("order_id", id);
        intent.putExtra("is_deg_deg_order", degDeg);
        return app.launch(ActiveDeliveryActivity.class, intent);
    }

    /** Types the code into the showing code dialog and submits it; true when the field shows an error. */
    private boolean enterCode(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.etDialogSecond);
        field.setText(code);
        tap(R.id.btnDialogOk);
        // A correct code closes the dialog, so the result is false; true needs the dialog still
        // showing and an error set on the field.
        return dialog.isShowing() && field.getError() != null;
    }

    private void tap(int id) {
        // The newest dialog is used, so a tap reaches whichever step dialog appeared last.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        app.idle();
    }

    private String label(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private JsonObject token() {
        JsonObject body = new JsonObject();
        body.addProperty("provider_id", "p-1");
        body.addProperty("server_token", "session-token");
        return body;
    }

    private int status(String id) {
        return find("orders", id).get("delivery_status").getAsInt();
    }

    private JsonObject find(String list, String id) {
        // A linear scan by _id; an absent id fails the test with that id as the message.
        for (JsonElement e : app.backend.list(list)) if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new AssertionError(id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void cartRowsReusedForAnotherItemShowItsPriceAndGroups() {
        com.google.gson.JsonArray items = find("orders", "r-1").getAsJsonArray("order_details").get(0).getAsJsonObject().getAsJsonArray("items");
        // The first item gets two specification groups, Size at price 0 and Sauce at price 1, and
        // a Napkins item priced 0 is added; Gson's lenient parsing accepts the unquoted names and
        // single quotes.
        items.get(0).getAsJsonObject().add("specification", com.google.gson.JsonParser.parseString("[{name:Size,price:0,list:[{name:Small}]},{name:Sauce,price:1,list:[{name:Chili,price:1}]}]"));
        items.add(com.google.gson.JsonParser.parseString("{quantity:1,name:Napkins,price:0,total_item_price:0,image_url:'',specification:[]}"));
        open("r-1", 11, false);
        app.click(R.id.ivCart);
        android.view.View cart = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The row first bound at position 0 is bound again to position 4, and its price text must
        // then be empty rather than carried over.
        assertEquals("", ((TextView) rebind(cart, com.veldedor.adapter.ItemAdapter.class, 0, 4).findViewById(R.id.tvItemsPrice)).getText().toString());
        // Likewise a specification row bound again to position 2 must show just Sauce and $1.00.
        assertEquals(java.util.Arrays.asList("Sauce", "$1.00"), AppDriver.texts(rebind(cart, com.veldedor.adapter.SpecificationAdapter.class, 0, 2)));
    }

    /** Binds the row holder at from, in the list under root that the adapter type fills, to position to, as a scrolled list reuses it. */
    @SuppressWarnings("unchecked")
    private static android.view.View rebind(android.view.View root, Class<?> type, int from, int to) {
        // The view tree is searched depth first: the first RecyclerView whose adapter is of type
        // and has more than to items is used, and null comes back when there is none.
        if (root instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) root;
            if (type.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() > to) {
                // bindViewHolder is the call a recycling list makes, so the holder keeps the views
                // set by its earlier binding unless the adapter resets them.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
                ((androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, to);
                return holder.itemView;
            }
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View row = rebind(((android.view.ViewGroup) root).getChildAt(i), type, from, to);
            if (row != null) return row;
        }
        return null;
    }
}
