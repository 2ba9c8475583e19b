/* Stand-in for OpenTok's PublisherKit: no camera or video; its view is a plain dark View standing in for the video. */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    PublisherListener publisherListener;
    Stream stream;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();

    PublisherKit(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public View getView() {
        return view;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }
}
