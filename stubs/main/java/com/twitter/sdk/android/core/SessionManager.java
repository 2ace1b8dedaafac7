// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the store of the signed-in session.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {

    void clearActiveSession();
}
