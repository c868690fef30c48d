/*
 * Shows the zones in a RecyclerView through ZonesAdapter and handles swipe-to-delete with an undo
 * snackbar. In onResume it subscribes to swipes, clicks, selections, a model combined from the
 * zone and camera streams, and a camera id load; onPause clears them all from one
 * CompositeDisposable. A swiped zone leaves the list at once and waits in pendingDeletions, and
 * SnackbarCallBack deletes it or restores it once the snackbar closes. The filtering flag lets a
 * host show a filtered copy that incoming data won't replace.
 */
package app.zones.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;

import app.shared.core.common.logging.Logger2;
import app.session.AppSession;
import app.core.client.data.repository.service.DeviceRepository;
import app.data.upgrade.FirmwareUpgradeManager;
import app.data.upgrade.FirmwareUpgrader;
import app.data.model.AddedCamera;
import app.core.client.feature.home.zones.adapter.ZoneEventSource;
import app.core.client.feature.home.zones.adapter.ZonesAdapter;
import app.core.client.feature.home.zones.model.ZoneDashboardModel;
import app.common.dialog.AlertDialogBuilder;
import app.shared.core.threading.MainThreadRunner;
import app.navigation.ScreenNavigator;
import app.core.client.resources.ResourceColors;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ZonesDashboardFragment extends Fragment {

    private static final String TAG = "ZonesDashboardFragment";
    public static final int DEBOUNCE_MS = 500;

    /**
     * Kept as a field, so it outlives each onPause clear; as a PublishSubject it passes on only
     * clicks made after a host subscribes.
     */
    private final PublishSubject<Zone> zoneClickSubject = PublishSubject.create();
    private PublishSubject<Zone> zoneAddSubject = PublishSubject.create();

    /**
     * Latest model, written on the main thread by setZoneModel and by the runnable filterZones
     * posts; it starts empty so filter works before any data arrives.
     */
    private ZoneDashboardModel zoneDashboardModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Zones swiped away but not yet deleted or restored. onSwipeDelete pushes to the head and
     * undoDelete polls the head, while SnackbarCallBack works from the tail. Example: swiping A
     * then B gives [B, A]; if A's snackbar closes without its action, pollLast takes A and deletes
     * it, and UNDO on B then polls B off the head.
     */
    private Deque<Zone> pendingDeletions = new LinkedBlockingDeque<>();

    private ZonesAdapter zonesAdapter;
    private AppSession cameraRepository;
    private DeviceRepository deviceRepository;
    private TextView noResultsText;
    private View rootView;
    private AnimatedImageView loadingView;
    private Dialog zoneNotEmptyDialog;
    /**
     * Zone id to hidden flag, the same instance given to ZonesAdapter; ids not present count as
     * visible.
     */
    private LongSparseArray<Boolean> hiddenZones;
    /**
     * While true, updateModel and refreshAdapter leave the adapter alone, so a result from
     * applyFilter stays on screen.
     */
    private boolean filtering;
    private FirmwareUpgrader zoneRepository;
    private FirmwareUpgradeManager zoneDeletionManager;
    private Dialog errorDialog;
    private ZoneEventSource zoneEventSource;
    private ItemTouchHelper swipeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraRepository = M2Application.getAppSession();
        deviceRepository = M2Application.getDeviceRepository();
        zoneDashboardModel = new ZoneDashboardModel(Collections.emptyList());
        hiddenZones = new LongSparseArray<>();
        zoneRepository = M2Application.getServices().getFirmwareUpgrader();
        zoneDeletionManager = M2Application.getServices().getFirmwareUpgradeManager();
        zoneEventSource = new ZoneEventSource(0, 8);
        // zoneEventSource drives the touch helper and also emits, on getSwipeStream, the holders
        // that onSwipeDelete handles.
        swipeHelper = new ItemTouchHelper(zoneEventSource);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and initViews run once per fragment instance; later calls return the same root
        // with its adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_zones_dashboard, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear rather than dispose keeps the composite usable, so onResume can add fresh
        // subscriptions each time.
        if (zonesAdapter != null) {
            zonesAdapter.release();
        }
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observe swipe actions
        disposables.add(observeSwipes());

        // Observe zone model
        disposables.add(observeZoneModel());

        // Observe Zone clicks
        disposables.add(observeZoneClicks());

        if (zonesAdapter != null) {
            disposables.add(observeZoneSelections());
        }

        // observeZones adds its own subscription to disposables, so it also ends at onPause and
        // starts again on each resume.
        observeZones();
    }

    /**
     * Observe Zone selections.
     */
    private Disposable observeZoneSelections() {
        return zonesAdapter.getSelectionStream().subscribe(zoneAddSubject::onNext);
    }

    /**
     * Observe item clicks.
     */
    private Disposable observeZoneClicks() {
        return zonesAdapter.getClickStream().subscribe(zoneClickSubject::onNext);
    }

    /**
     * Observe swipe gestures on zone items.
     */
    private Disposable observeSwipes() {
        return zoneEventSource.getSwipeStream().subscribe(this::onSwipeDelete);
    }

    /**
     * Observe the model that creates and populates the adapter. It combines the zone and camera streams; whenever
     * either emits, the adapter is refreshed unless zones are being filtered.
     */
    private Disposable observeZoneModel() {
        // combineLatest waits until both streams have emitted, then builds a model from the latest
        // pair on each emission. Example: a zone list at t=0 leaves getZoneStream at 500 ms, and
        // with cameras already present the model passes this debounce at about 1000 ms. doOnEach
        // also sees an error or completion notification, whose value is null.
        return Observable.combineLatest(getZoneStream(), getZoneCounts(), ZoneDashboardModel::new)
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::setZoneModel)
                .doOnEach(this::handleModelNotification)
                .subscribe(this::updateModel, e -> Logger2.error(TAG, "GET Zones: ", e));
    }

    /**
     * Attempt to show an empty view if the filter query yields no results. If the query is empty it will be hidden.
     */
    private void updateEmptyView(String query, ZoneDashboardModel dataModel) {
        if (dataModel.getZones().isEmpty() && !TextUtils.isEmpty(query)) {
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            noResultsText.setVisibility(View.GONE);
        }
    }

    /**
     * Stream of the cameras used to build the dashboard model.
     */
    private Observable<List<AddedCamera>> getZoneCounts() {
        return deviceRepository.getCameras();
    }

    /**
     * Stream of zones without the hidden ones.
     */
    private Observable<List<Zone>> getZoneStream() {
        // Debouncing before map means filterZones, and any post it makes, runs once per quiet
        // period and off the main thread.
        return cameraRepository.getZones().debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS).map(this::filterZones);
    }

    /**
     * Remove the loading view.
     */
    private void hideLoading() {
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.show();

        noResultsText = view.findViewById(R.id.text_no_results);

        zonesAdapter = new ZonesAdapter((PeekViewActivity)getActivity(), hiddenZones);
        // Stable ids must be set before the adapter is attached, because RecyclerView rejects the
        // change once it has observers.
        zonesAdapter.setHasStableIds(true);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_zones_home);
        recyclerView.setAdapter(zonesAdapter);

        // Without this flag the helper is never attached to this list, so swipes here produce no
        // deletes.
        if (M2Application.getInstance().getSettings().isFeatureEnabled()) {
        swipeHelper.attachToRecyclerView(recyclerView);
        }
    }

    private void loadZonesForCamera(long id) {
        // Each call adds another subscription, and every list the zone stream emits runs
        // onCameraZonesLoaded again until onPause.
        disposables.add(cameraRepository.getZones().subscribe(zones -> onCameraZonesLoaded(id, zones)));
    }

    private void onCameraZonesLoaded(long cameraId, List<Zone> zones) throws Exception {
        // Emits at most one zone per list: the first one whose camera ids contain cameraId, copied
        // with only that camera and not hidden. Example: cameraId 5 with Z1 {3} and Z2 {5, 7}
        // emits a new Z2 holding [5]; with no match nothing is emitted.
        for (Zone zone: zones) {
            for (long belongingCameraId: zone.getCameraIds()) {
                if (belongingCameraId == cameraId) {
                    Zone newZone = new Zone(zone.getId(), zone.getName());
                    newZone.setCameraIds(Collections.singletonList(cameraId));
                    newZone.setHidden(false);
                    zoneAddSubject.onNext(newZone);
                    return;
                }
            }
        }
    }

    public void filter(final String constraint) {
        // The clone is taken on the calling thread, so the io-thread filter works on a snapshot.
        // applyFilter sets the adapter whatever filtering holds, so a host calls
        // setFiltering(true) to stop updateModel from overwriting the result.
        disposables.add(
                Observable.just(zoneDashboardModel.clone())
                        .map(zoneDashboardModel -> zoneDashboardModel.filtered(constraint))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                zoneModel -> applyFilter(constraint, zoneModel)
                        )
        );
    }

    private void applyFilter(String constraint, ZoneDashboardModel zoneDashboardModel) throws Exception {
        updateEmptyView(constraint, zoneDashboardModel);
        zonesAdapter.setModel(zoneDashboardModel);
    }

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    private boolean allZonesEmpty(List<Zone> zones) {
        for (Zone z : zones) {
            if (!z.getCameraIds().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void onModelLoaded(ZoneDashboardModel zoneDashboardModel) {
        hideLoading();
        showEmptyStateIfNeeded(zoneDashboardModel);
    }

    private void undoDelete(String zoneName, int index, Zone zone, View view) {
        Logger2.debug(TAG, "About to restore [" + zoneName + "], index: " + index);
        // Removing the head entry that onSwipeDelete pushed means the snackbar callback won't
        // delete this zone; restoreAt puts it back at its index from the swipe.
        pendingDeletions.pollFirst();
        zonesAdapter.restoreAt(zone, index);
    }

    private void showEmptyStateIfNeeded(final ZoneDashboardModel zoneDashboardModel) {
        // A null model, as from an error or completion notification, does nothing; a model with
        // zero zones opens another screen.
        if (zoneDashboardModel != null && ((zoneDashboardModel.getZones().isEmpty()))) {
            ScreenNavigator.INSTANCE.startScreen(7);
        }
    }

    private void updateModel(ZoneDashboardModel dataModel) throws Exception {
        if (filtering) {
            Logger2.debug(TAG, "Skip model update as zones are being filtered");
            return;
        }
        zonesAdapter.setModel(dataModel);
    }

    private void handleModelNotification(Notification<ZoneDashboardModel> notification) throws Exception {
        onModelLoaded(notification.getValue());
    }

    private void onZoneDeleteConfirmed(long id, boolean result) {
        if (result) {
            loadZonesForCamera(id);
        }
    }

    private void showZoneNotEmptyDialog() {
        zoneNotEmptyDialog = new AlertDialogBuilder(getContext())
                .setTitle(getString(R.string.ZoneNotEmpty))
                .setMessage(getString(R.string.ThezoneYouWantToDeleteIsNotEmpty))
                .setButtonText(getString(R.string.GotIt))
                .setButtonClickListener(this::dismissZoneNotEmptyDialog)
                .configure()
                .create();
        zoneNotEmptyDialog.show();
    }

    /**
     * If every remaining zone has no cameras, or there are no zones, the stored model is replaced.
     * This happens on the main thread, where the adapter is then refreshed without waiting for the
     * camera stream unless zones are being filtered.
     */
    private List<Zone> filterZones(List<Zone> zones) {
        List<Zone> filteredZones = filterHiddenZones(zones);
        if (allZonesEmpty(filteredZones)) {
            // The post moves the model swap and refresh onto the main thread. Example: zones A and
            // B without cameras trigger it, but if B has one camera nothing is posted and the
            // model arrives only through combineLatest.
            MainThreadRunner.post(() -> {
                zoneDashboardModel = new ZoneDashboardModel(filteredZones);
                refreshAdapter();
            });
        }
        return filteredZones;
    }

    private void refreshAdapter() {
        hideLoading();
        if (filtering) {
            return;
        }
        zonesAdapter.setModel(zoneDashboardModel);
    }

    @NonNull
    private List<Zone> filterHiddenZones(List<Zone> zones) {
        List<Zone> filteredZones = new ArrayList<>();
        for (Zone zone : zones) {
            // The default of false keeps every zone whose id is missing or mapped to false.
            if (!hiddenZones.get(zone.getId(), false)) {
                filteredZones.add(zone);
            }
        }
        return filteredZones;
    }

    private void dismissZoneNotEmptyDialog() {
        zoneNotEmptyDialog.dismiss();
    }

    private void observeZones() {
        disposables.add(zoneRepository
                .loadCameraIds(false)
                .subscribe(this::onZoneListReceived));
    }

    @SuppressWarnings("Convert2MethodRef")
    private void onZoneListReceived(List<Long> cameraIds) throws Exception {
        // The HashSet passes each camera id once; each id and success flag comes back through
        // onZoneDeleteConfirmed.
        zoneDeletionManager.showDeleteConfirmation(
                getActivity(),
                new HashSet<>(cameraIds),
                true,
                (id, deletedCorrectly) -> onZoneDeleteConfirmed(id, deletedCorrectly));
    }

    private void setZoneModel(ZoneDashboardModel zoneModel) throws Exception {
        // Runs in doOnNext before updateModel, so getZoneModel and filter see the newest model
        // even when filtering keeps it from the adapter.
        this.zoneDashboardModel = zoneModel;
    }

    public Observable<Zone> getZoneAddStream() {
        return zoneAddSubject;
    }

    private void showErrorDialog() {
        errorDialog = new AlertDialogBuilder(getContext())
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.SomethingWentWrong))
                .setButtonText(getString(R.string.GotIt))
                .setButtonClickListener(this::dismissErrorDialog)
                .configure()
                .create();
        errorDialog.show();
    }

    private void dismissErrorDialog() {
        errorDialog.dismiss();
    }

    public PublishSubject<Zone> getZoneClickStream() {
        return zoneClickSubject;
    }

    public ZoneDashboardModel getZoneModel() {
        return zoneDashboardModel;
    }

    /**
     * SnackbarCallBack reaches the adapter, disposables, repository, deque and restore path
     * through these static accessors.
     */
    public static ZonesAdapter getAdapter(ZonesDashboardFragment dashboardFragment) {
        return dashboardFragment.zonesAdapter;
    }

    /**
     * One instance per snackbar, holding the fragment that showed it.
     */
    private static class SnackbarCallBack extends BaseTransientBottomBar.BaseCallback<Snackbar> {

        private ZonesDashboardFragment fragment;

        public SnackbarCallBack(ZonesDashboardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            final Zone lastZone = (Zone) getPendingDeletions(fragment).peekLast();
            // An empty deque ends here, for example after UNDO polled the only pending zone.
            if (lastZone == null) {
                Logger2.warn(TAG, "onDismissed()::No zones to delete");
                return;
            }
            // Any dismissal other than the action button, such as a timeout, a swipe or a newer
            // snackbar, commits the delete of the oldest pending zone.
            if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
                Zone zone = (Zone) getPendingDeletions(fragment).pollLast();
                Logger2.debug(TAG, "onDismissed()::Dismiss event is NOT action, deleting...");
                // The call joins the fragment's disposables, so a pause before its result arrives
                // cancels it and neither handler runs.
                getDisposables(fragment).add(getCameraRepository(fragment).getCameraZones(zone.getId())
                        .subscribe(
                                result -> handleDeleteResult(zone, result),
                                error -> handleDeleteError(zone, error))
                );
            } else {
                Logger2.debug(TAG, "onDismissed()::Dismissed by clicking ACTION button, restoring...");
            }
        }

        private void handleDeleteError(Zone zone, Throwable error) throws Exception {
            restoreZone(fragment, zone);
        }

        private void handleDeleteResult(Zone zone, Boolean result) throws Exception {
            Logger2.debug(TAG, "Deleted [" + zone.getName() + "]: " + result);
            // true confirms the removal to the adapter; false takes the same restore path as an
            // error.
            if (result) {
                getAdapter(fragment).notifyDeleted();
            } else {
                restoreZone(fragment, zone);
            }
        }
    }

    public static CompositeDisposable getDisposables(ZonesDashboardFragment dashboardFragment) {
        return dashboardFragment.disposables;
    }

    public static AppSession getCameraRepository(ZonesDashboardFragment dashboardFragment) {
        return dashboardFragment.cameraRepository;
    }

    public static Deque getPendingDeletions(ZonesDashboardFragment dashboardFragment) {
        return dashboardFragment.pendingDeletions;
    }

    public static void restoreZone(ZonesDashboardFragment dashboardFragment, Zone zone) {
        dashboardFragment.onDeleteZoneError(zone);
    }

    private void onDeleteZoneError(Zone zone) {
        // The delete result has no observeOn, so this can run off the main thread; only the dialog
        // is posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> showErrorDialog());
        Logger2.debug(TAG, "onDeleteZoneError()::About to restore [" + zone.getName() + "]...");
        zonesAdapter.restoreZone(zone);
    }

    private void onSwipeDelete(RecyclerView.ViewHolder viewHolder) {
        // Position and zone come from the adapter's current model, which may be a filtered one.
        int index = viewHolder.getAdapterPosition();
        ZoneDashboardModel zoneDashboardModel = zonesAdapter.getModel();
        final Zone zone = zoneDashboardModel.getZones().get(index);
        final Long zoneId = zone.getId();
        // Deletes only when the zone has no camera zones and a zero count; otherwise it shows the
        // dialog and revertPending returns the swiped row.
        if (!(zoneDashboardModel.getCameraZones(zoneId).size() > 0 || zoneDashboardModel.getCameraZoneCount(zoneId) > 0)) {
            View view = getView();
            // Returns before anything is removed or queued.
            if (view == null) {
                Logger2.warn(TAG, "Layout is null");
                return;
            }

            zonesAdapter.removeAt(index);
            pendingDeletions.push(zone);
            String zoneName = zone.getName();

            Logger2.debug(TAG, "Requested to delete [" + zoneName + "], index: " + index);
            Snackbar snackbar = Snackbar.make(view, "Deleting " + zone.getName() + "...", Snackbar.LENGTH_LONG);

            // index is captured at swipe time, so UNDO restores the zone where it was then.
            snackbar.setAction("UNDO", v -> undoDelete(zoneName, index, zone, v));
            snackbar.setActionTextColor(Color.YELLOW);

            View snackBarView = snackbar.getView();
            TextView tv = snackBarView.findViewById(R.id.snackbar_text);
            tv.setTextColor(ResourceColors.getColor(R.color.cool_gray));

            snackbar.addCallback(new SnackbarCallBack(this));
            snackbar.show();
        } else {
            showZoneNotEmptyDialog();
            zonesAdapter.revertPending(index);
        }
    }
}
