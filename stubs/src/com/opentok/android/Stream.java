/* Stand-in for OpenTok's Stream: a published stream in the stand-in's in-process registry (see Session). */
package com.opentok.android;

public class Stream {
    final Session session;
    final PublisherKit publisher;

    Stream(Session session, PublisherKit publisher) {
        this.session = session;
        this.publisher = publisher;
    }
}
