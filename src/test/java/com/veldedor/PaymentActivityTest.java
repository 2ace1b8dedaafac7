/*
 * Drives PaymentActivity through AppDriver against the stub backend and checks the wallet, the
 * card list and the gateway tabs both on screen and in the backend's stored JSON. Each test gets a
 * fresh driver with a signed-in provider. The wallet checks read that provider object straight
 * after an action, so it is the same object the backend updates. Card tests go through the
 * add-card dialog and ShadowStripe, which hands out a token only after answerNextWith queues one.
 * Failure tests set backend.outage to -1 before an action and expect the 502 message with progress
 * released.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.veldedor.stubs.stripe.ShadowStripe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/** Job 13: payment gateways, cards (add, select, delete), PayPal, adding to the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Fresh per test; its current activity is what view, click and type act on.
     */
    private AppDriver app;
    /**
     * The signed-in provider's backend record; wallet assertions read it directly after each
     * action.
     */
    private JsonObject provider;

    @Before
    public void setUp() {
        // Signing in before every test gives PaymentActivity a stored session to load with.
        app = new AppDriver();
        provider = app.signIn();
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * Expected messages come from the app's own string resources, so assertions follow any change
     * to the wording.
     */
    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Taps the add control, types, then taps it again to submit.
     * walletAmountNeedsAValidAmountAndACard re-submits after an error with only a type and one
     * tap, so the field stays ready after the first round.
     */
    private void addToWallet(String amount) {
        app.click(R.id.tvAddWalletAmount);
        app.type(R.id.etWalletAmount, amount);
        app.click(R.id.tvAddWalletAmount);
    }

    /** Opens the add-card form, fills it and taps its OK button; gives back the form. */
    private Dialog addCard(String number, String month, String year, String cvv) {
        app.click(R.id.tvAddCard);
        // The tap shows the form as a dialog, and the latest shown dialog is taken as that form.
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.etCreditCardNumber)).setText(number);
        ((TextView) form.findViewById(R.id.etMonth)).setText(month);
        ((TextView) form.findViewById(R.id.etYear)).setText(year);
        ((TextView) form.findViewById(R.id.etCvv)).setText(cvv);
        // The right-hand dialog button is the form's OK, which validates the fields and asks for a
        // token.
        form.findViewById(R.id.btnDialogAlertRight).performClick();
        // Lets the work queued by OK finish, so toasts and backend changes are in place before the
        // caller asserts.
        app.idle();
        // The form stays open after an error, so callers can press OK again on it or dismiss it.
        return form;
    }

    /**
     * Read live from the stub, so each call reflects the cards stored so far; the seed holds one
     * card ending 4242.
     */
    private JsonArray cards() {
        return app.backend.list("cards");
    }

    @Test
    public void addsToTheWalletWithTheDefaultCard() {
        // The seeded provider starts with 25.50 USD, a single gateway and a default card shown
        // masked as ****4242.
        app.launch(PaymentActivity.class, new Intent());
        List<String> texts = AppDriver.texts(app.current);
        assertTrue(texts.toString(), texts.contains("25.50 USD") && texts.contains("Stripe") && texts.contains("****4242"));

        // 25.50 + 10 = 35.50, checked on the label and in the stored wallet with a 0.001 tolerance
        // for the double.
        addToWallet("10");
        assertEquals("35.50 USD", text(R.id.tvWalletAmount));
        assertEquals(35.5, provider.get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void cardsAreAddedSelectedAndDeleted() {
        app.launch(PaymentActivity.class, new Intent());
        // The processor is a billing service: unless told otherwise, it refuses to make a token.
        Dialog form = addCard("5555555555554444", "12", "30", "123");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("billing service"));
        // The refused token means no card reaches the backend; only the seeded one remains.
        assertEquals(1, cards().size());

        // Queues one token for the next request, so pressing OK again on the same open form now
        // succeeds.
        ShadowStripe.answerNextWith(new Token("tok_test_4444", false, new Date(), false, new Card("5555555555554444", 12, 2030, "123")));
        form.findViewById(R.id.btnDialogAlertRight).performClick();
        app.idle();
        // A successful add closes the form, and the new card is appended after the seeded one at
        // index 1.
        assertFalse(form.isShowing());
        assertEquals(2, cards().size());
        // The card type stored by the backend follows from the card number, not from anything the
        // form sends.
        assertEquals("MasterCard", cards().get(1).getAsJsonObject().get("card_type").getAsString());
        // The new card shows as the list's second row, masked to its last four digits.
        RecyclerView list = app.view(R.id.rcvStripCards);
        assertEquals("****4444", AppDriver.texts(list.getChildAt(1)).get(0));

        // Tapping a card row makes it the default. Afterwards exactly one card is flagged, and the
        // selected mark moves to that row.
        list.getChildAt(1).findViewById(R.id.llCard).performClick();
        app.idle();
        assertTrue(cards().get(1).getAsJsonObject().get("is_default").getAsBoolean());
        assertFalse(cards().get(0).getAsJsonObject().get("is_default").getAsBoolean());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivSelected).getVisibility());

        // Deleting the default card makes the one left the default.
        list.getChildAt(1).findViewById(R.id.ivDeleteCard).performClick();
        // The second button of the confirm dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        app.idle();
        assertEquals(1, cards().size());
        assertEquals("4242", cards().get(0).getAsJsonObject().get("last_four").getAsString());
        assertTrue(cards().get(0).getAsJsonObject().get("is_default").getAsBoolean());
        // The list shrinks with the backend, down to the single remaining card.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cardFormErrorsAreShownAndNoCardIsAdded() {
        app.launch(PaymentActivity.class, new Intent());
        // Each bad field shows its own toast and keeps the form open, so each form is dismissed
        // before the next addCard opens another.
        Dialog form = addCard("", "12", "30", "123");
        assertEquals(string(R.string.msg_enter_card_number), ShadowToast.getTextOfLatestToast());
        form.dismiss();
        // Month 13 is out of the 1–12 range.
        addCard("4242424242424242", "13", "30", "123").dismiss();
        assertEquals(string(R.string.msg_enter_valid_month), ShadowToast.getTextOfLatestToast());
        // This number differs from the valid 4242 number only in its last digit, and it is refused
        // as invalid.
        addCard("4242424242424241", "12", "30", "123");
        assertEquals(string(R.string.msg_number_invalid), ShadowToast.getTextOfLatestToast());
        // None of the three attempts stored a card.
        assertEquals(1, cards().size());
    }

    @Test
    public void walletAmountNeedsAValidAmountAndACard() {
        // Removing the only seeded card before launch leaves the activity with no card to charge.
        cards().remove(0);
        app.launch(PaymentActivity.class, new Intent());
        // A zero amount is refused before the card check.
        addToWallet("0");
        assertEquals(string(R.string.msg_plz_enter_valid_amount), ShadowToast.getTextOfLatestToast());
        // The field is already open from the first round, so typing and one tap submit again.
        app.type(R.id.etWalletAmount, "10");
        app.click(R.id.tvAddWalletAmount);
        assertEquals(string(R.string.msg_plz_add_card_first), ShadowToast.getTextOfLatestToast());
        // Neither refusal changed the wallet, on screen or in the backend.
        assertEquals("25.50 USD", text(R.id.tvWalletAmount));
        assertEquals(25.5, provider.get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void networkFailuresHideTheProgressAndTellTheUser() {
        // With outage at -1 the launch's own loading fails, and the 502 message must appear with
        // the progress freed.
        app.backend.outage = -1;
        app.launch(PaymentActivity.class, new Intent());
        AppDriver.assertToldAndFreed(R.string.http_error_502);

        // Loads the screen with the backend up and then breaks it, so the list is filled but every
        // later action fails.
        app.backend.outage = 0;
        app.launch(PaymentActivity.class, new Intent());
        app.backend.outage = -1;
        RecyclerView list = app.view(R.id.rcvStripCards);
        list.getChildAt(0).findViewById(R.id.llCard).performClick();
        app.idle();
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        list.getChildAt(0).findViewById(R.id.ivDeleteCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        app.idle();
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        // A token is queued so the add-card attempt gets past the processor and fails at the
        // backend instead.
        ShadowStripe.answerNextWith(new Token("tok_test_4444", false, new Date(), false, new Card("5555555555554444", 12, 2030, "123")));
        addCard("5555555555554444", "12", "30", "123");
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        addToWallet("10");
        AppDriver.assertToldAndFreed(R.string.http_error_502);
        // None of the failed actions changed the stored cards or the wallet.
        assertEquals(1, cards().size());
        assertEquals(25.5, provider.get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void payPalHasItsOwnTabAndChargesNothing() {
        // A second gateway appended to the stub's list before launch gives the screen a second
        // tab.
        JsonObject payPal = new JsonObject();
        payPal.addProperty("_id", "586f7db95847c8704f537bd6");
        payPal.addProperty("name", "PayPal");
        payPal.addProperty("payment_key_id", "");
        app.backend.list("payment_gateways").add(payPal);
        app.launch(PaymentActivity.class, new Intent());

        TabLayout tabs = app.view(R.id.paymentTabsLayout);
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        app.idle();
        // The second tab shows the PayPal message instead of the card list.
        assertTrue(AppDriver.texts(app.current).contains(string(R.string.text_paypal_message)));

        // Adding from the PayPal tab leaves the wallet at its seeded 25.5.
        addToWallet("10");
        assertEquals(25.5, provider.get("wallet").getAsDouble(), 0.001);
    }
}
