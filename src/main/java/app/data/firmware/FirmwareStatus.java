package app.data.firmware;

/**
 * A camera's firmware after an upgrade was tried: whether it still needs the upgrade.
 */
public class FirmwareStatus {

    private final long cameraId;
    private final boolean requiresUpgrade;

    public FirmwareStatus(long cameraId, boolean requiresUpgrade) {
        this.cameraId = cameraId;
        this.requiresUpgrade = requiresUpgrade;
    }

    public long getCameraId() {
        return cameraId;
    }

    public boolean requiresUpgrade() {
        return requiresUpgrade;
    }
}
