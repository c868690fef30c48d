package com.norlenex.nubo.data.model.zone;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone of the account (a place such as a home or a shop) and the ids of the cameras in it, as
 * the cloud gives it.
 */
public class Zone {

    private long id;
    private String name;
    private List<Long> cameraIds = new ArrayList<>();
    private boolean hidden;

    public Zone(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Long> getCameraIds() {
        return cameraIds;
    }

    public void setCameraIds(List<Long> cameraIds) {
        this.cameraIds = cameraIds;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
