package app.data.model;

/**
 * A camera added to the account, as the cloud gives it.
 */
public class AddedCamera {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
