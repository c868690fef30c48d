/*
 * Hands each EventApi call to a proxy that Retrofit builds once from that interface. Only
 * fetchEvent changes the result, moving its answer to the main thread. The other two calls come
 * back as the proxy returns them.
 */
package app.mobile.sdk.core.remote.api.event;

import com.norlenex.nubo.data.model.events.CameraEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/** {@link EventApi} over Retrofit. */
public class EventRetrofitApi implements EventApi {

    private final EventApi api;

    public EventRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(EventApi.class);
    }

    @Override
    public Single<List<CameraEvent>> getEvents(long cameraId) {
        // Left on the adapter's own threads, so subscribers that touch views must switch threads
        // themselves.
        return api.getEvents(cameraId);
    }

    @Override
    public Single<CameraEvent> fetchEvent(long eventId) {
        // Answered on the main thread: the feed shows its dialog from the error handler.
        return api.fetchEvent(eventId).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ResponseBody> downloadClip(long eventId) {
        // The interface's @Streaming keeps the clip out of memory. The subscriber reads the body
        // as it arrives and must close it.
        return api.downloadClip(eventId);
    }
}
