package app.data.event;

import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.mobile.sdk.core.remote.api.event.EventApi;
import app.session.AppSession;
import app.shared.core.common.logging.Logger2;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The events of the account's cameras, loaded from the cloud camera by camera.
 */
public class EventRepository {

    private static final String TAG = "EventRepository";

    private final EventApi api;
    private final AppSession session;
    /** Each camera's events, once loaded. */
    private final Map<Long, List<CameraEvent>> loaded = new ConcurrentHashMap<>();

    public EventRepository(EventApi api, AppSession session) {
        this.api = api;
        this.session = session;
    }

    /**
     * All events, newest first, again as each camera's events arrive. They are loaded whenever the
     * cloud can be reached: at first, and each time the connection comes back. A camera whose
     * events cannot be loaded is left out.
     */
    public Observable<List<CameraEvent>> observeEvents() {
        return NetworkChangeReceiver.observeNetworkState()
                .filter(state -> state == NetworkChangeReceiver.CONNECTED)
                .switchMap(connected -> session.getCameras().take(1)
                        .flatMapIterable(cameras -> cameras)
                        .flatMapMaybe(camera -> api.getEvents(camera.getId())
                                .doOnSuccess(events -> loaded.put(camera.getId(), events))
                                .toMaybe()
                                .doOnError(error -> Logger2.error(TAG, "getEvents()::Failed " + camera.getId(), error))
                                .onErrorComplete())
                        .map(events -> allEvents()));
    }

    /** Whether the events of all these cameras have been loaded. */
    public boolean areEventsLoaded(List<Long> cameraIds) {
        return loaded.keySet().containsAll(cameraIds);
    }

    private List<CameraEvent> allEvents() {
        List<CameraEvent> events = new ArrayList<>();
        for (List<CameraEvent> cameraEvents : loaded.values()) {
            events.addAll(cameraEvents);
        }
        Collections.sort(events, (first, second) -> Long.compare(second.getTimestamp(), first.getTimestamp()));
        return events;
    }
}
