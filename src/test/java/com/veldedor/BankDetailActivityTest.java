/*
 * Drives the bank-detail screen through a signed-in AppDriver and checks both the list rows and
 * the banks held by the driver's backend. setUp signs in and launches the list screen once per
 * test. Each test then reads rows through row(), which forces a fixed layout so the RecyclerView
 * binds its rows before they are looked up by position. Flows that leave the list, such as adding
 * a bank, run the next activity through the driver and hand its result back by hand before idling
 * the main looper. Backend outages are switched on per test through the driver's outage field.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: bank details: list, add, select, delete. */
@RunWith(RobolectricTestRunner.class)
public class BankDetailActivityTest {
    private AppDriver app;
    /**
     * The bank list launched in setUp; list() and row() always read from it, even while
     * app.current points at another screen.
     */
    private Activity screen;

    @Before
    public void setUp() {
        app = new AppDriver();
        app.signIn();
        screen = app.launch(BankDetailActivity.class, new Intent());
    }

    @Test
    public void bankIsAddedSelectedAndDeleted() {
        // The signed-in provider starts with one bank, shown as row 0 and already marked selected.
        assertTrue(AppDriver.texts(row(0)).contains("Ayaan Hassan"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivSelected).getVisibility());

        app.click(R.id.floatingBtnAddBankDetail);
        // The add button must start its screen for a result, so the request code can be checked
        // and the same intent replayed.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(34, asked.requestCode);
        // Robolectric does not start the requested activity, so the test launches it with the
        // intent the list built.
        app.launch(AddBankDetailActivity.class, asked.intent);
        app.type(R.id.etAccountHolderName, "Ayaan H. Hassan");
        app.type(R.id.etAccountNumber, "999888777");
        app.type(R.id.etRoutingNumber, "330000000");
        app.click(R.id.btnSaveBankDetail);
        assertEquals(Activity.RESULT_OK, shadowOf(app.current).getResultCode());
        // Points the driver back at the list, because launching the add screen made that screen
        // the current one.
        app.current = screen;
        // Delivers RESULT_OK to the list as a returning screen would; the idle lets the reload
        // that follows finish before the row count is read.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        app.idle();
        assertEquals(2, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(1)).contains("Ayaan H. Hassan"));

        // Selecting the new row deselects the old one on the backend, and the checkmark moves with
        // it.
        row(1).performClick();
        app.idle();
        // The later size check after deleting reads this same array, so it relies on the backend
        // changing the array it returned.
        JsonArray banks = app.backend.list("banks");
        assertFalse(banks.get(0).getAsJsonObject().get("is_selected").getAsBoolean());
        assertTrue(banks.get(1).getAsJsonObject().get("is_selected").getAsBoolean());
        assertEquals(View.GONE, row(0).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivSelected).getVisibility());

        // Deleting the first bank, now unselected, opens a dialog whose second field takes the
        // password.
        row(0).findViewById(R.id.ivDeleteBankDetail).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.etDialogSecond)).setText("secret123");
        ask.findViewById(R.id.btnDialogOk).performClick();
        app.idle();
        assertEquals(1, banks.size());
        // The bank left is the one added above, found by its account number.
        assertEquals("999888777", banks.get(0).getAsJsonObject().get("account_number").getAsString());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void addingNeedsEveryField() {
        app.click(R.id.floatingBtnAddBankDetail);
        // follow() returns the started add screen, kept to check it stays open while a field is
        // missing.
        Activity add = app.follow();
        app.type(R.id.etAccountHolderName, "Ayaan Hassan");
        // Spaces alone count as empty, so the account number error shows.
        app.type(R.id.etAccountNumber, "  ");
        app.click(R.id.btnSaveBankDetail);
        assertEquals(text(R.string.msg_enter_account_number), app.<TextView>view(R.id.etAccountNumber).getError().toString());
        app.type(R.id.etAccountNumber, "123");
        app.click(R.id.btnSaveBankDetail);
        // The routing field reports the personal ID message, so the check uses that resource.
        assertEquals(text(R.string.msg_enter_personal_id_number), app.<TextView>view(R.id.etRoutingNumber).getError().toString());
        assertFalse(add.isFinishing());
        // Nothing was saved: the backend still holds only the starting bank.
        assertEquals(1, app.backend.list("banks").size());
    }

    @Test
    public void deletingAsksForTheRightPassword() {
        row(0).findViewById(R.id.ivDeleteBankDetail).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        TextView password = ask.findViewById(R.id.etDialogSecond);
        // An empty password is stopped in the dialog itself, which stays open with an error on the
        // field.
        ask.findViewById(R.id.btnDialogOk).performClick();
        assertEquals(text(R.string.msg_enter_password), password.getError().toString());
        assertTrue(ask.isShowing());

        // A wrong password goes to the backend and is refused: the dialog closes, the
        // error_code_411 message is toasted and the bank stays.
        password.setText("wrong-pass");
        ask.findViewById(R.id.btnDialogOk).performClick();
        app.idle();
        assertFalse(ask.isShowing());
        assertEquals(text(R.string.error_code_411), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.backend.list("banks").size());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void networkFailuresHideTheProgressAndTellTheUser() {
        // A negative outage makes the backend calls fail in the way reported by the 502 message;
        // it stays on for the select, the delete and the relaunch below.
        app.backend.outage = -1;
        row(0).performClick();
        app.idle();
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        row(0).findViewById(R.id.ivDeleteBankDetail).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.etDialogSecond)).setText("secret123");
        ask.findViewById(R.id.btnDialogOk).performClick();
        app.idle();
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        assertEquals(1, app.backend.list("banks").size());

        // Relaunching while the outage holds checks that the first load also reports the failure.
        app.launch(BankDetailActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_502);
    }

    @Test
    public void aSecondTapBeforeTheListIsRedrawnIsIgnored() throws InterruptedException {
        View bank = row(0);
        bank.performClick();
        // Runs the main thread up to the answer: the list is told its data changed, not yet redrawn.
        for (int i = 0; i < 300 && !list().hasPendingAdapterUpdates(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Both taps hit the stale row view captured before the update.
        bank.performClick();
        bank.findViewById(R.id.ivDeleteBankDetail).performClick();
        app.idle();
        // The last dialog shown is already closed, so no delete dialog was left open, and the bank
        // is still stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, app.backend.list("banks").size());
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.rcvBankDetail);
    }

    /**
     * Measures and lays out the list at 480 by 1600 so rows are bound; findViewByPosition gives
     * null for a position not laid out.
     */
    private View row(int position) {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
