/* Stand-in for OpenTok's Publisher: no camera; swapCamera only switches the camera index and tells the listener,
 * and destroy unpublishes its stream (see Session). */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    public enum CameraCaptureResolution { HIGH }

    public enum CameraCaptureFrameRate { FPS_30 }

    public interface CameraListener {
        void onCameraChanged(Publisher publisher, int newCameraId);

        void onCameraError(Publisher publisher, OpentokError error);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This stub ignores the setting, unlike OpenTok, where it sets the camera capture
         * resolution; frameRate below is ignored the same way.
         */
        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private CameraListener cameraListener;
    private int cameraId;

    private Publisher(Context context) {
        super(context);
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void swapCamera() {
        cameraId = 1 - cameraId;
        cameraListener.onCameraChanged(this, cameraId);
    }

    public void destroy() {
        if (stream != null) {
            stream.session.unpublish(stream);
        }
    }
}
