/*
 * Builds one Retrofit instance on first use, from the base_url string resource and a Gson
 * converter, and hands that same instance to every later caller.
 */
package com.raldatix.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raldatix.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client on the server address setting (string base_url). Callbacks are run on the
 * main thread.
 */
public class ApiFactory {

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient(Context context) {
        // Later calls ignore their context, so base_url is read only once per process.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each callback is posted to the main looper, so onResponse and
                            // onFailure may touch views.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
