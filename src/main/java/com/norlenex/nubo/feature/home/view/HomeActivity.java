/*
 * Hosts the home screen for one zone: a ViewPager with three pages (dashboard, activity feed,
 * settings) linked to a TabLayout, plus a zone header, a feed filter panel and a network state
 * banner. onCreate reads the zone, camera and stream extras, passes them to the page fragments,
 * builds the pager and restores saved filters. onResume attaches the presenter, registers the tab
 * listener and acts once on the intent's navigation extras, then clears them. It also refreshes
 * upgradable cameras and filters on each resume. The static create* helpers build the intents and
 * bundles that carry those extras, and the zone id is mirrored in a static field from onCreate
 * until onDestroy.
 */
package com.norlenex.nubo.feature.home.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedFragmentActivity;
import com.norlenex.nubo.feature.setup.SetupActivity;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import app.shared.core.common.logging.Logger2;
import app.shared.core.data.local.prefs.FeedFilterPreferences;
import app.shared.core.data.local.prefs.SecurityStateManager;
import app.shared.core.ui.filter.view.FeedFilterFragment;
import app.shared.core.ui.home.adapter.HomePagerAdapter;
import app.shared.core.ui.home.contract.HomeView;
import app.dashboard.camera.DashboardFragment;
import app.feed.fragment.ActivityFeedFragment;
import app.network.presenter.NetworkChangePresenter;
import app.network.view.NetworkChangeView;
import app.shared.core.ui.home.presenter.HomePresenter;
import app.shared.core.ui.home.presenter.HomePresenterImpl;
import app.shared.core.ui.home.settings.SettingsFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import support.annotations.IgnoresResults;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HomeActivity extends BaseTrackedFragmentActivity implements HomeView, NetworkChangeView {

    // ----- Constants ---------------------------------------------------------------------------

    private static final String TAG = "HomeActivity";
    /**
     * Read by processIntent as the page index to show; the value should be one of TAB_HOME,
     * TAB_FEED or TAB_SETTINGS.
     */
    public static final String EXTRA_ACTIVE_TAB = "ACTIVE_TAB";
    /**
     * Carries a parcelable CameraEvent; processIntent checks for it after "camera id" and before
     * EXTRA_ACTIVE_TAB.
     */
    private static final String EXTRA_NOTIFICATION_EVENT = "Notification go to event";
    private static final String EXTRA_NOTIFICATION_PLAY_EVENT = "Notification should play event";

    /**
     * Copied into the page fragments' arguments unless the intent asks to play a notification
     * event.
     */
    private static final String EXTRA_START_STREAM = "START_STREAM";
    /** How long the connected state shows after a network problem. */
    private static final int CONNECTED_STATE_MILLIS = 3000;
    public static final int TAB_HOME = 0;
    public static final int TAB_FEED = 1;
    public static final int TAB_SETTINGS = 2;
    /**
     * Used only as the pager's offscreen page limit; with three pages, a limit of 2 keeps every
     * page's fragment alive from any selected tab.
     */
    public static final int TAB_COUNT = 2;

    /**
     * Indexed by tab position, so the order must match the fragments array and the TAB_*
     * constants.
     */
    private static final int[] tabIcons = {
            R.drawable.tab_home_selector,
            R.drawable.tab_feed_selector,
            R.drawable.tab_settings_selector
    };

    /**
     * Instances owned by this activity; setupViewPager gives them the current zone's arguments when
     * the activity is created.
     */
    private final Fragment[] fragments = {
            new DashboardFragment(),
            new ActivityFeedFragment(),
            new SettingsFragment()
    };

    // ----- Static fields -----------------------------------------------------------------------

    private static long currentZoneId = -1;

    // ----- Class fields ------------------------------------------------------------------------

    private HomePresenter presenter;
    private TabLayout tabLayout;
    /**
     * Kept in a field so onPause can remove the same instance that onResume added; otherwise the
     * listener would be registered again on each resume.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = createTabSelectedListener();
    private ViewPager viewPager;
    /**
     * Set when the filter panel is added and cleared when its selection stream completes; while
     * true, back presses are swallowed.
     */
    private boolean filterPanelVisible = false;

    private long zoneId;
    private TextView zoneBackView;
    private long cameraId;
    private boolean startStream;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ImageView feedFilterButton;
    private FeedFilterPreferences filterRepository;
    private Disposable filterDisposable;
    private final NetworkChangePresenter networkChangePresenter = new NetworkChangePresenter();
    private TextView networkStateView;
    /**
     * Posted by showConnected and cancelled by showNetworkState, so a newer disconnect message is
     * never hidden by an older pending hide.
     */
    private final Runnable hideNetworkState = () -> networkStateView.setVisibility(View.GONE);

    public static long getCurrentZoneId() {
        return currentZoneId;
    }

    @NonNull
    private TabLayout.OnTabSelectedListener createTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Clears the activated marker on the feed tab's custom view once the user
                    // opens that tab.
                    if (tab.getPosition() == TAB_FEED) {
                        if (tab.getCustomView() != null) {
                            tab.getCustomView().setActivated(false);
                        }
                    }

                    // Each tab change reloads upgradable cameras, which may switch the settings
                    // tab marker on or off.
                    HomeActivity.refreshUpgradableCameras(HomeActivity.this);

                    notifyTabSelected(HomeActivity.this, tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
    }

    private void openZonesDashboard() {
        startActivity(ZonesDashboardActivity.createIntent(this));
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    /**
     * Runs from both onCreate and onResume, so saved filters changed elsewhere are reapplied.
     * Index 0 is read into the camera filter set and index 1 into the event-type set, the same
     * keys onSelectedFiltersChanged reads from the panel.
     */
    private void bindFeedFilterButton() {
        feedFilterButton = findViewById(R.id.ic_feed_filter);
        feedFilterButton.setOnClickListener(this::onFeedFilterClicked);

        Set<String> cameraFilters = filterRepository.getSelectedFilters(zoneId, 0);
        Set<String> eventTypeFilters = filterRepository.getSelectedFilters(zoneId, 1);
        applyFilters(cameraFilters, eventTypeFilters);
    }

    /**
     * Must run before the presenter can call setZoneName, because that method writes to
     * zoneBackView without a null check.
     */
    private void setupZoneBackView(String zoneName) {
        zoneBackView = findViewById(R.id.zone_back_view);
        zoneBackView.setOnClickListener(this::onZoneBackClicked);

        setZoneName(zoneName);
    }

    private boolean isFeedTabSelected() {
        return viewPager != null && viewPager.getCurrentItem() == TAB_FEED;
    }

    private boolean isFirstTabSelected() {
        // Unlike isFeedTabSelected there is no null guard, so this needs setupViewPager to have
        // run.
        return viewPager.getCurrentItem() == HomeActivity.TAB_HOME;
    }

    private void onFeedFilterClicked(View view) {
        showFilterPanel();
    }

    private void onZoneBackClicked(View view) {
        openZonesDashboard();
    }

    @Override
    public void onCameraSettingsRequested(long cameraId) {
        // Marshals the request onto the UI thread before starting SetupActivity, so callers on any
        // thread may use it.
        runOnUiThread(() -> openCameraSettings(cameraId));
    }

    @Override
    public void onCameraSetupRequested(long cameraId) {
        runOnUiThread(() -> openCameraSetup(cameraId));
    }

    /**
     * Setup and settings both open SetupActivity with the camera id and differ only in the integer
     * passed before it.
     */
    private void openCameraSetup(long cameraId) {
        startActivity(SetupActivity.createIntent(this, 7, cameraId));
    }

    private void openCameraSettings(long cameraId) {
        startActivity(SetupActivity.createIntent(this, 8, cameraId));
    }

    @Override
    public long getZoneId() {
        return zoneId;
    }

    @Override
    public void setZoneName(String zoneName) {
        // A null or empty name leaves the current header text unchanged.
        if (!TextUtils.isEmpty(zoneName)) {
            zoneBackView.setText(zoneName);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed while the filter panel is open; the panel is closed only when its
        // selection stream completes.
        if (filterPanelVisible) {
            // ignore
            return;
        }

        // From any tab but home, back returns to home first. From home it runs the default back
        // handling and then opens the zones dashboard with a slide-in-from-left transition.
        if (!isFirstTabSelected()) {
            viewPager.setCurrentItem(HomeActivity.TAB_HOME);
        }
        else
        {
            super.onBackPressed();
            openZonesDashboard();
        }
    }

    private void showEventInFeed(CameraEvent event) {
        ActivityFeedFragment feedFragment = getFeedFragment();
        if (feedFragment != null)
            feedFragment.scheduleHighlight(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        // The session is started each time the activity is created, before any repository is used.
        M2Application.getSessionManager().startSession();

        filterRepository = M2Application.getDataComponent().getFeedFilterPreferences();

        // A missing ZONE_ID extra yields -1 for both the instance and the static zone id; a
        // missing CAMERA_ID likewise yields -1.
        currentZoneId = zoneId = getIntent().getLongExtra("ZONE_ID", -1);
        cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
        startStream = getIntent().getBooleanExtra(EXTRA_START_STREAM, false);

        setupZoneBackView(getIntent().getStringExtra("ZONE_NAME"));

        // When a notification asks to play its event, the pages get no camera id or start-stream
        // flag, so they don't open a camera on their own while the timeline opens.
        setupViewPager(getIntent().getBooleanExtra(EXTRA_NOTIFICATION_PLAY_EVENT, false));

        presenter = new HomePresenterImpl(
                M2Application.getCameraRepository(),
                M2Application.getZoneRepository(),
                M2Application.getUserRepository(),
                zoneId);

        // Needs viewPager from setupViewPager and filterRepository from above, because
        // applyFilters looks up the feed fragment through the pager.
        bindFeedFilterButton();

        networkStateView = findViewById(R.id.network_state_view);
        networkChangePresenter.onAttach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkChangePresenter.onDestroy();
        // Resets the shared zone id even if another HomeActivity was created in the meantime.
        currentZoneId = -1;
    }

    /** Shown only after a network problem was shown, and for a while. */
    @Override
    public void showConnected() {
        runOnUiThread(() -> {
            if (networkStateView.getVisibility() == View.VISIBLE) {
                showNetworkState(R.string.NetworkConnected);
                networkStateView.postDelayed(hideNetworkState, CONNECTED_STATE_MILLIS);
            }
        });
    }

    @Override
    public void showDisconnected() {
        runOnUiThread(() -> showNetworkState(R.string.NetworkDisconnected));
    }

    @Override
    public void showNoInternet() {
        runOnUiThread(() -> showNetworkState(R.string.NetworkNoInternet));
    }

    private void showNetworkState(int text) {
        // Cancels any pending hide before updating text and visibility.
        networkStateView.removeCallbacks(hideNetworkState);
        networkStateView.setText(text);
        networkStateView.setVisibility(View.VISIBLE);
    }

    @IgnoresResults
    @Override
    public void onResume() {

        super.onResume();

        // The presenter is attached for the foreground span only and detached in onPause.
        presenter.attachView(this);

        // tabLayout is set in setupViewPager from onCreate, so this check passes in normal
        // lifecycle order.
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }

        // Runs on every resume, but processIntent empties the intent's extras, so a given
        // navigation request is acted on only once.
        processIntent();
        loadUpgradableCameras();

        bindFeedFilterButton();

        SecurityStateManager securityStateManager = M2Application.getDataComponent().getSecurityStateManager();
        // Confirmation is requested again on each resume until the manager reports it confirmed.
        if (securityStateManager.isRequired() && !securityStateManager.isConfirmed()) {
            securityStateManager.requestConfirmation(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume process the new extras through
        // processIntent.
        this.setIntent(intent);
        // Search intents forward their query to the feed fragment immediately, without switching
        // tabs.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            final ActivityFeedFragment feedFragment = getFeedFragment();
            if(feedFragment != null) {
                feedFragment.setSearchQuery(String.valueOf(query));
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        presenter.detachView();

        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending upgradable-camera loads, so their callbacks never touch views after the
        // activity stops.
        disposables.clear();
    }

    public static void refreshUpgradableCameras(HomeActivity homeActivity) {
        homeActivity.loadUpgradableCameras();
    }

    private void processIntent() {

        Intent intent = getIntent();

        Logger2.info(TAG, "processIntent: " + intent);

        if(intent == null) {
            return;
        }

        // This "camera id" key differs from the "CAMERA_ID" key the helpers write; only one of the
        // three branches runs, in the order shown.
        if (intent.hasExtra("camera id")) {
            Logger2.info(TAG, "processIntent: camera id");
            viewPager.setCurrentItem(HomeActivity.TAB_HOME);
        } else if (intent.hasExtra(EXTRA_NOTIFICATION_EVENT)) {
            Logger2.info(TAG, "processIntent: event");
            openEventFromNotification();
        } else if (intent.hasExtra(EXTRA_ACTIVE_TAB)) {
            Logger2.info(TAG, "processIntent: tab " + intent.getIntExtra(EXTRA_ACTIVE_TAB, HomeActivity.TAB_HOME));
            viewPager.setCurrentItem(intent.getIntExtra(EXTRA_ACTIVE_TAB, HomeActivity.TAB_HOME));
        }

        // Empties the extras so later resumes or pager setups see none of this request, including
        // the zone and camera values.
        intent.replaceExtras(new Bundle());
    }

    public static Intent createIntent(Context context, int activeTab) {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_ACTIVE_TAB, activeTab);

        return intent;
    }

    /**
     * Builds on createIntent, so the result also carries the requested tab.
     */
    public static Intent createZoneIntent(Context context, int activeTab, long zoneId, String zoneName) {

        Intent intent = createIntent(context, activeTab);
        intent.putExtra("ZONE_ID", zoneId);
        intent.putExtra("ZONE_NAME", zoneName);

        return intent;
    }

    /**
     * Pairs with the create*Args helpers, which build bundles with the same keys this activity
     * reads.
     */
    public static Intent createExtrasIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Example: createCameraZoneIntent(ctx, TAB_HOME, 5, name, 9, true) makes onCreate pass zone 5,
     * camera 9 and start-stream true to each page fragment.
     */
    public static Intent createCameraZoneIntent(Context context, int activeTab, long zoneId, String zoneName, long cameraId, boolean startStream) {
        Intent intent = createZoneIntent(context, activeTab, zoneId, zoneName);
        intent.putExtra("CAMERA_ID", cameraId);
        intent.putExtra(EXTRA_START_STREAM, startStream);
        return intent;
    }

    public static Intent createEventIntent(Context context, int activeTab, CameraEvent event, boolean playEvent) {

        Intent intent = createIntent(context, activeTab);
        intent.putExtra(EXTRA_NOTIFICATION_EVENT, event);
        intent.putExtra(EXTRA_NOTIFICATION_PLAY_EVENT, playEvent);

        return intent;
    }

    public static Intent createEventZoneIntent(Context context, int activeTab, CameraEvent event, boolean playEvent, long zoneId, String zoneName) {

        Intent intent = createEventIntent(context, activeTab, event, playEvent);
        intent.putExtra("ZONE_ID", zoneId);
        intent.putExtra("ZONE_NAME", zoneName);

        return intent;
    }

    /**
     * The flag is the play-event extra: when true, only ZONE_ID goes into the shared bundle.
     */
    private void setupViewPager(boolean ignoreCameraId) {

        Bundle bundle = new Bundle();
        bundle.putLong("ZONE_ID", zoneId);
        if (!ignoreCameraId) {
            bundle.putLong("CAMERA_ID", cameraId);
            bundle.putBoolean(EXTRA_START_STREAM, startStream);
        }

        // Arguments already present are replaced by the current ones.
        for (int i = 0; i < fragments.length; ++i) {

            Fragment fragment = fragments[i];
            if (fragment.getArguments() != null) {
                Logger2.warn(TAG, "Resetting arguments for " + fragment);
                fragment.getArguments().clear();
                fragment.getArguments().putAll(bundle);
            } else {
                Logger2.info(TAG, "Setting arguments for " + fragment);
                fragment.setArguments(bundle);
            }
        }

        PagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(TAB_COUNT);

        tabLayout = findViewById(R.id.tab_layout);
        // The false argument keeps the pager from recreating tabs on adapter changes, so the
        // custom icon views set below are kept.
        tabLayout.setupWithViewPager(viewPager, false);

        for (int i = 0; i < tabIcons.length; ++i) {
            setTabIcon(i, tabIcons[i]);
        }
    }

    private void showFilterPanel() {
        // Disposes any earlier panel's subscription, so only the newest panel drives filters and
        // dismissal.
        if (filterDisposable != null) {
            filterDisposable.dispose();
        }

        final FeedFilterFragment filterPanel = FeedFilterFragment.newInstance(zoneId);

        filterDisposable = filterPanel.observeSelectedFilters()
                .subscribe(this::onSelectedFiltersChanged,
                        error -> Logger2.error(TAG, "Selected filters flowable failed", error),
                        () -> onFilterPanelDismissed(filterPanel));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom,
                        R.anim.in_from_bottom, R.anim.out_to_bottom)
                .add(R.id.container_feed_filter, filterPanel)
                .addToBackStack(null)
                .commit();

        filterPanelVisible = true;
    }

    private void onSelectedFiltersChanged(SparseArray<Set<String>> values) {

        // Key 0 holds camera MACs and key 1 event types, matching bindFeedFilterButton.
        applyFilters(values.get(0),
                values.get(1));
    }

    private void onFilterPanelDismissed(FeedFilterFragment filterPanel) throws Exception {
        hideFilterPanel(filterPanel);
    }

    private void hideFilterPanel(Fragment filterPanel) {
        // Pops the top back-stack entry, which is expected to be the panel transaction from
        // showFilterPanel.
        getSupportFragmentManager().popBackStack();

        filterPanelVisible = false;
    }

    @IgnoresResults
    private void openEventFromNotification() {

        Intent intent = getIntent();
        // Each failure path only logs and returns, so the intent's tab extra is not applied as a
        // fallback.
        if (intent == null || intent.getExtras() == null) {
            Logger2.warn(TAG, "tryToOpenEventFromNotification(): Intent is invalid");
            return;
        }

        CameraEvent event = intent.getExtras().getParcelable(EXTRA_NOTIFICATION_EVENT);
        if (event == null) {
            Logger2.warn(TAG, "tryToOpenEventFromNotification(): event is null");
            return;
        }

        final boolean shouldPlayEvent = intent.getBooleanExtra(EXTRA_NOTIFICATION_PLAY_EVENT, false);
        // Playing removes CAMERA_ID from the intent, refreshes that event's camera and opens the
        // timeline at the event's timestamp. Otherwise the feed tab is shown with the event
        // highlighted.
        if (shouldPlayEvent) {
            intent.removeExtra("CAMERA_ID");

            M2Application.getCameraRepository().refresh(Collections.singletonList(event.getCameraId()));
            openTimelineForEvent(event);
        } else {
            openEventInFeed(event);
        }
    }

    private void openEventInFeed(final CameraEvent event) {
        viewPager.setCurrentItem(TAB_FEED);
        // Posted so the highlight is scheduled after the pager has processed the switch to the
        // feed page.
        viewPager.post(() -> showEventInFeed(event));
    }

    private void openTimelineForEvent(final CameraEvent event) {
        startActivity(TimelineActivity.createIntent(this, event.getCameraId(), event.getTimestamp()));
        overridePendingTransition(R.anim.in_from_bottom, R.anim.do_nothing);
    }

    private void updateFilterButtonVisibility(TabLayout.Tab tab) {
        // INVISIBLE keeps the button's layout space on other tabs, so the header doesn't shift.
        feedFilterButton.setVisibility(tab.getPosition() == TAB_FEED
                ? View.VISIBLE
                : View.INVISIBLE
        );
    }

    private void applyFilters(Set<String> cameraMacs, Set<String> eventTypes) {

        // Example: no camera filters and one event type gives an activated button; both sets empty
        // deactivates it.
        setFilterButtonActivated(!cameraMacs.isEmpty() || !eventTypes.isEmpty());

        final ActivityFeedFragment feedFragment = getFeedFragment();
        if (feedFragment != null) {
            feedFragment.setFilters(cameraMacs, eventTypes);
        }
    }

    private void setFilterButtonActivated(boolean activated) {
        feedFilterButton.setActivated(activated);
    }

    private void loadUpgradableCameras() {
        // Passes true and the current zone id; the subscription is collected so onStop can cancel
        // it.
        disposables.add(M2Application.getDataComponent().getCameraUpdateManager().getUpgradableCameras(true, zoneId)
                .subscribe(cameras -> onUpgradableCamerasLoaded(cameras),
                        error -> Logger2.error(TAG, "getUpgradableCameras()::Failed: " + error.getMessage())
                )
        );
    }

    private void onUpgradableCamerasLoaded(List<?> cameras) throws Exception {
        // Any upgradable camera marks the settings tab as activated; an empty list clears the
        // mark.
        setTabActivated(TAB_SETTINGS, cameras.size() > 0);
    }

    public static void notifyTabSelected(HomeActivity activity, TabLayout.Tab tab) {
        activity.updateFilterButtonVisibility(tab);
    }

    private void setTabActivated(int tabIndex, boolean activated) {

        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        // Tabs without a custom view, such as before setTabIcon runs, are skipped.
        if (tab != null && tab.getCustomView() != null) {
            tab.getCustomView().setActivated(activated);
        }
    }

    private void setTabIcon(int pos, @DrawableRes int imageResId) {

        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        if (tab != null) {

            // Each tab gets the item_image layout as its custom view, which must be an ImageView
            // for the cast below.
            tab.setCustomView(R.layout.item_image);
            if (tab.getCustomView() != null) {
                ((ImageView) tab.getCustomView()).setImageResource(imageResId);
            }
        }
    }

    @Nullable
    private ActivityFeedFragment getFeedFragment() {
        // Returns null before the pager has an adapter, or if the feed slot holds another fragment
        // type; callers skip their feed updates then.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return null;
        }
        Fragment fragment = ((HomePagerAdapter) adapter).getFragment(TAB_FEED);
        if (fragment instanceof ActivityFeedFragment) {
            return (ActivityFeedFragment) fragment;
        }
        return null;
    }

    /**
     * The bundle holds the tab and camera id; pass it to createExtrasIntent to launch the
     * activity.
     */
    public static Bundle createArgs(int activeTab, long cameraId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTIVE_TAB, activeTab);
        bundle.putLong("CAMERA_ID", cameraId);
        return bundle;
    }

    public static Bundle createZoneArgs(int activeTab, long cameraId, long zoneId, String zoneName) {
        final Bundle bundle = createArgs(activeTab, cameraId);
        bundle.putLong("ZONE_ID", zoneId);
        bundle.putString("ZONE_NAME", zoneName);
        return bundle;
    }

    public static Bundle createEventArgs(int activeTab, CameraEvent event, boolean playEvent,
                                         long zoneId, String zoneName) {
        // The camera id comes from the event, so CAMERA_ID always matches the event's camera.
        Bundle bundle = createArgs(activeTab, event.getCameraId());
        bundle.putParcelable(EXTRA_NOTIFICATION_EVENT, event);
        bundle.putBoolean(EXTRA_NOTIFICATION_PLAY_EVENT, playEvent);
        bundle.putLong("ZONE_ID", zoneId);
        bundle.putString("ZONE_NAME", zoneName);
        return bundle;
    }
}
