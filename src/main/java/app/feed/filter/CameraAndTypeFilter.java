/*
 * Filters a list of camera events in place, keeping only events whose camera and event-type label
 * appear in two allowed sets. The name set is first turned into allowed numeric camera ids by
 * matching it against the repository's cameras. Events are then removed if they fail either test.
 * An empty set allows every value on its side.
 */
package app.feed.filter;

import androidx.annotation.NonNull;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import app.data.device.repository.DeviceRepository;
import app.data.model.AddedCamera;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraAndTypeFilter implements EventFilter {

    private final Set<String> cameraIds = new HashSet<>();
    private final Set<String> eventTypes = new HashSet<>();
    private final EventLabelResolver labeler = new CameraLabelResolver(M2Application.getAppContext());

    public CameraAndTypeFilter(Set<String> cameraIds, Set<String> eventTypes) {
        this.cameraIds.addAll(cameraIds);
        this.eventTypes.addAll(eventTypes);
    }

    @Override
    public void filter(@NonNull List<CameraEvent> eventList, @NonNull DeviceRepository cameraList) {
        List<AddedCamera> cameras = cameraList.getCameras();

        // Camera ids whose name is in cameraIds, or every camera id when cameraIds is empty; an
        // event from a camera not in the repository never passes.
        Set<Long> allowedCameraIds = new HashSet<>();
        for (AddedCamera camera : cameras) {

            if(!cameraIds.isEmpty()){
                if(!cameraIds.contains(camera.getName())) continue;
            }

            allowedCameraIds.add(camera.getId());
        }

        // Walking from the end means remove(i) only shifts items already visited, so no event is
        // skipped.
        for (int i = eventList.size() - 1; i >= 0; --i) {
            CameraEvent event = eventList.get(i);

            // The event type is compared through its resolved label, so eventTypes must hold
            // labels as the resolver produces them, not raw type codes.
            if ((eventTypes.isEmpty() || eventTypes.contains(labeler.getLabel(event.getEventType()))) &&
                    allowedCameraIds.contains(event.getCameraId())) {
                continue;
            }

            eventList.remove(i);
        }
    }
}
