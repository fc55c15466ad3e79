package com.tellavio.android;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for classes that have none, and signs in anonymously at
 * start so that the notification switch and the messaging token are mirrored.
 */
public class OwyApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Notifications.userLogin();
    }

    public static Context getAppContext() {
        return context;
    }
}
