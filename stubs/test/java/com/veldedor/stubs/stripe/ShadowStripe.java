// Stripe payment processor stand-in for Robolectric: Stripe's client is real, but the processor
// behind its token call is a billing service, so the card token call refuses, unless a test's own
// call has set the token it hands back (once, for the next call).
package com.veldedor.stubs.stripe;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Stripe.class)
public class ShadowStripe {
    private static Token token;

    /** Makes the next token call answer onSuccess with this token; the calls after it refuse again. */
    public static void answerNextWith(Token next) {
        token = next;
    }

    /**
     * Card and key are ignored; the real call validates both and contacts Stripe.
     */
    @Implementation
    protected void createToken(Card card, String publishableKey, final TokenCallback callback) {
        final Token answer = token;
        token = null;
        // Answered on the main looper, as the client's own task does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    callback.onSuccess(answer);
                } else {
                    callback.onError(new Exception("Card payments are a billing service; no token is made here"));
                }
            }
        });
    }
}
