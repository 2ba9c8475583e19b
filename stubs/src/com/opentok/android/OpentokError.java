/* Stand-in for OpenTok's OpentokError. */
package com.opentok.android;

/**
 * Unlike OpenTok's error, this holds only a message, with no error code or domain.
 */
public class OpentokError {
    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
