package app.mobile.sdk.core.remote.api.factory.header;

/**
 * Which of the app's clients a request goes through: the user's calls or the device calls.
 */
public enum ApiType {
    User, Device
}
