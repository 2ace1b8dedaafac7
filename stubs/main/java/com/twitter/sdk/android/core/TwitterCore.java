// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// holds the session store. The stand-in sign-in keeps no session in it.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>() {
        @Override
        public void clearActiveSession() {
            // No session is kept, so there is nothing to clear.
        }
    };

    /**
     * Needs no earlier Twitter.initialize here, unlike Twitter Kit, whose getInstance throws
     * IllegalStateException until it is called.
     */
    public static TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
