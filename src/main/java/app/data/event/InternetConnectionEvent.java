package app.data.event;

/**
 * The app's connection to the cloud, as posted on the {@link app.data.event.bus.Bus}.
 */
public enum InternetConnectionEvent {
    Online,
    Offline,
    /** A network, but the cloud does not answer. */
    ServerDown
}
