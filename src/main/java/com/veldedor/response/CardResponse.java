/*
 * Carries a card reply from JSON: a list under cards, a single entry under card, a success flag,
 * an error_code and a numeric message, all read back through plain getters.
 */
package com.veldedor.response;

import com.veldedor.model.PaymentCard;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardResponse {

    @Expose
    @SerializedName(value = "cards")
    private List<PaymentCard> cards;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    /**
     * Read independently of cards; whichever of the two keys a reply omits stays null.
     */
    @Expose
    @SerializedName(value = "card")
    private PaymentCard card;

    /**
     * Declared int, so a message value that is not a number makes Gson parsing fail, and a missing
     * one reads 0.
     */
    @Expose
    @SerializedName(value = "message")
    private int message;

    public List<PaymentCard> getCards() {
        return cards;
    }

    /**
     * Gets success.
     *
     * @return the success
     */
    public boolean getSuccess() {
        return success;
    }

    public PaymentCard getCard() {
        return card;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }
}
