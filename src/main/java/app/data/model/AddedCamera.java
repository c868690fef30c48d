package app.data.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.camera.core.data.model.Subscription;
import app.network.CameraStatus2;

/**
 * A camera added to the account, as the cloud gives it.
 */
public class AddedCamera {

    private long id;
    private String name;
    private long zoneId;
    /** A camera that its own hotspot wizard can set up again. */
    private boolean troubleshootable;
    private boolean doorbell;
    private boolean canManageWifi;
    private Subscription subscription;
    private String mac;
    private boolean online;
    private boolean armed;
    /** The owner has turned the camera's stream off. */
    private boolean streamDisabled;
    private boolean recording;
    private boolean hasMicrophone;
    /** The last picture seen from the camera, kept while the app runs. */
    private transient Bitmap preview;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name, or the MAC address of a camera that has none. */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? mac : name;
    }

    public long getZoneId() {
        return zoneId;
    }

    public boolean isTroubleshootable() {
        return troubleshootable;
    }

    public boolean isDoorbell() {
        return doorbell;
    }

    public boolean canManageWifi() {
        return canManageWifi;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /** The camera's MAC address, as the cloud knows it; null for a camera added otherwise. */
    public String getMac() {
        return mac;
    }

    public CameraStatus2 getStatus() {
        return online ? CameraStatus2.Connected : CameraStatus2.Disconnected;
    }

    public boolean isArmed() {
        return armed;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public boolean isStreamDisabled() {
        return streamDisabled;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean hasMicrophone() {
        return hasMicrophone;
    }

    public boolean hasPreview() {
        return preview != null;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }
}
