package app.feed.filter;

import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;

/**
 * What the feed's filters compare, for each choice that the filter panel keeps: type 0 maps a
 * camera's MAC address to its name, type 1 an event type to its label.
 */
public class FilterDao {

    /** The value for the choice; the choice itself when nothing is known for it. */
    public String getFilterValue(int type, String id) {
        if (type == 1) {
            return new CameraLabelResolver(M2Application.getAppContext()).getLabel(id);
        }
        for (AddedCamera camera : M2Application.getAccount().getAddedCameras()) {
            if (id.equals(camera.getMac())) {
                return camera.getName();
            }
        }
        return id;
    }
}
