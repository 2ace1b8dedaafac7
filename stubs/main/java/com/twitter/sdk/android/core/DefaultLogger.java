// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the log sink at a given android.util.Log level.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
