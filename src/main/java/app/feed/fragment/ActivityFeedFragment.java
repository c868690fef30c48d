/*
 * Shows the event feed for one zone by combining the event stream with that zone's camera list,
 * keeping events from those cameras and handing them to a feed adapter that applies optional
 * camera/type and search filters. Updates run only while the page is both resumed and visible:
 * startUpdates registers the bus, the download receiver and the Rx subscriptions, and pauseUpdates
 * undoes them, with onResume, onPause and setUserVisibleHint deciding when. A sticky notification
 * fetches the full event, then either highlights it after a delay or opens its timeline. A single
 * dialog field backs isBlocked, which suppresses actions while a dialog shows or the page is
 * hidden.
 */
package app.feed.fragment;

import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.download.DownloadEventReceiver;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.search.SearchViewWithSuggestions;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.shared.core.common.logging.Logger2;
import app.data.download.DownloadStatus;
import app.data.event.InternetConnectionEvent;
import app.data.event.bus.Bus;
import app.data.model.AddedCamera;
import app.data.model.NotificationEvent;
import app.common.dialog.AlertDialogBuilder;
import app.ui.widget.ButtonHelper;
import app.feed.adapter.DefaultFeedAdapter;
import app.feed.adapter.FeedAdapter;
import app.feed.dialog.EventMenuDialog;
import app.feed.listener.EventItemListener;
import app.feed.filter.CameraAndTypeFilter;
import app.feed.filter.EventFilter;
import app.feed.filter.SearchFilter;
import app.shared.core.threading.MainThreadRunner;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityFeedFragment extends Fragment {

    private static final String TAG = "ActivityFeedFragment";
    /**
     * Quiet period for the combined event/camera stream: emissions less than 500 ms apart collapse
     * into the last one.
     */
    public static final int DEBOUNCE_MILLIS = 500;
    /**
     * Delay scheduleHighlight waits before asking the adapter to highlight a notified event.
     */
    private static final int HIGHLIGHT_DELAY_MILLIS = 500;

    /**
     * updateEvents shows a still-loading list only once it holds more than this many events, that
     * is 6 or more.
     */
    public static final int LOAD_MORE_THRESHOLD = 5;

    private View rootView;
    private SearchViewWithSuggestions searchView;
    private ImageView dimBackground;
    private ImageView loadingIcon;
    /**
     * Read from the ZONE_ID argument in onCreateView; stays 0 without arguments. Selects which
     * cameras observeCameras returns.
     */
    private long zoneId;
    private FeedAdapter eventAdapter;
    private DownloadEventReceiver downloadReceiver;
    /**
     * Last dialog this fragment showed; isBlocked checks it so no second dialog or navigation
     * starts while it is up.
     */
    private Dialog dialog;


    // 1 = online, 2 = offline, 3 = server down
    private int connectionState = 1;
    /**
     * Camera id to display name, rebuilt on each combined emission and used there as a membership
     * test for event cameras.
     */
    private final LongSparseArray<String> cameraNames = new LongSparseArray<>();
    /**
     * Latest camera list of the zone, read by updateEvents to ask whether events for these cameras
     * have finished loading.
     */
    private final List<AddedCamera> cameras = new ArrayList<>();

    /**
     * Camera/type filter from setFilters, null when off; kept so an adapter created later in
     * initViews gets it too.
     */
    private EventFilter eventFilter;
    /**
     * clear() in pauseUpdates disposes the subscriptions but keeps the container usable for the
     * next startUpdates.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The notification's event is used only for its id; the full event is fetched and routed by
     * notification type, and a failure shows the unavailable dialog. Being in disposables, the
     * fetch is cancelled when updates pause.
     */
    private void handleNotification(final NotificationEvent notificationEvent) {
        CameraEvent source = notificationEvent.getEvent();
        disposables.add(M2Application.getApiComponent().getEventApi()
                .fetchEvent(source.getId())
                .subscribe(cameraEvent -> openNotificationEvent(notificationEvent, cameraEvent), this::onLoadError));
    }

    /**
     * The menu dialog is stored in dialog, so further taps are ignored until it closes.
     */
    private void showEventMenu(int position) {
        if (isBlocked() || getActivity() == null) return;
        dialog = new EventMenuDialog(getActivity(), eventAdapter.getEvent(position));
        dialog.show();
    }

    private void onLoadError(Throwable throwable) throws Exception {
        Logger2.debug(TAG, "onError: " + throwable);
        showUnavailableError();
    }

    /**
     * Notification type 1 highlights the event in the list after a delay; any other type opens its
     * timeline at once.
     */
    private void dispatchEvent(int startReason, CameraEvent event) {
        if (startReason == 1) {
            scheduleHighlight(event);
        } else {
            openEvent(event);
        }
    }

    private EventItemListener createItemListener() {
        return new EventItemListener() {
            @Override
            public void onItemClick(int position) {
                openEventAt(position);
            }

            @Override
            public void onItemMenuClick(int position) {
                showEventMenu(position);
            }
        };
    }

    /**
     * Replays the stored state into the UI; a value outside 1 to 3 does nothing.
     */
    private void applyConnectionState() {
        switch (connectionState) {
            case 1:
                onOnline();
                break;
            case 2:
                onOffline();
                break;
            case 3:
                onServerDown();
                break;
        }
    }

    /**
     * Runs dispatchEvent through MainThreadRunner, since dispatch touches views and starts an
     * activity.
     */
    private void scheduleEventOpen(CameraEvent event, @NotificationEvent.Type int notificationEvent) {
        MainThreadRunner.run(() -> dispatchEvent(notificationEvent, event));
    }

    /**
     * Posts on rootView, so onCreateView must have run; the highlight is applied by event id to
     * whatever list the adapter holds 500 ms later.
     */
    public void scheduleHighlight(CameraEvent event) {
        rootView.postDelayed(() -> onDelayedHighlight(event), HIGHLIGHT_DELAY_MILLIS);
    }

    private void onDelayedHighlight(CameraEvent event) {
        highlightEventById(event.getId());
    }

    /**
     * A null or empty download error text falls back to a generic message.
     */
    private void showSaveError(String error) {
        if (isBlocked()) return;
        dialog = new AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.UnableToSaveVideo))
                .setMessage(TextUtils.isEmpty(error) ? getString(R.string.AnIssueOccured) : error)
                .setButtonText(getString(R.string.Continue)).build();
        dialog.show();
    }

    /**
     * The monitor's current state is applied before subscribing, so the view reflects it even if
     * no connection event arrives. The search subscription and spinner need views from initViews,
     * hence the adapter check; the spinner stays until updateEvents hides it.
     */
    private void startUpdates() {
        registerBus();
        connectionState = M2Application.getConnectionMonitor().getState();
        applyConnectionState();
        registerDownloadReceiver();
        disposables.add(subscribeEvents());
        if (eventAdapter != null) {
            disposables.add(
                    searchView.getOnQueryChangedObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::applySearch)
            );
            showLoading();
        }
    }

    /**
     * Reverses startUpdates; clearing disposables also cancels any pending notification fetch.
     */
    private void pauseUpdates() {
        unregisterBus();
        unregisterDownloadReceiver();
        disposables.clear();
    }

    /**
     * Runs on the main thread via onDownloadStatus; needs eventAdapter to exist.
     */
    private void updateDownloadProgress(DownloadProgress status) {
        eventAdapter.updateDownloadProgress(status.getProgress());
    }

    /**
     * Decides what the adapter shows. Examples: 3 events while loading is unfinished leaves the
     * list and spinner unchanged; 3 events after loading shows them; 0 after loading shows the
     * empty state; 6 events shows them at once.
     */
    private void updateEvents(List<CameraEvent> events) {
        if (eventAdapter == null) return;

        // Camera ids are gathered synchronously from the in-memory list with blockingGet.
        boolean downloadedEvents = M2Application.getEventRepository().areEventsLoaded(
                Observable.fromIterable(cameras)
                        .map(AddedCamera::getId).toList().blockingGet());

        if (events.size() == 0 && downloadedEvents) {
            eventAdapter.setEvents(events);
            eventAdapter.showEmptyState();
            hideLoading();
            return;
        }

        if (events.size() > LOAD_MORE_THRESHOLD || downloadedEvents) {
            eventAdapter.setEvents(events);
            eventAdapter.showEvents();
            hideLoading();
        }
    }

    /**
     * Maps each selected id to a stored filter value through the filter DAO; noFormatType is 0 for
     * cameras and 1 for event types as setFilters passes it. Runs synchronously on the caller's
     * thread, and equal values collapse in the set.
     */
    private Set<String> buildFilterIds(int noFormatType, Set<String> formatIds) {
        return new HashSet<>(Observable.fromIterable(formatIds)
                .map(id -> {
                    return M2Application.getDataComponent().getFilterDao()
                            .getFilterValue(noFormatType, id);
                }).toList().blockingGet());
    }

    /**
     * A null or empty query removes the search filter instead of installing one that would match
     * every event.
     */
    private void applySearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            eventAdapter.setSearchFilter(new SearchFilter(query));
        } else {
            eventAdapter.clearSearchFilter();
        }
    }

    private void startTimeline(CameraEvent event) {
        startActivity(TimelineActivity.createIntent(getActivity(), event.getCameraId(), event.getTimestamp()));
    }

    /**
     * Every type passes, so openEvent only gates on null and isBlocked.
     */
    private boolean isEventTypeAllowed(String eventType) {
        return true;
    }

    private void openEventAt(int position) {
        openEvent(eventAdapter.getEvent(position));
    }

    /**
     * A null event is ignored after logging.
     */
    private void openEvent(CameraEvent event) {
        Logger2.debug(TAG, "openEvent()::Event = [" + event + "]");
        if (isBlocked()) return;

        if (event != null && isEventTypeAllowed(event.getEventType())) {
            startTimeline(event);
        }
    }

    /**
     * The notification's type picks between highlight and open in dispatchEvent.
     */
    private void openNotificationEvent(NotificationEvent notEvent, CameraEvent event) throws Exception {
        scheduleEventOpen(event, notEvent.getType());
    }

    /**
     * True when the page isn't the visible one or a dialog from this fragment is still showing;
     * user actions and new dialogs check it first.
     */
    private boolean isBlocked() {
        return (!getUserVisibleHint() || (dialog != null && dialog.isShowing()));
    }

    private void showUnavailableError() {
        if (isBlocked()) return;
        dialog = new AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.EventRecordingUnavailable))
                .setMessage(getString(R.string.TheEventYouAreTryingToViewIsUnavailable))
                .setButtonText(getString(R.string.Continue)).build();
        dialog.show();
    }

    /**
     * Combiner for combineLatest, run on each emission of either stream: refreshes the camera
     * caches and keeps events whose camera is in the zone. Example: cameras 7 and 9 with events
     * from 7, 8, 9 leaves the 7 and 9 events in order. An event whose camera has a null display
     * name is dropped too, as get returns null either way.
     */
    private List<CameraEvent> filterEventsByCameras(List<CameraEvent> events, List<AddedCamera> cameraList) {
        cameras.clear();
        cameras.addAll(cameraList);
        cameraNames.clear();
        List<CameraEvent> list = new ArrayList<>();
        for (AddedCamera addedCamera : cameraList) {
            cameraNames.put(addedCamera.getId(), addedCamera.getDisplayName());
        }
        for (CameraEvent event : events) {
            if (cameraNames.get(event.getCameraId()) != null)
                list.add(event);
        }
        return list;
    }

    /**
     * Emits once both streams have emitted, then on every change of either; the debounce keeps the
     * last list per 500 ms window, and results arrive on the main thread because updateEvents
     * touches views.
     */
    private Disposable subscribeEvents() {
        Observable<List<AddedCamera>> cameraLists = M2Application.getCameraRepository().observeCameras(zoneId);
        return Observable.
                combineLatest(
                        M2Application.getEventRepository().observeEvents(),
                        cameraLists,
                        this::filterEventsByCameras)
                .debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::updateEvents);
    }

    private void highlightEventById(long eventId) {
        if (eventAdapter != null) {
            eventAdapter.highlightEvent(eventId);
        }
    }

    /**
     * Skipped while detached, which leaves downloadReceiver as it was.
     */
    private void registerDownloadReceiver() {
        if (getContext() == null) return;
        downloadReceiver = new DownloadEventReceiver(this::onDownloadStatus);
        IntentFilter filter = new IntentFilter("Download Status Listener");
        getContext().registerReceiver(downloadReceiver, filter);
    }

    /**
     * An error opens the save-error dialog directly; any other status updates the adapter's
     * progress on the main thread.
     */
    private void onDownloadStatus(final DownloadProgress status) {
        if (status.getStatus() == DownloadStatus.State.Error) {
            showSaveError(status.getErrorMessage());
            return;
        }

        MainThreadRunner.run(() -> updateDownloadProgress(status));
    }

    /**
     * Guarded so repeated startUpdates calls register this object only once.
     */
    private void registerBus() {
        if (!Bus.BUS.isRegistered(this)) {
            Bus.BUS.register(this);
        }
    }

    /**
     * The refresh button asks NetworkChangeReceiver to retry the connection rather than reloading
     * the list itself.
     */
    private void setupPurpleButton() {
        ViewGroup root = (ViewGroup) rootView.findViewById(R.id.layout_purple_button_container);
        ButtonHelper.setupButton(root, getString(R.string.Refresh));
        root.findViewById(R.id.layout_purple_button_view)
                .setOnClickListener((v) -> NetworkChangeReceiver.retryConnection());
    }

    /**
     * Requires the loading icon's drawable to be an AnimationDrawable, or the cast throws.
     */
    private void showLoading() {
        dimBackground.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.start();
    }

    private void hideLoading() {
        dimBackground.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.stop();
    }

    /**
     * Runs once per inflated view; the adapter is built over the root layout and receives any
     * filter set before the view existed.
     */
    private void initViews() {
        Logger2.debug(TAG, "initViews: ");

        searchView = rootView.findViewById(R.id.view_search);
        searchView.setComponentName(getActivity().getComponentName());
        searchView.setSuggestionsEnabled(true);
        searchView.setHintText(getString(R.string.SearchCameraEventTypeDate));

        dimBackground = rootView.findViewById(R.id.dim_background);
        loadingIcon = rootView.findViewById(R.id.icon_loading);
        setupPurpleButton();

        RelativeLayout mainLayout = rootView.findViewById(R.id.activity_feed_root_view);
        eventAdapter = new DefaultFeedAdapter(mainLayout, createItemListener());
        // set event filter if necessary
        eventAdapter.setFilter(eventFilter);
    }

    /**
     * Context throws IllegalArgumentException for a receiver that isn't registered, such as on a
     * second pauseUpdates; it is logged and ignored.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver == null || getContext() == null) return;
        try {
            getContext().unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException error1) {
            Logger2.error(TAG, "unregisterDownloadReceiver(): " + error1.getMessage());
        }
    }

    private void unregisterBus() {
        if (Bus.BUS.isRegistered(this)) {
            Bus.BUS.unregister(this);
        }
    }

    /**
     * Static entry points forwarding to the private open and menu handlers.
     */
    public static void openEventFromAdapter(ActivityFeedFragment fragment, int position) {
        fragment.openEventAt(position);
    }

    public static void showEventMenuFromAdapter(ActivityFeedFragment fragment, int position) {
        fragment.showEventMenu(position);
    }

    /**
     * Both sets empty turns camera/type filtering off; otherwise ids are translated synchronously,
     * and an empty side passes every value of that kind in CameraAndTypeFilter.
     */
    public void setFilters(Set<String> cameraIds, Set<String> formatIds) {
        if (cameraIds.isEmpty() && formatIds.isEmpty()) {
            eventFilter = null;
        } else {
            eventFilter = new CameraAndTypeFilter(
                    buildFilterIds(0, cameraIds),
                    buildFilterIds(1, formatIds));
        }
        if (eventAdapter != null) {
            eventAdapter.setFilter(eventFilter);
        }
    }

    /**
     * Stores state 3 so applyConnectionState can replay it; the adapter is updated only if views
     * exist.
     */
    public void onServerDown() {
        Logger2.debug(TAG, "serverDown()::");
        connectionState = 3;
        if (eventAdapter != null) {
            eventAdapter.showServerDown();
        }
    }

    /**
     * Needs onCreateView to have run, since searchView is set in initViews.
     */
    public void setSearchQuery(String query) {
        searchView.setQueryText(query);
    }

    /**
     * zoneId is re-read on every call, but the view is inflated once and reused, so the adapter
     * and listeners survive the detach/attach in setUserVisibleHint.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            zoneId = getArguments().getLong("ZONE_ID");
        }

        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_activity_feed, container, false);
        initViews();
        return rootView;
    }

    /**
     * Updates the feed for a change in connection state.
     *
     * @param internetConnectionEvent the new connection state
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnectionEvent(InternetConnectionEvent internetConnectionEvent) {
        Logger2.debug(TAG, "onInternetConnectionEvent() called with: internetConnectionEvent = ["
                + internetConnectionEvent + "]");
        switch (internetConnectionEvent) {

            case Online:
                onOnline();
                break;
            case Offline:
                onOffline();
                break;
            case ServerDown:
                onServerDown();
                break;
            default:
                break;
        }
    }

    /**
     * Also called directly with the sticky event, which is null when none is pending; removing the
     * sticky copy afterwards makes each notification handled once.
     */
    @Subscribe
    public void onNotificationEvent(NotificationEvent notificationEvent) {
        if (notificationEvent == null) return;
        handleNotification(notificationEvent);
        Bus.BUS.removeStickyEvent(NotificationEvent.class);
    }

    /**
     * Only a visible page started updates, so only a visible page stops them here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            pauseUpdates();
        }
    }

    /**
     * Also handles a sticky notification posted while the page was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            startUpdates();
            onNotificationEvent(Bus.BUS.getStickyEvent(NotificationEvent.class));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        // Becoming visible starts updates (a page not resumed yet starts them in onResume) and
        // handles any pending sticky notification; hiding stops all subscriptions and receivers.
        if (isFragmentVisible) {
            // Detaching and reattaching runs onCreateView again, which hands back the cached
            // rootView.
            if (getFragmentManager() != null && isAdded()) {
                getFragmentManager().beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commitAllowingStateLoss();
            }
            if (isResumed()) {
                startUpdates();
            }
            onNotificationEvent(Bus.BUS.getStickyEvent(NotificationEvent.class));
        } else {
            pauseUpdates();
        }
    }

    /**
     * Stores state 2 and shows the offline view when the adapter exists.
     */
    public void onOffline() {
        Logger2.debug(TAG, "isOffline()::");
        connectionState = 2;

        if (eventAdapter != null) {
            eventAdapter.showOffline();
        }
    }

    /**
     * Only stores state 1; no adapter call is made here.
     */
    public void onOnline() {
        Logger2.debug(TAG, "isOnline::");
        connectionState = 1;
    }
}
