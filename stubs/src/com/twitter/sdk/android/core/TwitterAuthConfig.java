/* Stand-in for Twitter Kit's TwitterAuthConfig: the consumer key and secret are not used by the stand-in. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
