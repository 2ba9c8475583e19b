package com.raldatix;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application. Holds the ids of the videos whose download is in progress, so a second tap on
 * the same video is not downloaded twice.
 */
public class AppController extends Application {

    private static AppController mInstance;

    public ArrayList<String> arrayList = new ArrayList<>();

    public static AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        /*libraries start-up*/
        FirebaseApp.initializeApp(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
