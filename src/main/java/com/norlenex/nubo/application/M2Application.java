package com.norlenex.nubo.application;

import android.app.Application;
import android.content.Context;

import app.session.UserSession;

/**
 * The application: creates and holds the program's long-lived objects and hands them out.
 */
public class M2Application extends Application {

    private static final String LANGUAGE_FORMAT = "Welcome language %s";

    private static M2Application instance;

    private UserSession session;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static M2Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getLanguageFormat() {
        return LANGUAGE_FORMAT;
    }

    public static UserSession getUserSession() {
        return instance.session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }
}
