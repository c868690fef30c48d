package app.feed.filter;

import androidx.annotation.NonNull;

import com.norlenex.nubo.data.model.events.CameraEvent;

import app.data.device.repository.DeviceRepository;

import java.util.List;

/**
 * Narrows a list of events in place, knowing the account's cameras.
 */
public interface EventFilter {

    void filter(@NonNull List<CameraEvent> events, @NonNull DeviceRepository cameras);
}
