/*
 * Wraps the single progress dialog kept by Constants, fetches a URL body as text with a blocking
 * GET, and turns a geocoding JSON reply into a Place built from its first result. Parse failures
 * are logged and become null, so callers must check the Place before using it.
 */
package com.raldatix.helper;

import android.content.Context;

import com.raldatix.comman.Bean.Place;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Progress dialog (the same one as Constants'), a plain GET, and the geocoding answer.
 */
public class CommonUtils {

    /**
     * Passes a fixed text to Constants.showProgressDialog, so any dialog already open is dismissed
     * first and then replaced.
     */
    public static void createProgressDialog(Context context, int msgResId) {
        Constants.showProgressDialog(context, "Loading...");
    }

    public static void hideProgressDialog() {
        Constants.hideProgressDialog();
    }

    /*body text of a GET*/
    public String downloadUrl(String strUrl) throws IOException {
        // openConnection does not connect yet; getInputStream does, and it blocks, so callers must
        // run this off the UI thread.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line gets '\n' back: "\r\n" endings become
                // "\n", and a body that is not empty always ends with a newline.
                builder.append(line).append('\n');
            }
            reader.close();
            return builder.toString();
        } finally {
            // In finally, so the connection is released after a successful read and also when the
            // stream throws IOException.
            urlConnection.disconnect();
        }
    }

    /*first result of a geocode answer; null when it has none*/
    public Place getAddressFromGeocode(String json) {
        try {
            // getJSONArray and getJSONObject(0) throw JSONException when "results" is missing or
            // empty, for example {"results":[]}, and the catch below turns that into null.
            JSONObject result = new JSONObject(json).getJSONArray("results").getJSONObject(0);
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            // optString gives "" when formatted_address is absent, so a Place can have coordinates
            // and an empty address.
            return new Place(location.getDouble("lat"), location.getDouble("lng"), result.optString("formatted_address"));
        } catch (JSONException | NullPointerException e) {
            ExceptionHandler.printStackTrace(e);
            return null;
        }
    }

    /**
     * Gives the same result as getAddressFromGeocode for the same input.
     */
    public Place getDataFromGeocode(String json) {
        return getAddressFromGeocode(json);
    }
}
