package app.feed.adapter;

import com.norlenex.nubo.data.model.events.CameraEvent;

import app.feed.filter.EventFilter;

import java.util.List;

/**
 * The event feed's list and the states around it (loading aside): events, none yet, offline, the
 * cloud down, and a clip's download.
 */
public interface FeedAdapter {

    /** The event shown at the position. */
    CameraEvent getEvent(int position);

    /** The panel's filter; null shows all. */
    void setFilter(EventFilter filter);

    void setSearchFilter(EventFilter filter);

    void clearSearchFilter();

    void setEvents(List<CameraEvent> events);

    void showEmptyState();

    void showEvents();

    void showOffline();

    void showServerDown();

    void highlightEvent(long eventId);

    /** A clip's download, in percent. */
    void updateDownloadProgress(int progress);
}
