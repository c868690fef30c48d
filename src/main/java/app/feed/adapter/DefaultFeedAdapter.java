/*
 * Keeps every event it was given and rebuilds a shown subset from them whenever the events, the
 * filter or the search change. The rebuild copies the events, narrows the copy in place with the
 * panel filter and then with the search, and redraws the list. The show methods switch the screen
 * between the list, the message text and the offline panel. Rows look up camera names at bind
 * time, and taps report positions in the shown subset, which getEvent turns back into events.
 */
package app.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import app.data.device.repository.DeviceRepository;
import app.data.model.AddedCamera;
import app.databinding.EventItemBinding;
import app.feed.filter.EventFilter;
import app.feed.filter.TypeLabelResolver;
import app.feed.holder.EventViewHolder;
import app.feed.listener.EventItemListener;
import app.util.DateFormats;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed's list in the feed's layout: each event with its camera, type and time, narrowed by
 * the filter and then by the search.
 */
public class DefaultFeedAdapter extends RecyclerView.Adapter<EventViewHolder> implements FeedAdapter {

    private final EventItemListener listener;
    private final RecyclerView list;
    private final TextView messageText;
    private final View offlineView;
    private final TextView offlineText;
    private final TextView downloadText;
    /**
     * Each call reads the account's cameras again, so names and filters see the current cameras
     * rather than a snapshot.
     */
    private final DeviceRepository cameras = () -> M2Application.getAccount().getAddedCameras();
    private final TypeLabelResolver typeLabels;
    private final DateFormat dateFormat;

    /**
     * The events as last set, never filtered.
     */
    private final List<CameraEvent> events = new ArrayList<>();
    /**
     * The rows on screen: every list position and getEvent index refers to this list, not to
     * events.
     */
    private final List<CameraEvent> shownEvents = new ArrayList<>();
    private EventFilter filter;
    private EventFilter searchFilter;
    /**
     * Starts at -1. A row is activated only when its event's id equals this value.
     */
    private long highlightedEventId = -1;

    public DefaultFeedAdapter(RelativeLayout mainLayout, EventItemListener listener) {
        this.listener = listener;
        Context context = mainLayout.getContext();
        typeLabels = new TypeLabelResolver(context);
        dateFormat = DateFormats.getDateTimeFormat(context);
        list = mainLayout.findViewById(R.id.recycler_view);
        messageText = mainLayout.findViewById(R.id.text_no_results);
        offlineView = mainLayout.findViewById(R.id.layout_purple_button_container);
        offlineText = mainLayout.findViewById(R.id.feed_offline_text);
        downloadText = mainLayout.findViewById(R.id.download_progress_text);
        // The adapter attaches itself here, so constructing it is enough to show the list.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(this);
    }

    @Override
    public CameraEvent getEvent(int position) {
        return shownEvents.get(position);
    }

    @Override
    public void setFilter(EventFilter filter) {
        this.filter = filter;
        update();
    }

    @Override
    public void setSearchFilter(EventFilter filter) {
        searchFilter = filter;
        update();
    }

    @Override
    public void clearSearchFilter() {
        setSearchFilter(null);
    }

    @Override
    public void setEvents(List<CameraEvent> events) {
        // Copies the caller's list, so the caller's later changes to it show only after another
        // setEvents.
        this.events.clear();
        this.events.addAll(events);
        update();
    }

    @Override
    public void showEmptyState() {
        // Hides the list, so the message stays visible whatever the filters leave.
        show(false, R.string.NoEventsYet);
    }

    @Override
    public void showEvents() {
        // Shows the list, with the message only when the filters leave no event.
        show(true, R.string.NoEventsMatch);
    }

    @Override
    public void showOffline() {
        showOfflineView(R.string.FeedOffline);
    }

    @Override
    public void showServerDown() {
        showOfflineView(R.string.FeedServerDown);
    }

    @Override
    public void highlightEvent(long eventId) {
        highlightedEventId = eventId;
        // Redraws every row, so the row highlighted before loses its activated state.
        notifyDataSetChanged();
        // Scrolls to each match in turn, so if ids repeat the last match decides the position.
        for (int i = 0; i < shownEvents.size(); i++) {
            if (shownEvents.get(i).getId() == eventId) {
                list.scrollToPosition(i);
            }
        }
    }

    @Override
    public void updateDownloadProgress(int progress) {
        // The text becomes visible with the first report.
        downloadText.setVisibility(View.VISIBLE);
        downloadText.setText(downloadText.getContext().getString(R.string.ClipDownloadProgress, progress));
    }

    @Override
    public int getItemCount() {
        return shownEvents.size();
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EventViewHolder holder = new EventViewHolder(
                EventItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        // The position is read at tap time rather than captured here, because holders are reused
        // for other rows.
        holder.binding.getRoot().setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition()));
        holder.binding.menuButton.setOnClickListener(view -> listener.onItemMenuClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        CameraEvent event = shownEvents.get(position);
        // The name is empty when the camera is not among the account's cameras.
        holder.binding.cameraText.setText(cameraName(event.getCameraId()));
        holder.binding.typeText.setText(typeLabels.getLabel(event.getEventType()));
        holder.binding.timeText.setText(dateFormat.format(event.getDate()));
        // Set on every bind, so a reused holder drops any highlight from its previous row.
        holder.binding.getRoot().setActivated(event.getId() == highlightedEventId);
        holder.bound = true;
    }

    /** The events after the filter and the search; the message shows when none is left. */
    private void update() {
        shownEvents.clear();
        shownEvents.addAll(events);
        // The order is the panel filter first and then the search, each narrowing what the one
        // before left.
        if (filter != null) {
            filter.filter(shownEvents, cameras);
        }
        if (searchFilter != null) {
            searchFilter.filter(shownEvents, cameras);
        }
        notifyDataSetChanged();
        // Only touches the message while the list is visible, so the empty-state and offline
        // screens keep their own message. For example, after showEmptyState the list is GONE and
        // the message stays up.
        if (list.getVisibility() == View.VISIBLE) {
            messageText.setVisibility(shownEvents.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void show(boolean showList, int message) {
        offlineView.setVisibility(View.GONE);
        list.setVisibility(showList ? View.VISIBLE : View.GONE);
        messageText.setText(message);
        // For example, showEvents with 0 shown events shows "no match", and with 3 shown events
        // hides it.
        messageText.setVisibility(showList && !shownEvents.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showOfflineView(int message) {
        // Hides the list and the message, so that only the offline panel is left.
        list.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        offlineText.setText(message);
        offlineView.setVisibility(View.VISIBLE);
    }

    /**
     * Scans the cameras linearly for each bound row.
     */
    private String cameraName(long cameraId) {
        for (AddedCamera camera : cameras.getCameras()) {
            if (camera.getId() == cameraId) {
                return camera.getDisplayName();
            }
        }
        return "";
    }
}
