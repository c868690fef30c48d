package app.network;

/**
 * Whether a camera is connected to the cloud.
 */
public enum CameraStatus2 {
    Connected,
    Disconnected
}
