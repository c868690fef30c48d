package app.data.model;

import android.graphics.Bitmap;

/**
 * A camera added to the account, as the cloud gives it.
 */
public class AddedCamera {

    private long id;
    private String name;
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
