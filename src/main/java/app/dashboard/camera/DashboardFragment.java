/*
 * Shows the cameras of one zone in a vertical list and acts as the view that CameraRepository
 * pushes updates into between onResume (registerView) and onPause (unregisterView). Each camera
 * list from updateCameras refreshes the adapter, keeps the open LivePlayDialog's camera current,
 * scrolls once to the camera id passed in the arguments, and subscribes once per camera to
 * firmware status. Row taps go through onItemAction to arm toggling, the timeline, troubleshooting
 * or the LivePlayDialog, which opens only for a connected camera while no dialog blocks.
 * Orientation follows streaming: sensor rotation while streaming with auto-rotate on, portrait
 * otherwise. A single-thread executor, created in onAttach and shut down in onDetach, runs adapter
 * resets and dialog preparation away from the main thread.
 */
package app.dashboard.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.recyclerview.layoutmanagers.CustomLinearLayoutManager;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.common.decoration.SpacingItemDecoration;
import app.common.dialog.AlertDialogBuilder;
import app.dashboard.adapter.CameraAdapter;
import app.dashboard.holder.CameraViewHolder;
import app.dashboard.listener.ItemActionListener;
import app.dashboard.repository.CameraRepository;
import app.data.model.AddedCamera;
import app.data.firmware.FirmwareStatus;
import app.data.upgrade.FirmwareUpgradeManager;
import app.data.upgrade.FirmwareUpgrader;
import app.databinding.FragmentDashboardBinding;
import app.liveplayer.LivePlayDialog;
import app.shared.core.common.logging.Logger2;
import app.network.CameraStatus2;
import app.troubleshoot.CameraTroubleshootDialog;
import app.shared.core.util.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class DashboardFragment extends Fragment implements DashboardView {

    private static final String TAG = "DashboardFragment";
    /**
     * Argument key that asks for the pending camera's stream to start; onCreate reads it and then
     * removes it.
     */
    private static final String START_STREAM_KEY = "START_STREAM";

    /**
     * Handed to the adapter so rows can report streaming; the default implementation toggles the
     * window's keep-screen-on flag.
     */
    public interface KeepScreenOnListener {
        void onKeepScreenOn(boolean isStreaming);
    }

    /**
     * Read from the "ZONE_ID" argument; stays 0 if the fragment has no arguments at all.
     */
    private long zoneId;
    private CameraRepository cameraRepository;
    /**
     * Camera to scroll to; scrollToPendingCamera acts only on values above 0 and sets -1 once it
     * has scrolled.
     */
    private long pendingCameraId;
    /**
     * Makes the scroll to the pending camera happen on the first updateCameras only.
     */
    private boolean hasLoadedCameras;
    private boolean pendingStartStream;

    private FragmentDashboardBinding binding;
    /**
     * Kept after dismissal, so "is a dialog up" checks must also call isShowing, as
     * isWizardShowing does.
     */
    private LivePlayDialog setupDialog;
    private Dialog errorDialog;
    private FirmwareUpgrader firmwareUpgrader;
    private FirmwareUpgradeManager upgradeManager;
    private ItemActionListener itemActionListener;
    private CameraAdapter cameraAdapter;
    private ExecutorService executor;

    /**
     * One subscription per camera; while it is non-empty, updateCameras does not subscribe again,
     * and onPause clears it.
     */
    private final CompositeDisposable firmwareSubscriptions = new CompositeDisposable();
    /**
     * Holds the streaming observer added in onResume; cleared in onPause so each resume adds
     * exactly one.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private KeepScreenOnListener keepScreenOnListener = this::setKeepScreenOn;

    @Override
    public void setOnlineState(boolean isOnline) {
        if (isOnline) {
            showOnlineView();
        } else {
            showOfflineView();
        }
    }

    @Override
    public void showUpgradableCameras(List<AddedCamera> cameras) {
        // When blocked the camera list is simply dropped, not kept for later.
        if (isBlocked()) return;
        // On a successful upgrade the callback scrolls to that camera without starting a stream.
        upgradeManager.startUpgrades(getActivity(), new HashSet<>(cameras), true,
                this::onCameraUpgradeResult);
    }

    @Override
    public void updateCameras(List<AddedCamera> cameras) {
        cameraAdapter.setCameras(cameras);

        // update setup dialog (if active)
        if (isWizardShowing()) {
            // The dialog's camera is looked up again by id so the dialog shows the repository's
            // current state; if the camera is gone (null) the dialog keeps its old object.
            AddedCamera currentCamera = setupDialog.getCamera();
            currentCamera = cameraRepository.getCamera(currentCamera.getId());
            if (currentCamera != null) {
                setupDialog.setCamera(currentCamera);
            }
        }

        // show selected camera ?
        if (!hasLoadedCameras) {
            hasLoadedCameras = true;
            // Posted so the scroll runs after the list has laid out the cameras just set.
            binding.cameraList.postOnAnimation(this::scrollToPendingCamera);
        }

        // Firmware Upgrade
        if (firmwareSubscriptions.size() == 0) {
            for (AddedCamera camera : cameras) {
                // prepare comes before observeStatus for each camera; onPause calls release for
                // every camera in the adapter.
                firmwareUpgrader.prepare(camera.getId());
                Disposable d = firmwareUpgrader.observeStatus(camera.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(firmwareStatus -> onFirmwareStatus(camera, firmwareStatus), e ->
                                Logger2.warn(TAG, "getFirmwareUpgradeFlowable()::Failed: " + e.getMessage()));
                firmwareSubscriptions.add(d);
            }
        }
    }

    /**
     * Runs on the executor from a full-screen tap: streams are reset, then the id is remembered so
     * dismissing the dialog can scroll back to this camera.
     */
    private void refreshCamera(AddedCamera camera) {
        cameraAdapter.reset();

        // reshow camera?
        if (camera != null) {
            pendingCameraId = camera.getId();
            maybeShowWizard(camera);
        }
    }

    private void onWizardDismissed(DialogInterface dialog) {
        // un-fullscreen
        setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // scroll back to the pending camera
        if (setupDialog != null && setupDialog.hasActiveSelection()) {
            // Scrolls back only when the dialog still reports an active selection; otherwise the
            // list stays where it is.
            binding.rootView.postOnAnimation(this::scrollToPendingCamera);
        }
    }

    /**
     * Runs on the executor after a landscape change; the selected camera is read before reset
     * stops all streams.
     */
    private void showSelectedCamera() {
        AddedCamera camera = cameraAdapter.getSelectedCamera();
        cameraAdapter.reset();  // stop all streams
        if (camera != null) {
            maybeShowWizard(camera);
        }
    }

    private void setupRecycler2() {
        // The offline view's retry button asks the network receiver to try connecting again.
        View.OnClickListener  clickListener =  v -> NetworkChangeReceiver.retryConnection();
        binding.getRoot().findViewById(R.id.no_internet_button).setOnClickListener(clickListener);
    }

    private void setupRecycler() {
        // The adapter starts with the zone's cameras from the data manager; later lists from
        // updateCameras replace them.
        cameraAdapter = new CameraAdapter(
                M2Application.getDataManager().getCamerasByZone(zoneId), getItemActionListener(), keepScreenOnListener);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(M2Application.getAppContext(), RecyclerView.VERTICAL, false);

        binding.cameraList.setLayoutManager(layoutManager);
        binding.cameraList.setAdapter(cameraAdapter);
        binding.cameraList.addItemDecoration(new SpacingItemDecoration(Analytics.dpToPx(8.0f, getContext())));
        // Without an item animator, notifyItemChanged rebinds rows in place without change
        // animations.
        binding.cameraList.setItemAnimator(null);

        // Permissions are checked once, when the view is built, and passed to the adapter.
        cameraAdapter.setHasStoragePermission(hasStoragePermission());
        cameraAdapter.setHasRecordAudioPermission(hasRecordAudioPermission());

        OverScrollDecoratorHelper.setUpOverScroll(binding.cameraList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void showSetupWizard(AddedCamera camera) {
        setupDialog = new LivePlayDialog(getActivity(), camera);
        setupDialog.show();
        // The dismiss listener restores portrait and may scroll back to the pending camera.
        setupDialog.setOnDismissListener(this::onWizardDismissed);
    }

    private ItemActionListener getItemActionListener() {
        // Created once and cached so every caller gets the same listener instance.
        if (itemActionListener == null) {
            itemActionListener = this::onItemAction;
        }
        return itemActionListener;
    }

    private AddedCamera getCameraAt(int position) {
        // The adapter's item id is the camera's local database id; it is narrowed to int for the
        // repository lookup.
        long idInLocalDb = cameraAdapter.getItemId(position);
        
        return cameraRepository.getCamera((int) idInLocalDb);
    }

    private void onItemAction(View view, int position) {
        // Taps are ignored while the live dialog is on screen.
        if (isWizardShowing()) return;

        AddedCamera camera = getCameraAt(position);
        switch (view.getId()) {
            case R.id.full_screen_view:
                // The reset and checks run on the executor; maybeShowWizard then posts the dialog
                // to the UI thread.
                executor.execute(() -> refreshCamera(camera));
                break;
            case R.id.text_enable_camera:
                // Asks for the opposite of the camera's current arm state; the row is redrawn on
                // the main thread once the call completes.
                M2Application.getDataManager().setArmMode(camera.getId(), !camera.isArmed())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                () -> notifyItemChanged(position),
                                e -> Logger2.error(TAG, "Failed to switch arm mode", e)
                        );
                break;
            case R.id.timeline_view:
                openTimeline(camera);
                break;
            case R.id.troubleshoot_view:
                onTroubleshootClicked(position);
                break;
        }
    }

    /**
     * Looks the camera up again; a null camera shows the error dialog instead. A camera that is
     * both troubleshootable and a doorbell gets both the dialog and the doorbell wizard.
     */
    private void onTroubleshootClicked(int position) {
        AddedCamera camera = getCameraAt(position);
        if (camera == null) {
            showErrorDialog();
            return;
        }
        if (camera.isTroubleshootable()) {
            CameraTroubleshootDialog dialog = new CameraTroubleshootDialog(zoneId, camera.getId(), true);
            dialog.show(getActivity());
        }

        if(camera.isDoorbell()) {
            getActivity().startActivity(
                    DoorbellWizardActivity.createIntentWithCamera(getActivity(), zoneId, camera.getId()));
        }
    }

    private void openTimeline(AddedCamera camera) {
        // Does nothing while detached; the timeline slides in from the bottom.
        if (getActivity() != null) {
            startActivity(TimelineActivity.createIntent(getActivity(), camera.getId()));
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.do_nothing);
        }
    }

    private void reattachFragment() {
        // Detach then attach rebuilds the fragment's view hierarchy; onCreateView returns the
        // existing binding root. IllegalStateException from the commit is logged, not rethrown.
        try {
            // re-attach fragment
            if (getFragmentManager() != null && isResumed() && isAdded()) {
                Logger2.debug(TAG, "reattachFragment()::Resumed, re-attaching...");
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "reattachFragment()::Failed", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new executor per attach, matching the shutdown in onDetach.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The navigation bar colour is set again on every configuration change on API 21 and
            // above.
            getActivity().getWindow().setNavigationBarColor(getContext().getResources().getColor(R.color.dark));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isWizardShowing()) {
            return; // nothing to do in portrait while the live dialog is showing
        }
        // For example, rotating to landscape with at least one online camera turns the selected
        // camera into the live dialog.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && cameraAdapter.hasOnlineCameras()) {
            executor.execute(this::showSelectedCamera);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give -1; with no arguments at all both ids stay 0, and 0 never triggers
            // a scroll.
            zoneId = getArguments().getLong("ZONE_ID", -1);
            pendingCameraId = getArguments().getLong("CAMERA_ID", -1);
            // Removed after reading so a rebuilt fragment with the same arguments does not scroll
            // or stream again.
            getArguments().remove("CAMERA_ID");
            pendingStartStream = getArguments().getBoolean(START_STREAM_KEY, false);
            getArguments().remove(START_STREAM_KEY);
        }

        // Built only after zoneId is known, since the repository is scoped to that zone.
        cameraRepository = new CameraRepository(M2Application.getDataManager(), zoneId);

        Logger2.info(TAG, "onCreate: ZONE " + zoneId);
        firmwareUpgrader  = M2Application.getAppComponent().getFirmwareUpgrader();
        upgradeManager = M2Application.getAppComponent().getUpgradeManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is created once per fragment instance, so initViews never runs twice and the
        // adapter keeps its state across view rebuilds.
        if (binding != null) return binding.getRoot();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_dashboard, container, false);
        initViews();
        return binding.getRoot();
    }

    private void initViews() {
        setupRecycler();
        setupRecycler2();
    }

    @Override
    public void onDetach() {
        // Shutdown lets queued tasks finish but rejects new ones; setUserVisibleHint checks
        // isShutdown before queueing.
        executor.shutdown();
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger2.verbose(TAG, "onPause: isVisible " + isVisible());
        super.onPause();

        // Unregistered first so no camera lists arrive while streams and subscriptions are torn
        // down.
        cameraRepository.unregisterView();

        if (setupDialog != null && setupDialog.isShowing()) {
            setupDialog.onSaveInstanceState();
        }

        // Streams are stopped on the executor, while the subscriptions below are cleared on the
        // main thread.
        executor.execute(this::resetAdapter);
        subscriptions.clear();

        // stop firmware upgrade checks
        if (cameraAdapter != null) {
            // Each camera currently in the adapter is released, matching the prepare calls made in
            // updateCameras.
            for (AddedCamera camera : cameraAdapter.getCameras()) {
                firmwareUpgrader.release(camera.getId());
            }
        }
        // Clear RxJava subscriptions.
        firmwareSubscriptions.clear();

        // un-fullscreen
        setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Paused screens never keep the display awake.
        keepScreenOnListener.onKeepScreenOn(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        cameraRepository.registerView(this);

        if (setupDialog != null && setupDialog.isShowing()) {
            setupDialog.onResume();
        }

        // Each streaming change from the adapter picks the orientation on the main thread.
        subscriptions.add(cameraAdapter.observeStreaming().observeOn(AndroidSchedulers.mainThread()).subscribe( 
            this::updateOrientation
        ));
    }

    /**
     * Example: streaming true with auto-rotate on gives SCREEN_ORIENTATION_SENSOR; streaming
     * false, a null activity or auto-rotate off gives portrait.
     */
    private void updateOrientation(Boolean isStreaming) {
        FragmentActivity activity = getActivity();
        setOrientation(activity, isStreaming && activity != null && isAutoRotateEnabled(activity) ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Used from setUserVisibleHint on the executor; it stops streams the same way resetAdapter
     * does.
     */
    private void pauseAdapter() {
        if (cameraAdapter != null) {
            cameraAdapter.reset();
        }
    }

    /**
     * Used from onPause on the executor; the null check covers a pause before the view was built.
     */
    private void resetAdapter() {
        if (cameraAdapter != null) {
            cameraAdapter.reset();
        }
    }

    private void notifyItemChanged(int position) {
        // Redraws one row after its arm mode changed.
        binding.cameraList.getAdapter().notifyItemChanged(position);
    }

    /**
     * A camera that needs an upgrade gets a dialog naming it; any other status only redraws its
     * row, if the camera is still in the adapter.
     */
    private void onFirmwareStatus(AddedCamera camera, FirmwareStatus firmwareStatus) {

        if (firmwareStatus.requiresUpgrade()) {

            // popup to inform user
            upgradeManager.showUpgradeDialog(getActivity(), firmwareStatus, camera.getName());

        } else {

            // refresh the camera's item
            int index = cameraAdapter.findPosition(firmwareStatus.getCameraId());
            if (index >= 0) {
                cameraAdapter.notifyItemChanged(index);
            }
        }
    }

    private void onCameraUpgradeResult(long cameraId, boolean success) {
        if (success) {

            int index = indexOfCamera(cameraId);
            if (index > -1) {
                scrollAndStream(binding.cameraList, index, false);
            }
        }
    }

    /**
     * If the pending camera is not in the list yet, the id is kept for a later call. Streaming
     * starts only if the arguments asked for it and the camera manager has not disabled streams
     * for this camera.
     */
    private void scrollToPendingCamera() {
        if (pendingCameraId > 0) {
            int position = indexOfCamera(pendingCameraId);
            if (position > -1 && isAdded()) {
                scrollAndStream(binding.cameraList, position,
                        !M2Application.getCameraManager().isStreamDisabled(pendingCameraId) && pendingStartStream);
                pendingCameraId = -1;
            }
        }
    }

    private void scrollAndStream(RecyclerView recyclerView, int position, boolean startStream) {
        // The jump is immediate; when streaming, the row is bound again 500 ms later, once the
        // scroll has laid it out.
        recyclerView.getLayoutManager().scrollToPosition(position);
        if (startStream) {
            binding.rootView.postOnAnimationDelayed(() -> scrollToItem(recyclerView, position), 500);
        }
    }

    private void scrollToItem(RecyclerView recyclerView, int position) {
        scrollRecyclerViewToPosition(recyclerView, position);
    }

    private void scrollRecyclerViewToPosition(RecyclerView recyclerView, int position) {
        try {
            // The holder is null if the row is not laid out yet; a holder of another type throws
            // ClassCastException, which is only logged.
            CameraViewHolder holder = (CameraViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            cameraAdapter.bindViewHolder(position, holder);
        } catch (ClassCastException e) {
            Logger2.error(TAG, "scrollRecyclerViewToPosition  ", e);
        }
    }

    /**
     * Linear search over the adapter's list by camera id; returns -1 when absent.
     */
    private int indexOfCamera(long cameraId) {
        List<AddedCamera> cameras = cameraAdapter.getCameras();
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getId() == cameraId) {
                return i;
            }
        }
        return -1;
    }

    private void showOnlineView() {
        // INVISIBLE keeps each view's layout space, so switching does not move the other view.
        binding.offlineView.setVisibility(View.INVISIBLE);
        binding.cameraList.setVisibility(View.VISIBLE);
    }

    private void showOfflineView() {
        binding.cameraList.setVisibility(View.INVISIBLE);
        binding.offlineView.setVisibility(View.VISIBLE);
    }

    private boolean isWizardShowing() {
        return setupDialog != null && setupDialog.isShowing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible rebuilds the fragment; becoming hidden returns to portrait.
        if (isVisibleToUser) {
            reattachFragment();
        } else {
            setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This can be called before onAttach (executor still null) or after onDetach (executor
        // shut down), so the reset is queued only when the executor can take it.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(this::pauseAdapter);
        }
    }

    private void setKeepScreenOn(boolean isStreaming) {
        // Does nothing once the fragment has no activity or window.
        if (getActivity() == null || getActivity().getWindow() == null) return;
        if (isStreaming) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setOrientation(Activity activity, int orientation) {
        // A null activity is ignored, so callers need not check it.
        if (activity != null) {
            Logger2.debug(TAG, "setOrientation()::orientation = " + orientation);
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Checked only when the recycler is set up; a permission granted later is not seen by the
     * adapter.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void showErrorDialog() {
        // isBlocked is true while an error dialog is already showing, so only one appears at a
        // time.
        if (isBlocked()) return; // only show one
        errorDialog = new AlertDialogBuilder(getContext())
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.SomethingWentWrong))
                .setButtonText(getString(R.string.Continue))
                .build();
        errorDialog.show();
    }

    private boolean isBlocked() {
        // Blocked when the fragment is not visible to the user, or while the live dialog or the
        // error dialog is showing.
        return (!getUserVisibleHint() ||
                ((setupDialog != null && setupDialog.isShowing()) ||
                        (errorDialog != null && errorDialog.isShowing()))
        );
    }

    private boolean isAutoRotateEnabled(final FragmentActivity activity) {
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting counts as off.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Called from the executor; every check runs there and only the dialog creation is posted to
     * the UI thread. Only a Connected camera opens the dialog.
     */
    private void maybeShowWizard(AddedCamera camera) {
        if (isWizardShowing()) {
            return;
        }

        if (isBlocked() || getActivity() == null || camera == null || camera.getStatus() != CameraStatus2.Connected) {
            return;
        }

        getActivity().runOnUiThread(() -> showSetupWizard(camera));
    }
}
