package com.norlenex.nubo.application;

import android.app.Application;
import android.content.Context;

import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.api.ServiceLocator;
import app.api.ServiceLocatorImpl;
import app.data.event.EventRepository;
import app.data.service.CameraService2;
import app.image.PicassoDownloader;
import app.session.AppSession;
import app.session.SessionManager;
import app.session.UserSession;

/**
 * The application: creates and holds the program's long-lived objects and hands them out.
 */
public class M2Application extends Application {

    private static final String LANGUAGE_FORMAT = "Welcome language %s";

    /** The setting (a system property) that points the app at its cloud server. */
    public static final String API_BASE_URL_SETTING = "nubo.api.baseUrl";
    public static final String DEFAULT_API_BASE_URL = "https://rest.camera-service.example:443";
    /** The path of the app's own API under the base URL. */
    public static final String API_PATH = "/rest/v2.2/";

    private static M2Application instance;

    private UserSession session;
    private AppSession appSession;
    private EventRepository eventRepository;
    private ServiceLocator apiClient;
    private final SessionManager sessionManager = new SessionManager();
    private final AppComponent appComponent = new AppComponent();
    private final NetworkChangeReceiver connectionMonitor = new NetworkChangeReceiver();
    private final CameraService2 cameraService = new CameraService2();
    private final AppController appController = new AppController();
    private Settings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new Settings(this);
        connectionMonitor.register(this);
        PicassoDownloader.init(this);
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

    /** The same base URL in the form the SDK's wizards take: with the API path. */
    public static String getSdkEnvironment() {
        return getApiBaseUrl() + API_PATH;
    }

    /**
     * The app's API clients, over the base-URL setting. Created on first use, so that a run or a
     * test can set the setting first.
     */
    public static synchronized ServiceLocator getApiClient() {
        if (instance.apiClient == null) {
            instance.apiClient = ServiceLocatorImpl.create(getApiBaseUrl(), API_PATH);
        }
        return instance.apiClient;
    }

    public static ServiceLocator getApiComponent() {
        return getApiClient();
    }

    public static ServiceLocator getApiProvider() {
        return getApiClient();
    }

    public static SessionManager getSessionManager() {
        return instance.sessionManager;
    }

    public static UserSession getUserSession() {
        return instance.session;
    }

    /** The signed-in user, with the user's permissions. */
    public static UserSession getUserManager() {
        return instance.session;
    }

    /** The signed-in account's zones and cameras; null when no one is signed in. */
    public static AppSession getAppSession() {
        return instance.appSession;
    }

    public static AppSession getAccount() {
        return instance.appSession;
    }

    public static AppSession getDeviceRepository() {
        return instance.appSession;
    }

    public static AppSession getZoneRepository() {
        return instance.appSession;
    }

    public static AppSession getCameraRepository() {
        return instance.appSession;
    }

    public static AppSession getDataManager() {
        return instance.appSession;
    }

    public static AppSession getCameraManager() {
        return instance.appSession;
    }

    public static AppSession getUserRepository() {
        return instance.appSession;
    }

    /** The signed-in account's camera events. */
    public static EventRepository getEventRepository() {
        return instance.eventRepository;
    }

    /** Follows the network and whether the cloud answers. */
    public static NetworkChangeReceiver getConnectionMonitor() {
        return instance.connectionMonitor;
    }

    /** The cameras' subscriptions come with the account's cameras. */
    public static AppSession getSubscriptionManager() {
        return instance.appSession;
    }

    /** The account's repositories: its session. */
    public static AppSession getRepositories() {
        return instance.appSession;
    }

    /** The additions and removals of the account's cameras: its session. */
    public static AppSession getCameraEvents() {
        return instance.appSession;
    }

    /** The base URL that the SDK's wizards are given: the cloud's, with the API path. */
    public static String getSdkConfig() {
        return getSdkEnvironment();
    }

    public static AppComponent getServices() {
        return instance.appComponent;
    }

    public static AppComponent getAppComponent() {
        return instance.appComponent;
    }

    /** The cameras' settings and capabilities on the cloud. */
    public static CameraService2 getCameraService() {
        return instance.cameraService;
    }

    /** The app's stores of what it keeps while it runs (its cameras' store). */
    public static AppComponent getStoreProvider() {
        return instance.appComponent;
    }

    public static AppComponent getManagerComponent() {
        return instance.appComponent;
    }

    public static AppComponent getDataComponent() {
        return instance.appComponent;
    }

    public static AppController getAppController() {
        return instance.appController;
    }

    public Settings getSettings() {
        return settings;
    }

    /** Starts the given session (null ends it), with the account data that goes with it. */
    public void setSession(UserSession session) {
        this.session = session;
        appSession = session == null ? null : new AppSession(getApiClient());
        eventRepository = session == null ? null : new EventRepository(getApiClient().getEventApi(), appSession);
    }
}
