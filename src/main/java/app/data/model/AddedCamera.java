package app.data.model;

/**
 * A camera added to the account, as the cloud gives it.
 */
public class AddedCamera {

    private long id;
    private String name;
    private String mac;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The camera's MAC address, as the cloud knows it; null for a camera added otherwise. */
    public String getMac() {
        return mac;
    }
}
