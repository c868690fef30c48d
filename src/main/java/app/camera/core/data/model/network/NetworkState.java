package app.camera.core.data.model.network;

/** Whether a camera is on a network. */
public enum NetworkState {
    Connected, Disconnected
}
