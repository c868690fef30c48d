package core.mobile.app.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a camera's microphone is on, as the cloud gives and takes it.
 */
public class MicrophoneStatus {

    @SerializedName("enabled")
    private final boolean enabled;

    public MicrophoneStatus(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the microphone is on. */
    public boolean isEnabled() {
        return enabled;
    }
}
