package app.data.model;

import app.camera.core.data.model.Subscription;

/**
 * A camera added to the account, as the cloud gives it.
 */
public class AddedCamera {

    private long id;
    private String name;
    private long zoneId;
    /** A camera that its own hotspot wizard can set up again. */
    private boolean troubleshootable;
    private boolean canManageWifi;
    private Subscription subscription;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getZoneId() {
        return zoneId;
    }

    public boolean isTroubleshootable() {
        return troubleshootable;
    }

    public boolean canManageWifi() {
        return canManageWifi;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
