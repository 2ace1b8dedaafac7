// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the sign-in callback, with the members the app calls only.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
