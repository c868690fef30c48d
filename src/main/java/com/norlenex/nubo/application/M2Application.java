package com.norlenex.nubo.application;

import android.app.Application;
import android.content.Context;

import app.session.UserSession;

/**
 * The application: creates and holds the program's long-lived objects and hands them out.
 */
public class M2Application extends Application {

    private static final String LANGUAGE_FORMAT = "Welcome language %s";

    /** The setting (a system property) that points the app at its cloud server. */
    public static final String API_BASE_URL_SETTING = "nubo.api.baseUrl";
    public static final String DEFAULT_API_BASE_URL = "https://rest.camera-service.example:443";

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

    /** The cloud server's base URL, without the API path. */
    public static String getApiBaseUrl() {
        return System.getProperty(API_BASE_URL_SETTING, DEFAULT_API_BASE_URL);
    }

    public static UserSession getUserSession() {
        return instance.session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }
}
