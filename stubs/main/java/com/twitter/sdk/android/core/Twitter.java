// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the kit's entry point, which keeps the configuration it is started with.
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
