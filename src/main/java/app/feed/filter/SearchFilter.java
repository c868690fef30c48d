/*
 * Removes, in place, camera events that don't match a free-text query. An event stays if the query
 * appears in its event-type label, in its date formatted with the app's date-time format, or in
 * the name of its camera. Camera-name matches are collected once into an id set, so each event
 * needs only a set lookup for that test.
 */
package app.feed.filter;

import androidx.annotation.NonNull;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import app.data.device.repository.DeviceRepository;
import app.data.model.AddedCamera;
import app.util.DateFormats;

import java.text.DateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchFilter implements EventFilter {

    private final String query;
    private final EventLabelResolver labeler = new TypeLabelResolver(M2Application.getAppContext());

    public SearchFilter(@NonNull String query) {
        // Lowercased once here; each candidate string is lowercased too, so matching ignores case,
        // e.g. query "Door" matches a camera named "Front DOOR".
        this.query = query.toLowerCase();
    }

    @Override
    public void filter(@NonNull List<CameraEvent> events, @NonNull DeviceRepository cameraManager) {
        DateFormat format = DateFormats.getDateTimeFormat(M2Application.getAppContext());
        List<AddedCamera> cameras = cameraManager.getCameras();

        // Holds camera ids, not event ids: the ids of cameras whose name contains the query.
        Set<Long> eventIds = new HashSet<>();
        for (AddedCamera camera : cameras) {
            if (camera.getName().toLowerCase().contains(query))
                eventIds.add(camera.getId());
        }

        // Iterates backward so that removing index i leaves the indices still to be visited
        // unchanged.
        for (int i = events.size() - 1; i >= 0; --i) {
            CameraEvent event = events.get(i);

            if (labeler.getLabel(event.getEventType()).toLowerCase().contains(query) ||
                    format.format(event.getDate()).toLowerCase().contains(query) ||
                    eventIds.contains(event.getCameraId())) {
                continue;
            }

            events.remove(i);
        }
    }
}
