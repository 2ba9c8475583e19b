/* Stand-in for Twitter Kit's Twitter entry point: there is no Twitter here, so initialising does nothing. */
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
