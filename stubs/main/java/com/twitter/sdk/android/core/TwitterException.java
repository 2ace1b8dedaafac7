// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the error a failed call hands to its Callback.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
