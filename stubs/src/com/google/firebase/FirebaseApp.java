/* Stand-in for Firebase's FirebaseApp: only keeps the application context, so that FirebaseInstanceId can keep
 * its device token in the app's SharedPreferences. The Application calls FirebaseApp.initializeApp(this). */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
