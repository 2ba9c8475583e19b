/* Stand-in for Twitter Kit's TwitterCore and REST client: no Twitter API here; verifyCredentials answers with the
 * session's stand-in account as a User, calling back at once on the calling (main) thread. */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Hands out one shared instance; each verifyCredentials builds a User from the session and wraps
 * it in Answer, a Call that already holds its success response.
 */
public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }

    public static class TwitterApiClient {
        private final TwitterSession session;

        TwitterApiClient(TwitterSession session) {
            this.session = session;
        }

        public AccountService getAccountService() {
            return new AccountService(session);
        }
    }

    public static class AccountService {
        private final TwitterSession session;

        AccountService(TwitterSession session) {
            this.session = session;
        }

        public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            User user = new User();
            user.name = session.name;
            user.profileImageUrl = session.picture;
            return new Answer<>(user);
        }
    }

    private static class Answer<T> implements Call<T> {
        private final T body;
        private boolean executed, canceled;

        Answer(T body) {
            this.body = body;
        }

        @Override
        public Response<T> execute() {
            // Nothing stops a second run here, unlike Retrofit, which throws when a call is
            // executed twice.
            executed = true;
            return Response.success(body);
        }

        @Override
        public void enqueue(retrofit2.Callback<T> callback) {
            callback.onResponse(this, execute());
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new Answer<>(body);
        }

        @Override
        public Request request() {
            throw new UnsupportedOperationException("No HTTP request stands behind this stand-in call");
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
