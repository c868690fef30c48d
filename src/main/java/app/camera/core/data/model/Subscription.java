package app.camera.core.data.model;

/** A camera's subscription, as the cloud gives it with the camera. */
public class Subscription {

    public enum Type {
        StreamForFree
    }

    private Type type;

    public Type getType() {
        return type;
    }
}
