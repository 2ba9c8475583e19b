/* Stand-in for OpenTok's SubscriberKit: no video; its view is a plain dark View standing in for the stream. */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Here the stored listener only ever gets onConnected, from Session.subscribe; unlike OpenTok,
 * onDisconnected and onError never arrive.
 */
public class SubscriberKit {
    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    SubscriberListener subscriberListener;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();

    SubscriberKit(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public View getView() {
        return view;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }
}
