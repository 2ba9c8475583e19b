/* Stand-in for OpenTok's Subscriber: shows a stream of the stand-in registry (see Session) as a plain dark View. */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {
    public static class Builder {
        private final Context context;

        public Builder(Context context, Stream stream) {
            this.context = context;
        }

        public Subscriber build() {
            return new Subscriber(context);
        }
    }

    private Subscriber(Context context) {
        super(context);
    }
}
