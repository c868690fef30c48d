package app.data.model.capability;

import com.google.gson.annotations.SerializedName;

/**
 * What a camera can do, as the cloud gives it: talk back through its speaker, and move (PTZ).
 */
public class TalkCapability {

    @SerializedName("talk")
    private boolean talk;

    @SerializedName("ptz")
    private boolean ptz;

    public boolean canTalk() {
        return talk;
    }

    public boolean isPtzSupported() {
        return ptz;
    }
}
