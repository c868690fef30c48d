package app.data.model;

import app.camera.core.data.model.Subscription;

/**
 * A camera added to the account, as the cloud gives it.
 */
public class AddedCamera {

    private long id;
    private String name;
    private boolean canManageWifi;
    private Subscription subscription;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean canManageWifi() {
        return canManageWifi;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
