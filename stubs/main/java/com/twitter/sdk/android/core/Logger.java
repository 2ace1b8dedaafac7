// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves:
// the log sink type a TwitterConfig takes; nothing is logged through it here.
package com.twitter.sdk.android.core;

public interface Logger {
}
