package app.data.model.capability;

import com.google.gson.annotations.SerializedName;

/**
 * Which PTZ moves a camera makes, as the cloud gives them.
 */
public class PtzCapability {

    @SerializedName("panTilt")
    private boolean panTilt;

    @SerializedName("zoom")
    private boolean zoom;

    public boolean isPanTiltSupported() {
        return panTilt;
    }

    public boolean isZoomSupported() {
        return zoom;
    }
}
