/*
 * Manages the saved payment cards on the payment screen. It loads them from the server, adds a
 * card through a dialog, sets a default card, deletes a card and pays with the default card.
 * Adding a card runs in order through validateCardInput, a local Stripe check, Stripe tokenization
 * and then saveCreditCard, which posts the token and appends the card the server returns. The
 * cards list is passed to CardAdapter and scanned by updateSelectedCard, which recomputes
 * selectedCard after each change. All four server calls post the session token, provider id and
 * type 8 as JSON, and each first shows a progress dialog.
 */
package com.veldedor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.CardAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.PaymentCard;
import com.veldedor.response.CardResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on paymentActivity from the base class for the session, the selected gateway, response
 * checks and the wallet payment.
 */
public class CreditCardFragment extends PaymentBaseFragment {
    public static final String TAG = CreditCardFragment.class.getName();
    // Card number already grouped into dash-separated blocks of four digits
    private static final Pattern CARD_NUMBER_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");

    /**
     * These refer to the fields of the most recent add-card dialog, because showAddCardDialog
     * reassigns them each time it builds a new dialog.
     */
    private CustomFontEditTextView cvvEditText, yearEditText, monthEditText, cardNumberEditText;
    private CustomFontTextView addCardButton;
    private RecyclerView recyclerView;
    /**
     * Created once in onActivityCreated. Later loads refill this same object instead of replacing
     * it.
     */
    public ArrayList<PaymentCard> cards;
    private CardAdapter cardAdapter;
    private Dialog addCardDialog;
    /**
     * The first card flagged as default, or null when none is flagged. Only updateSelectedCard
     * sets it.
     */
    private PaymentCard selectedCard;
    /**
     * The last result of detectCardType on the number field, updated on every keystroke and sent
     * with a newly saved card.
     */
    private String cardType;

    /**
     * Only inflates the layout and finds the list and the add-card button. Wiring and the first
     * load wait for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stripe, container, false);
        recyclerView = v.findViewById(R.id.rcvStripCards);
        addCardButton = v.findViewById(R.id.tvAddCard);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must exist before loadCreditCards, because its response handler clears and
        // fills it.
        cards = new ArrayList<>();
        addCardButton.setOnClickListener(this);
        loadCreditCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddCard:
                showAddCardDialog();
                break;
        }
    }

    /**
     * Registers a Stripe token with the server, sending the last four digits Stripe reported, the
     * card type detected while typing and the gateway's method id. On success the returned card is
     * appended and the adapter is created or refreshed. selectedCard is then recomputed in case
     * the new card is the default, and the dialog closes. A server rejection shows its message and
     * leaves the dialog open for another attempt.
     */
    private void saveCreditCard(String paymentToken, String lastFour,
                                String cardType, String paymentId) {
        DialogUtils.showProgress(paymentActivity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", paymentActivity.session.getServerToken());
            object.put("user_id", paymentActivity.session.getProviderId());
            object.put("payment_token", paymentToken);
            object.put("last_four", lastFour);
            object.put("card_type", cardType);
            object.put("payment_id", paymentId);
            object.put("type", 8);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request below still goes out with the fields
            // added so far.
            Logger.logError(TAG, e);
        }
        retrofit2.Call<CardResponse> cardResponseCall = ApiClient.getRetrofit().create(ApiInterface.class).getAddCreditCard(ApiClient.createJsonBody(object));
        cardResponseCall.enqueue(new retrofit2.Callback<CardResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CardResponse> call, retrofit2.Response<CardResponse> response) {
                // Progress is dismissed, and the body read, only after checkResponse accepts the
                // response.
                if (paymentActivity.apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        cards.add(response.body().getCard());
                        setupAdapter();
                        updateSelectedCard();
                        dismissAddCardDialog();
                    } else {
                        DialogUtils.showMessageCode(response.body().getMessage(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CardResponse> call, Throwable t) {
                Logger.logError(TAG, t);
                DialogUtils.showNetworkFailure(paymentActivity);
            }
        });

    }

    /**
     * Fetches every saved card. clear followed by addAll refills the existing list, so the object
     * passed to CardAdapter in setupAdapter is the one that changes. updateSelectedCard runs
     * before setupAdapter, so selectedCard already matches the fresh list.
     */
    private void loadCreditCards() {
        DialogUtils.showProgress(paymentActivity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", paymentActivity.session.getServerToken());
            object.put("user_id", paymentActivity.session.getProviderId());
            object.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        retrofit2.Call<CardResponse> cardResponseCall = ApiClient.getRetrofit().create(ApiInterface.class).getAllCreditCards(ApiClient.createJsonBody(object));
        cardResponseCall.enqueue(new retrofit2.Callback<CardResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CardResponse> call, retrofit2.Response<CardResponse> response) {
                if (paymentActivity.apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        cards.clear();
                        cards.addAll(response.body().getCards());
                        updateSelectedCard();
                        setupAdapter();
                    } else {
                        DialogUtils.showMessageCode(response.body().getMessage(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CardResponse> call, Throwable t) {
                Logger.logError(TAG, t);
                DialogUtils.showNetworkFailure(paymentActivity);
            }
        });

    }

    /**
     * The first call creates the layout manager, the adapter and a single divider decoration.
     * Later calls only notify. Re-running the creation branch would add one more divider
     * decoration each time.
     */
    private void setupAdapter() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        } else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(paymentActivity);
            recyclerView.setLayoutManager(mLayoutManager);
            cardAdapter = new CardAdapter(this, cards);
            recyclerView.setAdapter(cardAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(paymentActivity, LinearLayoutManager.VERTICAL));
        }
    }

    /**
     * Returns early if an add-card dialog is already showing, so repeated taps on the button do
     * not stack dialogs.
     */
    private void showAddCardDialog() {
        if (addCardDialog != null && addCardDialog.isShowing()) {
            return;
        }
        addCardDialog = new Dialog(paymentActivity);
        addCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addCardDialog.setContentView(R.layout.dialog_add_credit_card);
        // The right button keeps the dialog open when validation fails, so the user can correct
        // the field that now has focus.
        addCardDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCardInput()) {
                    submitCard();
                }
            }
        });
        addCardDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCardDialog.dismiss();
            }
        });
        cardNumberEditText = addCardDialog.findViewById(R.id.etCreditCardNumber);
        cvvEditText = addCardDialog.findViewById(R.id.etCvv);
        yearEditText = addCardDialog.findViewById(R.id.etYear);
        monthEditText = addCardDialog.findViewById(R.id.etMonth);
        addTextWatchers();
        // Widens the dialog window to the full screen width.
        WindowManager.LayoutParams layoutParams = addCardDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        addCardDialog.getWindow().setAttributes(layoutParams);
        // Because the dialog is not cancelable, it closes only through the left button or after a
        // successful save.
        addCardDialog.setCancelable(false);
        addCardDialog.show();
    }

    private void dismissAddCardDialog() {
        if (addCardDialog != null && addCardDialog.isShowing()) {
            addCardDialog.dismiss();
        }
    }

    /**
     * Adds auto-formatting to the number field and moves focus from number to month, then to year,
     * then to CVV as each field fills.
     */
    private void addTextWatchers() {
        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            private String digitsOnly(CharSequence source) {
                return source.toString().replaceAll("[^0-9]", "");
            }

            // Inserts a dash after every fourth character, including the last group. For example,
            // 12345 becomes 1234-5 and 12345678 becomes 1234-5678-.
            private String formatWithDashes(CharSequence source) {
                String result = "";
                int counter = 0;
                for (int i = 0, l = source.length(); i < l; i++) {
                    result += source.charAt(i);
                    counter++;
                    if (counter == 4) {
                        result += "-";
                        counter = 0;
                    }
                }
                return result;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the text only when it no longer matches the grouped pattern, and skips
                // an empty field. For example, typing a fifth digit after 1234 gives 12345, which
                // fails the pattern, so it is stripped to digits and rebuilt as 1234-5. Text such
                // as 1234-5678 already matches and is left unchanged.
                if (s.length() > 0 && !CARD_NUMBER_PATTERN.matcher(s).matches()) {
                    String cardNumber = s.toString();
                    cardNumber = digitsOnly(cardNumber);
                    cardNumber = formatWithDashes(cardNumber);
                    // The watcher is detached around setText so the rewrite does not trigger this
                    // handler again on its own output. The cursor is then placed after the rebuilt
                    // text.
                    cardNumberEditText.removeTextChangedListener(this);
                    cardNumberEditText.setText(cardNumber);
                    cardNumberEditText.setSelection(cardNumber.length());
                    cardNumberEditText.addTextChangedListener(this);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check counts the dashes: 19 characters is 16 digits plus three
                // dashes, as in 1234-5678-9012-3456. At that length focus jumps to the month
                // field.
                cardType = detectCardType(s.toString());
                if (cardNumberEditText.getText().toString().length() == 19) {
                    monthEditText.requestFocus();
                }
            }
        });
        yearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two characters complete the year, so focus moves to the CVV field.
                if (yearEditText.getText().toString().length() == 2) {
                    cvvEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        monthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two characters complete the month, so focus moves to the year field.
                if (monthEditText.getText().toString().length() == 2) {
                    yearEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in a fixed order: number, year, month, CVV, then a month above 12. The first
     * failure sets both the message and the focus, so only one toast appears. For example, an
     * empty year together with an empty CVV reports only the year. Any further card checks are
     * left to the Stripe card in submitCard.
     */
    private boolean validateCardInput() {
        String cardNumber = cardNumberEditText.getText().toString();
        String cvv = cvvEditText.getText().toString();
        String month = monthEditText.getText().toString();
        String year = yearEditText.getText().toString();

        // Validations
        String error = null;
        if (TextUtils.isEmpty(cardNumber)) {
            error = getString(R.string.msg_enter_card_number);
            cardNumberEditText.requestFocus();
        } else if (TextUtils.isEmpty(year)) {
            error = this.getString(R.string.msg_enter_year);
            yearEditText.requestFocus();
        } else if (TextUtils.isEmpty(month)) {
            error = getString(R.string.msg_enter_month);
            monthEditText.requestFocus();
        } else if (TextUtils.isEmpty(cvv)) {
            error = getString(R.string.msg_enter_cvv);
            cvvEditText.requestFocus();
        } else if (Integer.valueOf(month) > 12) {
            error = getString(R.string.msg_enter_valid_month);
            monthEditText.requestFocus();
        }

        if (error != null) {
            DialogUtils.showToast(error, paymentActivity);
            return false;
        }
        return true;

    }

    /**
     * Builds a Stripe card from the raw field text and checks it locally. When the check passes,
     * it asks Stripe for a token using the selected gateway's key. The token id and the last four
     * digits go to saveCreditCard together with cardType.
     */
    private void submitCard() {
        DialogUtils.showProgress(paymentActivity, false);
        com.stripe.android.model.Card card = new com.stripe.android.model.Card(
                cardNumberEditText.getText().toString(),
                Integer.valueOf(monthEditText.getText().toString()),
                Integer.valueOf(yearEditText.getText().toString()),
                cvvEditText.getText().toString());

        // When this check fails, the number, expiry and CVC checks below pick a more specific
        // message.
        if (card.validateCard()) {
            String stripeKey = paymentActivity.selectedGateway.getPaymentKeyId();
            final com.stripe.android.Stripe tokenClient = new com.stripe.android.Stripe(paymentActivity);
            tokenClient.createToken(card, stripeKey, new com.stripe.android.TokenCallback() {
                @Override
                public void onSuccess(com.stripe.android.model.Token result) {
                    // saveCreditCard shows progress again, and its own response handler dismisses
                    // it.
                    saveCreditCard(result.getId(), result.getCard().getLast4(),
                            cardType, paymentActivity.selectedGateway.getMethodId());
                }

                @Override
                public void onError(Exception error) {
                    // Tokenization failed: shows Stripe's message and dismisses progress, leaving
                    // the dialog open.
                    DialogUtils.showToast(error.getMessage(), paymentActivity);
                    DialogUtils.dismissProgress();
                }
            });
        } else {
            int message;
            if (!card.validateNumber()) {
                message = R.string.msg_number_invalid;
            } else if (!card.validateExpiryDate()) {
                message = R.string.msg_invalid_month_or_year;
            } else if (!card.validateCVC()) {
                message = R.string.msg_cvc_invalid;
            } else {
                // If all three specific checks pass while validateCard still fails, the general
                // invalid-card message is used.
                message = R.string.msg_card_invalid;
            }
            DialogUtils.showToast(getString(message), paymentActivity);
            DialogUtils.dismissProgress();

        }

    }

    /**
     * Resets selectedCard first, so an empty list or a list with no default card leaves it null.
     * When several cards are flagged, the earliest in list order wins.
     */
    private void updateSelectedCard() {
        selectedCard = null;
        for (PaymentCard card : cards) {
            if (card.isDefaultCard()) {
                selectedCard = card;
                break;
            }
        }
    }

    /**
     * Pays only with a default card, passing its id and the gateway method id to the activity.
     * Otherwise the user is asked to add a card.
     */
    public void payWithSelectedCard() {
        if (selectedCard != null) {
            paymentActivity.addWalletAmount(selectedCard.getId(), paymentActivity.selectedGateway.getMethodId());
        } else {
            DialogUtils.showToast(paymentActivity.getResources().getString(R.string.msg_plz_add_card_first),
                    paymentActivity);
        }

    }

    /**
     * Asks the server to make the card at this position the default. The position indexes cards
     * both when the request is built and again when the response arrives.
     */
    public void selectCard(final int position) {
        DialogUtils.showProgress(paymentActivity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", paymentActivity.session.getServerToken());
            object.put("user_id", paymentActivity.session.getProviderId());
            object.put("type", 8);
            object.put("card_id", cards.get(position).getId());
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        retrofit2.Call<CardResponse> cardResponseCall = ApiClient.getRetrofit().create(ApiInterface.class).selectCreditCard(ApiClient.createJsonBody(object));
        cardResponseCall.enqueue(new retrofit2.Callback<CardResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CardResponse> call, retrofit2.Response<CardResponse> response) {
                if (paymentActivity.apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // All local default flags are cleared first, and then only the chosen card
                        // takes the flag the server returned, so at most one card is marked
                        // default afterwards.
                        for (PaymentCard card : cards) {
                            card.setDefaultCard(false);
                        }
                        cards.get(position).setDefaultCard(response.body().getCard().isDefaultCard());
                        updateSelectedCard();
                        cardAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showMessageCode(response.body().getMessage(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CardResponse> call, Throwable t) {
                Logger.logError(TAG, t);
                DialogUtils.showNetworkFailure(paymentActivity);
            }
        });
    }

    /**
     * Tests the Stripe prefix lists in a fixed order and returns the first brand whose prefixes
     * match the start of the number. Blank input, or a number matching no list, gives Unknown.
     */
    private String detectCardType(String number) {
        String cardType = "Unknown";
        if (DialogUtils.isBlank(number)) {
            return cardType;
        }
        if (DialogUtils.startsWithAny(number, com.stripe.android.model.Card.PREFIXES_AMERICAN_EXPRESS)) {
            cardType = "American Express";
        } else if (DialogUtils.startsWithAny(number, com.stripe.android.model.Card.PREFIXES_DISCOVER)) {
            cardType = "Discover";
        } else if (DialogUtils.startsWithAny(number, com.stripe.android.model.Card.PREFIXES_JCB)) {
            cardType = "JCB";
        } else if (DialogUtils.startsWithAny(number, com.stripe.android.model.Card.PREFIXES_DINERS_CLUB)) {
            cardType = "Diners Club";
        } else if (DialogUtils.startsWithAny(number, com.stripe.android.model.Card.PREFIXES_VISA)) {
            cardType = "Visa";
        } else if (DialogUtils.startsWithAny(number, com.stripe.android.model.Card.PREFIXES_MASTERCARD)) {
            cardType = "MasterCard";
        }
        return cardType;
    }

    /**
     * The cards list is unchanged until the user confirms. onSecondButtonClick closes the dialog
     * and then calls deleteCard, while onFirstButtonClick only closes it.
     */
    public void confirmDeleteCard(final int position) {
        new ConfirmDialog(paymentActivity,
                paymentActivity.getResources().getString(R.string.text_delete_card),
                paymentActivity.getResources().getString(R.string.msg_are_you_sure),
                paymentActivity.getResources().getString(R.string.text_cancel),
                paymentActivity.getResources().getString(R.string.text_ok)) {
            @Override
            public void onFirstButtonClick() {
                dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                dismiss();
                deleteCard(position);
            }
        }.show();
    }

    /**
     * Deletes the card at this position on the server, then updates the local list.
     */
    private void deleteCard(final int position) {
        DialogUtils.showProgress(paymentActivity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", paymentActivity.session.getServerToken());
            object.put("user_id", paymentActivity.session.getProviderId());
            object.put("card_id", cards.get(position).getId());
            object.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        retrofit2.Call<ProviderStatusResponse> responseCall = ApiClient.getRetrofit().create(ApiInterface.class).deleteCreditCard(ApiClient.createJsonBody(object));
        responseCall.enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ProviderStatusResponse> call, retrofit2.Response<ProviderStatusResponse> response) {
                if (paymentActivity.apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // The default flag is read before removal, because afterwards the index no
                        // longer points at that card. For example, with A (default), B and C,
                        // deleting position 0 leaves B and C and calls selectCard(0), which asks
                        // the server to make B the default.
                        if (cards.get(position).isDefaultCard()) {
                            cards.remove(position);
                            if (!cards.isEmpty()) {
                                selectCard(0);
                            } else {
                                updateSelectedCard();
                            }
                        } else {
                            // Removing a card that is not the default keeps the current default.
                            // Only selectedCard is recomputed.
                            cards.remove(position);
                            updateSelectedCard();
                        }
                        // Refreshes the rows immediately. When selectCard(0) was started, its
                        // response refreshes them again once the new default arrives.
                        cardAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showMessageCode(response.body().getMessage(), paymentActivity);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                Logger.logError(TAG, t);
                DialogUtils.showNetworkFailure(paymentActivity);
            }
        });
    }
}
