/* Stand-in for OpenTok's video renderer: nothing is rendered (the view is a plain dark View), so styles are ignored. */
package com.opentok.android;

public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    public void setStyle(String key, String value) {
    }
}
