/* Stand-in for OpenTok's Session: no streaming server here. An in-process registry keeps the connected sessions and
 * the published streams: connect calls back onConnected, then hands over the streams already published on that
 * session id; a stream published later reaches every other Session connected to the id (onStreamReceived), and
 * when its publisher is destroyed or its session disconnects they get onStreamDropped. Callbacks are posted to
 * the main looper. */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String archiveId, String archiveName);

        void onArchiveStopped(Session session, String archiveId);
    }

    public static class Builder {
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    private static final List<Session> CONNECTED = new ArrayList<>();
    private static final List<Stream> STREAMS = new ArrayList<>();
    private final String sessionId;
    private SessionListener sessionListener;
    private boolean connecting;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /* Nothing is archived by the stand-in, so this listener is never called. */
    public void setArchiveListener(ArchiveListener listener) {
    }

    public void connect(String token) {
        connecting = true;
        post(() -> {
            if (!connecting) {
                return;
            }
            CONNECTED.add(this);
            sessionListener.onConnected(this);
            for (Stream stream : new ArrayList<>(STREAMS)) {
                if (stream.session != this && stream.session.sessionId.equals(sessionId) && CONNECTED.contains(this)) {
                    sessionListener.onStreamReceived(this, stream);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        for (Stream stream : new ArrayList<>(STREAMS)) {
            if (stream.session == this) {
                unpublish(stream);
            }
        }
        if (CONNECTED.remove(this)) {
            post(() -> sessionListener.onDisconnected(this));
        }
    }

    public void publish(PublisherKit publisher) {
        Stream stream = new Stream(this, publisher);
        publisher.stream = stream;
        STREAMS.add(stream);
        post(() -> publisher.publisherListener.onStreamCreated(publisher, stream));
        for (Session viewer : viewers()) {
            post(() -> viewer.sessionListener.onStreamReceived(viewer, stream));
        }
    }

    void unpublish(Stream stream) {
        STREAMS.remove(stream);
        stream.publisher.stream = null;
        post(() -> stream.publisher.publisherListener.onStreamDestroyed(stream.publisher, stream));
        for (Session viewer : viewers()) {
            post(() -> viewer.sessionListener.onStreamDropped(viewer, stream));
        }
    }

    private List<Session> viewers() {
        List<Session> viewers = new ArrayList<>();
        for (Session session : CONNECTED) {
            if (session != this && session.sessionId.equals(sessionId)) {
                viewers.add(session);
            }
        }
        return viewers;
    }

    public void subscribe(SubscriberKit subscriber) {
        post(() -> subscriber.subscriberListener.onConnected(subscriber));
    }
}
