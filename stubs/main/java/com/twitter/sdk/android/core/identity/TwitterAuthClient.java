// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the sign-in client. Twitter's service cannot be reached here, so a sign-in and its e-mail
// request answer their callbacks with a failure, unless a test's own call to answerNextWith has
// set the session and e-mail that the next sign-in hands back, once.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static TwitterSession nextSession;
    private static String nextEmail;
    private String email;

    public TwitterAuthClient() {
    }

    /** For tests: the next sign-in succeeds with this session, and its e-mail request with this address. */
    public static void answerNextWith(TwitterSession session, String email) {
        nextSession = session;
        nextEmail = email;
    }

    /**
     * Calls back before returning, unlike Twitter Kit, which answers only after the sign-in
     * activity's result reaches onActivityResult.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = nextSession;
        email = nextEmail;
        nextSession = null;
        nextEmail = null;
        if (session == null) {
            callback.failure(new TwitterException("Twitter sign-in is not available"));
        } else {
            callback.success(new Result<>(session));
        }
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        String answer = email;
        email = null;
        if (answer == null) {
            callback.failure(new TwitterException("Twitter e-mail request is not available"));
        } else {
            callback.success(new Result<>(answer));
        }
    }

    /**
     * No sign-in activity is ever started here, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
