/*
 * Sends info-level messages straight to Android's Log.i with the given tag.
 */
package com.raldatix.helper;

import android.util.Log;

public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
