/*
 * Drives the wallet screens through an AppDriver, signing in before each test, then checks both
 * what the screens show and the backend records the actions leave. Each test launches an activity,
 * acts on its views by id, runs queued work with idle, and uses follow to reach any activity a tap
 * started. The provider object from sign-in is read again after actions to see the wallet balance
 * change. The list, row and text helpers find a fragment's RecyclerView, lay it out so its row
 * views exist, and resolve expected strings from resources.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;
import com.veldedor.fragment.WalletHistoryFragment;
import com.veldedor.fragment.WalletTransactionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 14: the wallet's history and its detail, withdrawal requests (list, cancel, detail) and a new withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WalletTransactionActivityTest {
    private AppDriver app;
    private JsonObject provider;

    @Before
    public void setUp() {
        app = new AppDriver();
        // The provider object is later read as live state: its wallet field is 25.5 until a
        // withdrawal takes money out or a cancel returns it.
        provider = app.signIn();
    }

    @Test
    public void historyListsNewestFirstAndOpensALinesDetail() {
        app.launch(WalletTransactionActivity.class, new Intent());
        RecyclerView history = list(WalletHistoryFragment.class);
        // Two history lines: row 0 is the newer +5.50 order profit, row 1 the older +20.00 line
        // added by card, whose detail screen shows id 1.
        assertEquals(2, history.getAdapter().getItemCount());
        List<String> newest = AppDriver.texts(row(history, 0));
        assertTrue(newest.contains("+5.50 USD"));
        assertTrue(newest.contains(text(R.string.text_wallet_status_order_profit)));

        app.tapRow(history, 1);
        // follow gives the activity the tap started, so its class and texts can be checked.
        Activity detail = app.follow();
        assertEquals(WalletDetailActivity.class, detail.getClass());
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.contains("+20.00 USD"));
        assertTrue(shown.contains(text(R.string.text_wallet_status_added_by_card)));
        assertTrue(shown.contains(text(R.string.text_id) + " 1"));
    }

    @Test
    public void newWithdrawalIsListedCancelledAndShownInDetail() {
        Activity form = app.launch(WithdrawalActivity.class, new Intent());
        app.type(R.id.etAmount, "10");
        app.type(R.id.etDescription, "Rent");
        app.click(R.id.btnWithdrawal);
        // A valid request closes the form; the stored request uses bank-1 without the test
        // choosing a bank, and the wallet drops from 25.5 to 15.5.
        assertTrue(form.isFinishing());
        // This is the stored record itself, so after the cancel below the same object is checked
        // for its new status.
        JsonObject request = app.backend.list("wallet_requests").get(0).getAsJsonObject();
        assertEquals("bank-1", request.get("bank_detail_id").getAsString());
        assertEquals(15.5, provider.get("wallet").getAsDouble(), 0.001);

        app.launch(WalletTransactionActivity.class, new Intent());
        RecyclerView requests = list(WalletTransactionFragment.class);
        assertTrue(AppDriver.texts(row(requests, 0)).contains(text(R.string.text_wallet_status_created)));
        row(requests, 0).findViewById(R.id.tvCancelWalletRequest).performClick();
        // The dialog's second button confirms the cancel; idle then lets the queued work finish
        // before anything is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        app.idle();
        // Cancelling sets status 5 and returns the 10 to the wallet: 15.5 + 10 = 25.5.
        assertEquals(5, request.get("wallet_status").getAsInt());
        assertEquals(25.5, provider.get("wallet").getAsDouble(), 0.001);
        // The row is fetched again after the cancel so its current texts are read; a cancelled
        // request no longer shows the cancel link.
        View cancelled = row(requests, 0);
        assertTrue(AppDriver.texts(cancelled).contains(text(R.string.text_wallet_status_cancelled)));
        assertEquals(View.GONE, cancelled.findViewById(R.id.tvCancelWalletRequest).getVisibility());

        cancelled.findViewById(R.id.llProduct).performClick();
        Activity detail = app.follow();
        assertEquals(WalletTransactionDetailActivity.class, detail.getClass());
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.contains(text(R.string.text_wallet_status_cancelled)));
        // The detail shows the withdrawn amount with no + sign, unlike the credited history lines.
        assertTrue(shown.contains("10.00 USD"));
        assertTrue(shown.contains(text(R.string.text_bank_payment)));
    }

    @Test
    public void withdrawalRefusesABadAmountNoDescriptionAndMoreThanTheWallet() {
        Activity form = app.launch(WithdrawalActivity.class, new Intent());
        app.type(R.id.etAmount, "0");
        app.click(R.id.btnWithdrawal);
        // 0 is refused as an amount; 30 then passes that check and the missing description is
        // flagged; with a description, 30 is more than the 25.5 wallet, so a toast shows, the form
        // stays open and nothing is stored.
        assertEquals(text(R.string.msg_plz_enter_valid_amount), app.<TextView>view(R.id.etAmount).getError().toString());

        app.type(R.id.etAmount, "30");
        app.click(R.id.btnWithdrawal);
        assertEquals(text(R.string.msg_enter_description), app.<TextView>view(R.id.etDescription).getError().toString());

        app.type(R.id.etDescription, "Too much");
        app.click(R.id.btnWithdrawal);
        assertEquals(text(R.string.error_code_702), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, app.backend.list("wallet_requests").size());
        assertEquals(25.5, provider.get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void withoutABankOnlyCashGoesUntilAnAddedBankIsReloaded() {
        // Removing the first bank leaves the form with none, as the visible add-bank link shows;
        // submitting without choosing cash is then refused with a toast and nothing is stored.
        app.backend.list("banks").remove(0);
        Activity form = app.launch(WithdrawalActivity.class, new Intent());
        assertEquals(View.VISIBLE, app.view(R.id.tvAddBankAccount).getVisibility());
        app.type(R.id.etAmount, "5");
        app.type(R.id.etDescription, "Fuel");
        app.click(R.id.btnWithdrawal);
        assertEquals(text(R.string.msg_plz_add_bank_detail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.backend.list("wallet_requests").size());

        app.click(R.id.tvAddBankAccount);
        // The add-bank link starts an activity for a result with request code 34; the test opens
        // AddBankDetailActivity with that intent, saves, and hands RESULT_OK back to the form,
        // which then shows the bank spinner and hides the link.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(34, asked.requestCode);
        app.launch(AddBankDetailActivity.class, asked.intent);
        app.type(R.id.etAccountHolderName, "Ayaan Hassan");
        app.type(R.id.etAccountNumber, "555000111");
        app.type(R.id.etRoutingNumber, "220000000");
        app.click(R.id.btnSaveBankDetail);
        assertEquals(Activity.RESULT_OK, shadowOf(app.current).getResultCode());
        // launch made the bank screen app.current, so the driver is pointed back at the form
        // before the result arrives and its views are looked up.
        app.current = form;
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, null);
        app.idle();
        assertEquals(View.VISIBLE, app.view(R.id.spinnerBank).getVisibility());
        assertEquals(View.GONE, app.view(R.id.tvAddBankAccount).getVisibility());

        // With cash chosen the submit goes through and the request is stored with
        // is_payment_mode_cash true.
        app.click(R.id.rbCash);
        app.click(R.id.btnWithdrawal);
        assertTrue(form.isFinishing());
        assertTrue(app.backend.list("wallet_requests").get(0).getAsJsonObject().get("is_payment_mode_cash").getAsBoolean());
    }

    @Test
    public void networkFailuresHideTheProgressAndTellTheUser() {
        // While outage is -1 the backend's calls fail: launching the form already makes one
        // failing call, and the submit another that leaves the form open; setting it back to 0
        // lets the same submit through.
        app.backend.outage = -1;
        Activity form = app.launch(WithdrawalActivity.class, new Intent());
        assertNetworkFailureShown(1);
        app.click(R.id.rbCash);
        app.type(R.id.etAmount, "10");
        app.type(R.id.etDescription, "Rent");
        app.click(R.id.btnWithdrawal);
        assertNetworkFailureShown(1);
        assertFalse(form.isFinishing());
        app.backend.outage = 0;
        app.click(R.id.btnWithdrawal);
        assertTrue(form.isFinishing());

        // Both lists ask the server at once, and each failure is told.
        app.backend.outage = -1;
        app.launch(WalletTransactionActivity.class, new Intent());
        assertNetworkFailureShown(2);
        app.backend.outage = 0;
        app.launch(WalletTransactionActivity.class, new Intent());
        // Only the cancel call fails here, so the wallet keeps 15.5: the 10 taken from 25.5 by the
        // earlier submit is not returned.
        app.backend.outage = -1;
        row(list(WalletTransactionFragment.class), 0).findViewById(R.id.tvCancelWalletRequest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        app.idle();
        assertNetworkFailureShown(1);
        assertEquals(15.5, provider.get("wallet").getAsDouble(), 0.001);
    }

    /** The progress dialog is gone and the user was told, for each failed call, that the server is not reachable. */
    private static void assertNetworkFailureShown(int calls) {
        // Toasts are counted over the whole test, so this is only a lower bound; the message
        // itself is checked by AppDriver against the http_error_502 string.
        assertTrue(ShadowToast.shownToastCount() >= calls);
        AppDriver.assertToldAndFreed(R.string.http_error_502);
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        for (Fragment f : ((AppCompatActivity) app.current).getSupportFragmentManager().getFragments()) {
            // A fragment of that type that is not attached fails the test with its name rather
            // than returning null.
            if (type.isInstance(f)) return f.requireView().findViewById(R.id.rcvWalletData);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates row views only during layout, so measuring at exactly 480 by 1600
        // and laying out makes the row at the position exist; without it findViewByPosition gives
        // null. Calling it again after a change picks up the updated row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(int id) {
        // Expected texts come from resources, so the assertions follow the app's wording rather
        // than literal strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
