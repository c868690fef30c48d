/*
 * Runs a doorbell camera setup wizard as a chain of fragment steps: intro, permission, connecting
 * to the camera hotspot, Wi-Fi scan, an optional camera password, the network list, the network
 * password and then adding the camera. Each step's result observable calls the method that shows
 * the next step, while the SDK's DoorbellWizard reports asynchronous connection events to the
 * listener, which calls back into the activity through static accessors. Errors replace the
 * current step with an ErrorStep whose retry leaves the hotspot and returns to the permission
 * step. The current step code is saved in the instance state and replayed by restoreStep from
 * onRestoreInstanceState and onStart. Leaving the wizard disconnects from the hotspot and opens a
 * zone or the home screen.
 */
package com.norlenex.nubo.feature.setup.doorbell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.doorbell.wizard.DoorbellWizard;
import com.zenvalin.mobile_sdk.doorbell.wizard.DoorbellWizardListener;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.setup.WizardActivity;

import app.setup.wizard.WizardStep;
import base.mobile.app.ui.setup.doorbell.AddingCameraStep;
import base.mobile.app.ui.setup.doorbell.WifiScanStep;
import base.mobile.app.ui.setup.doorbell.ConnectingStep;
import base.mobile.app.ui.setup.doorbell.ErrorStep;
import base.mobile.app.ui.setup.doorbell.PermissionStep;
import base.mobile.app.ui.setup.doorbell.CameraPasswordStep;
import base.mobile.app.ui.setup.doorbell.IntroStep;
import base.mobile.app.ui.setup.doorbell.WifiListStep;
import base.mobile.app.ui.setup.doorbell.NetworkPasswordStep;
import app.shared.core.common.logging.Logger2;
import app.api.CameraApiProvider;
import app.navigation.ScreenNavigator;
import app.request.AddCameraRequest;
import app.worker.AddCameraWorker;
import app.error.ErrorMessageFormatter;
import app.session.AppSession;
import app.shared.core.util.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wizard progress is kept in the fields below plus whichever fragment getCurrentFragment returns,
 * which is how every callback decides where the flow stands.
 */
public class DoorbellWizardActivity extends WizardActivity {
    private static final String TAG = "DoorbellWizardActivity";

    private DoorbellWizard doorbellWizard;
    /**
     * Used only by navigateToScreen to load the zones once the camera is added.
     */
    private final AppSession zoneRepository = M2Application.getZoneRepository();
    /**
     * Buffers networks that arrive while no WifiListStep is showing; a new list step gets a copy
     * of them. The list is copy-on-write, so readers see a snapshot and are not broken by a
     * concurrent refresh.
     */
    private List<WifiNetwork> wifiNetworks = new CopyOnWriteArrayList<>();

    private WifiNetwork selectedNetwork;
    private String cameraPassword;
    /**
     * Read from the launch intent; -1 when the extra is absent. Both ids go to
     * prepareForConnection as decimal strings.
     */
    private long zoneId;
    /**
     * -1 when no CAMERA_ID extra was given, which makes onScanDone ask for the camera password
     * before the network list.
     */
    private long cameraId;

    /**
     * True from connectCameraToNetwork until onError or onFinished; while set, a
     * NetworkPasswordStep reports step code 6.
     */
    private boolean connecting;
    /**
     * Kept so that restoring step code 100 can rebuild the same error screen; when it is null the
     * intro is shown instead.
     */
    private MobileSdkError lastError;
    /**
     * Step code to restore; -1 and 0 both make restoreStep start at the intro.
     */
    private int wizardStep = -1;

    private DoorbellWizardListener wizardListener = new DoorbellWizardListener() {
        @Override
        public void onPreparedForConnection(List<CameraHotspot> hotspots) {
            // Only the first hotspot found is used.
            if (!hotspots.isEmpty()) {
                getDoorbellWizard(DoorbellWizardActivity.this).connectToCamera(hotspots.get(0));
            } else {
                // An empty list becomes error code 14, which showError displays with these titles
                // unchanged.
                showErrorFor(DoorbellWizardActivity.this, new MobileSdkError(14, getString(R.string.DoorbellWizardnotConnectedshort), getString(R.string.DoorbellWizardcannotEstablishConnectiondetailed), ""));
            }
        }

        @Override
        public void onError(MobileSdkError e) {
            // Shown before connecting is cleared, so that an error while the camera joins the
            // network is shown as one (code 6).
            showErrorFor(DoorbellWizardActivity.this, e);
            setConnecting(DoorbellWizardActivity.this, false);
        }

        @Override
        public void onConnectedToCamera() {
            // Ignores the event unless the connecting step is still current, so a late connection
            // after the user moved away does not push the scan step.
            if (getCurrentStep(DoorbellWizardActivity.this) instanceof ConnectingStep) {
                onCameraConnectedStep(DoorbellWizardActivity.this);
            }
        }

        @Override
        public void onDisconnectedFromCameraUnexpectedly() {
        }

        @Override
        public void onWifiListRefresh(List<WifiNetwork> networks) {
            // A visible list step is updated in place; otherwise the networks are buffered so that
            // showWifiListStep can seed the new step with them.
            WizardStep wizardStep = getWifiListStep(DoorbellWizardActivity.this);
            if (wizardStep instanceof WifiListStep) {
                ((WifiListStep) wizardStep).updateNetworks(networks);
            } else {
                getWifiNetworks(DoorbellWizardActivity.this).clear();
                getWifiNetworks(DoorbellWizardActivity.this).addAll(networks);
            }
        }

        @Override
        public void onFinished(long cameraId) {
            setConnecting(DoorbellWizardActivity.this, false);
            // A one-off single-thread executor runs the add-camera worker once; shutdown lets its
            // thread end after that task instead of waiting for more.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new AddCameraWorker(new AddCameraRequest(), this::postDone));
            executor.shutdown();
        }

        private void postDone(int cameraId) {
            // The worker calls back off the main thread, so the step change is posted to the UI
            // thread.
            runOnUiThread(this::onDone);
        }

        private void onDone() {
            onAddingFinished(DoorbellWizardActivity.this);
        }
    };

    /**
     * Each show method checks the current fragment first, so replaying a step from restoreStep
     * does not stack a second copy or a second subscription.
     */
    private void showIntroStep() {
        if (!(getCurrentFragment() instanceof IntroStep)) {
            IntroStep introStep = new IntroStep();
            addLifecycleDisposable(introStep.getResultObservable()
                    .subscribe(this::onIntroDone));
            showFragment(introStep);
        }
    }

    private void onIntroDone(Integer value) throws Exception {
        showPermissionStep();
    }

    private void showPermissionStep() {
        if (!(getCurrentFragment() instanceof PermissionStep)) {
            PermissionStep permissionStep = new PermissionStep();
            addLifecycleDisposable(permissionStep.getDoneObservable()
                    .subscribe(this::onSetupStepReady));
            showFragment(permissionStep);
        }
    }

    private void onSetupStepReady(Integer value) throws Exception {
        showConnectingStep();
    }

    private void showConnectingStep() {
        if (!(getCurrentFragment() instanceof ConnectingStep)) {
            // The fragment is shown before the SDK starts preparing; the SDK answers through
            // onPreparedForConnection or onError.
            showFragment(new ConnectingStep());
            Map<String, String> extras = new HashMap<>();
            extras.put("zoneId", Long.toString(zoneId));
            extras.put("cameraId", Long.toString(cameraId));
            // For example, zoneId 12 and no camera id give the extras
            // {"zoneId":"12","cameraId":"-1"}.
            doorbellWizard.prepareForConnection(extras);
        }
    }

    /**
     * These static accessors are how the anonymous listener reaches the activity's state and
     * steps.
     */
    public static DoorbellWizard getDoorbellWizard(DoorbellWizardActivity doorbellWizardActivity) {
        return doorbellWizardActivity.doorbellWizard;
    }

    public static void showErrorFor(DoorbellWizardActivity doorbellWizardActivity, MobileSdkError e) {
        doorbellWizardActivity.showError(e);
    }

    private void showWifiScanStep() {
        if (!(getCurrentFragment() instanceof WifiScanStep)) {
            WifiScanStep wifiScanStep = new WifiScanStep();
            addLifecycleDisposable(wifiScanStep.getResultObservable()
                    .subscribe(this::onScanDone));
            showFragment(wifiScanStep);
            // The result arrives in onWifiListRefresh and is buffered, because no list step is
            // showing yet.
            doorbellWizard.refreshWifiList();
        }
    }

    public static WizardStep getCurrentStep(DoorbellWizardActivity doorbellWizardActivity) {
        return doorbellWizardActivity.getCurrentFragment();
    }

    public static void onCameraConnectedStep(DoorbellWizardActivity doorbellWizardActivity) {
        doorbellWizardActivity.showWifiScanStep();
    }

    private void onScanDone(Integer value) throws Exception {
        // Without a camera id, the camera password is asked for first and then leads on to the
        // network list.
        if (cameraId == -1) {
            showCameraPasswordStep();
        } else {
            showWifiListStep();
        }
    }

    private void showWifiListStep() {
        if (!(getCurrentFragment() instanceof WifiListStep)) {
            // The step receives a copy of the buffer, so later refreshes reach it through
            // updateNetworks rather than through the shared list.
            WifiListStep wifiListStep = WifiListStep.newInstance(new ArrayList<>(wifiNetworks));
            wifiListStep.setOnRefreshListener(this::refreshWifiList);
            addLifecycleDisposable(wifiListStep.getResultObservable()
                    .subscribe(this::onNetworkSelected));
            showFragment(wifiListStep);
        }
    }

    private void refreshWifiList() {
        doorbellWizard.refreshWifiList();
    }

    public static WizardStep getWifiListStep(DoorbellWizardActivity doorbellWizardActivity) {
        return doorbellWizardActivity.getCurrentFragment();
    }

    public static List getWifiNetworks(DoorbellWizardActivity doorbellWizardActivity) {
        return doorbellWizardActivity.wifiNetworks;
    }

    private void onNetworkSelected(WifiNetwork selectedNetwork) throws Exception {
        this.selectedNetwork = selectedNetwork;
        showNetworkPasswordStep(false);
    }

    /**
     * Reuses the password step when it is already current, so restoring code 6 only adds the
     * progress indicator. Building a new step reads the ESSID of selectedNetwork, so a network
     * must have been selected first.
     */
    private void showNetworkPasswordStep(boolean connecting) {
        WizardStep fragment = getCurrentFragment();
        NetworkPasswordStep passwordStep;
        boolean networkPasswordStep = fragment instanceof NetworkPasswordStep;
        if (networkPasswordStep) {
            passwordStep = (NetworkPasswordStep) fragment;
        } else {
            passwordStep = NetworkPasswordStep.newInstance(selectedNetwork.getEssid());
        }
        if (connecting) {
            passwordStep.showProgress();
        }
        if (!networkPasswordStep) {
            addLifecycleDisposable(passwordStep.getDoneObservable()
                    .subscribe(this::onNetworkPasswordEntered));
            showFragment(passwordStep);
        }
    }

    private void onNetworkPasswordEntered(String password) throws Exception {
        // The password is stored on the selected network object, which is what the SDK call
        // receives.
        selectedNetwork.setPassword(password);
        connectCameraToNetwork();
    }

    private void connectCameraToNetwork() {
        // Set before the SDK call, so an error raised during the attempt already sees step code 6
        // and is formatted as a connection error.
        connecting = true;
        doorbellWizard.connectCameraToNetwork(selectedNetwork, cameraPassword);
    }

    public static boolean setConnecting(DoorbellWizardActivity doorbellWizardActivity, boolean connecting) {
        return doorbellWizardActivity.connecting = connecting;
    }

    /**
     * Returns -1 with no fragment, 6 for the password step while connecting, and otherwise the
     * step's own index. These codes are what onSaveInstanceState stores and restoreStep
     * understands.
     */
    private int getWizardStepCode() {
        WizardStep currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return -1;
        }
        // 6: the network password step while the camera is being connected
        if (currentFragment instanceof NetworkPasswordStep && connecting) {
            return 6;
        }
        return currentFragment.getStepIndex();
    }

    public static void onAddingFinished(DoorbellWizardActivity doorbellWizardActivity) {
        doorbellWizardActivity.showAddingCameraStep();
    }

    private void onCameraAdded(Integer value) throws Exception {
        navigateToScreen();
    }

    /**
     * Extras name the zone to open; screen id 1 is passed to the navigator along with them.
     */
    private void startZoneScreen(long activeZoneId, String zoneName) {
        Bundle extras = new Bundle();
        extras.putLong("ZONE_ID", activeZoneId);
        extras.putString("ZONE_NAME", zoneName);
        ScreenNavigator.INSTANCE.startScreen(1, extras);
    }

    private void startHomeScreen() {
        ScreenNavigator.INSTANCE.startScreen(6);
    }

    /**
     * Opens the zone the camera was added to: the home screen if that zone lists no camera ids,
     * else the zone screen. When no zone matches zoneId, for example -1, the default navigation
     * runs.
     */
    private void onZonesLoaded(List<Zone> zones) throws Exception {
        for (Zone zone : zones) {
            if (zone.getId() == zoneId) {
                if (zone.getCameraIds().isEmpty()) {
                    startHomeScreen();
                } else {
                    startZoneScreen(zoneId, zone.getName());
                }
                return;
            }
        }
        super.navigateToScreen();
    }

    private void showAddingCameraStep() {
        if (!(getCurrentFragment() instanceof AddingCameraStep)) {
            AddingCameraStep addingCameraStep = new AddingCameraStep();
            addLifecycleDisposable(addingCameraStep.getResultObservable()
                    .subscribe(this::onCameraAdded));
            showFragment(addingCameraStep);
            // Success is logged only when the step is first shown, not when it is replayed.
            Analytics.logWizardResult(true, "");
        }
    }

    private void showError(MobileSdkError error) {
        WizardStep currentFragment = getCurrentFragment();
        String title;
        String message;
        String buttonText = getString(R.string.StartAgain);
        // While connecting to the network, the formatter builds both texts for the doorbell module
        // whatever the error code is.
        if (getWizardStepCode() == 6) {
            MobileSdkError mobileSdkError = ErrorMessageFormatter.format(getResources(),
                    error,
                    MobileSdkError.MobileSdkModule.DOORBELL.value());
            title = mobileSdkError.getGeneralMessage();
            message = mobileSdkError.getDetailMessage();
        } else {
            switch (error.getCode()) {
                case 3: {
                    // Code 3 on the password step is shown inside that step and returns early, so
                    // no ErrorStep appears and lastError keeps its old value.
                    if (currentFragment instanceof NetworkPasswordStep) {
                        ((NetworkPasswordStep) currentFragment).showError(error);
                        return;
                    }
                    title = getString(R.string.SomethingWentWrong);
                    // The detail message is preferred; the general one is used only when the
                    // detail is null or empty.
                    if (TextUtils.isEmpty(error.getDetailMessage())) {
                        message = error.getGeneralMessage();
                    } else {
                        message = error.getDetailMessage();
                    }
                    break;
                }
                case 14: {
                    title = error.getGeneralMessage();
                    message = error.getDetailMessage();
                    break;
                }
                case 5: {
                    title = getString(R.string.WizardErrorDuplicateResourceTitle);
                    message = String.format(getString(R.string.WizardErrorDuplicateResourceMessage),
                            "1.a.1.5.1");
                    break;
                }
                case 4: {
                    title = getString(R.string.DoorbellWizardnotConnectedshort);
                    message = getString(R.string.DoorbellWizardnotConnecteddetailed);
                    break;
                }
                case 12: {
                    title = getString(R.string.DoorbellWizardnotConnectedshort);
                    message = getString(R.string.DoorbellWizardunableToRetrieveCredentialsdetailed);
                    break;
                }
                case 1: {
                    title = getString(R.string.SomethingWentWrong);
                    message = getString(R.string.FailedAddingCamera);
                    break;
                }
                default: {
                    title = getString(R.string.SomethingWentWrong);
                    if (TextUtils.isEmpty(error.getDetailMessage())) {
                        message = error.getGeneralMessage();
                    } else {
                        message = error.getDetailMessage();
                    }
                }
            }
        }
        // Updated even when an ErrorStep is already showing; that step is not rebuilt, so it keeps
        // its first title and message.
        lastError = error;
        if (!(currentFragment instanceof ErrorStep)) {
            ErrorStep errorStep = ErrorStep.newInstance(title, message, buttonText);
            addLifecycleDisposable(errorStep.getResultObservable()
                    .subscribe(this::onErrorRetry));
            showFragment(errorStep);
            // One failure event is logged each time a new error screen appears.
            Analytics.logWizardResult(false, message);
        }
    }

    private void onErrorRetry(Integer value) throws Exception {
        disconnectRunnable.run();
    }

    private final Runnable disconnectRunnable = this::disconnectFromHotspot;

    /**
     * Retrying leaves the hotspot and goes back to the permission step, whose result leads to a
     * fresh connection attempt.
     */
    private void disconnectFromHotspot() {
        doorbellWizard.disconnectFromDoorbellHotspot();
        showPermissionStep();
    }

    private void showCameraPasswordStep() {
        if (!(getCurrentFragment() instanceof CameraPasswordStep)) {
            CameraPasswordStep passwordStep = new CameraPasswordStep();
            addLifecycleDisposable(passwordStep.getResultObservable()
                    .subscribe(this::onCameraPasswordEntered));
            showFragment(passwordStep);
        }
    }

    private void onCameraPasswordEntered(String password) throws Exception {
        cameraPassword = password;
        showWifiListStep();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 144 is forwarded to a current PermissionStep and to the superclass.
        if (requestCode == 144) {
            WizardStep step = getCurrentFragment();
            if (step instanceof PermissionStep) {
                if (resultCode == Activity.RESULT_OK) {
                    ((PermissionStep) step).onResultOk();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ((PermissionStep) step).onResultCanceled();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Any running SDK operation is cancelled first; code 53, the step restored as the Wi-Fi
        // scan, also leaves the camera hotspot.
        doorbellWizard.cancelCurrentOperation();
        if (getWizardStepCode() == 53) {
            doorbellWizard.disconnectFromDoorbellHotspot();
        }

        WizardStep step = getCurrentFragment();
        // With no step or at the intro, back closes the wizard with a slide-out animation; other
        // steps go back only when they allow it.
        if (step == null || step instanceof IntroStep) {
            finish();
            overridePendingTransition(R.anim.activity_in_from_left, R.anim.out_to_right);
        } else if (step.isBackEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneId = getIntent().getLongExtra("ZONE_ID", -1L);
        cameraId = getIntent().getLongExtra("CAMERA_ID", -1L);
        // Created here so the show methods and listener callbacks, which all use it, find it ready
        // by onStart.
        doorbellWizard = DoorbellWizard.create(getApplicationContext(),
                wizardListener,
                new CameraApiProvider(),
                M2Application.getSdkConfig());

        // Only stored here; the step is replayed later by onStart.
        wizardStep = savedInstanceState != null ? savedInstanceState.getInt(WIZARD_STEP, -1) : -1;
        Logger2.debug(TAG, "onCreate()::" + wizardStep);
    }

    private static final String WIZARD_STEP = "WIZARD_STEP";

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wizardStep = savedInstanceState.getInt(WIZARD_STEP, -1);
        Logger2.debug(TAG, "onRestoreInstanceState()::" + wizardStep);
        // Replayed here and again in onStart; the guards in the show methods keep the second call
        // from adding another step.
        restoreStep(wizardStep);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // For example, the password step while connecting saves 6, so restoring shows it again
        // with progress.
        wizardStep = getWizardStepCode();
        Logger2.debug(TAG, "onSaveInstanceState()::" + wizardStep);
        outState.putInt(WIZARD_STEP, wizardStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a first launch wizardStep is -1, so the intro is shown.
        restoreStep(wizardStep);
    }

    /**
     * Has no CAMERA_ID extra, so the wizard reads cameraId as -1 and asks for the camera password.
     */
    public static Intent createIntent(Context context, long zoneId) {
        Intent intent = new Intent(context, DoorbellWizardActivity.class);
        intent.putExtra("ZONE_ID", zoneId);
        return intent;
    }

    public static Intent createIntentWithCamera(Context context, long zoneId, long cameraId) {
        Intent intent = new Intent(context, DoorbellWizardActivity.class);
        intent.putExtra("ZONE_ID", zoneId);
        intent.putExtra("CAMERA_ID", cameraId);
        return intent;
    }

    private void restoreStep(int restorationId) {
        Logger2.error(TAG, "restoreFragment()::" + restorationId);
        // Maps saved step codes back to show methods; -1 and 0 start at the intro, and unknown
        // codes leave the current step as it is.
        if (restorationId != -1 && restorationId != 0) {
            switch (restorationId) {
                case 51: {
                    showPermissionStep();
                    break;
                }
                case 52: {
                    showConnectingStep();
                    break;
                }
                case 53: {
                    showWifiScanStep();
                    break;
                }
                case 5: {
                    showCameraPasswordStep();
                    break;
                }
                case 6: {
                    showNetworkPasswordStep(true);
                    break;
                }
                case 54: {
                    showWifiListStep();
                    break;
                }
                case 55: {
                    showNetworkPasswordStep(false);
                    break;
                }
                case 100: {
                    if (lastError != null) {
                        showError(lastError);
                    } else {
                        showIntroStep();
                    }
                    break;
                }
                case 7: {
                    showAddingCameraStep();
                    break;
                }
                default:
                    break;
            }
        } else {
            showIntroStep();
        }
    }

    @Override
    public void navigateToScreen() {
        // The hotspot is always left before navigating away.
        doorbellWizard.disconnectFromDoorbellHotspot();
        // With code 1 the zones are loaded asynchronously and onZonesLoaded picks the screen;
        // otherwise the superclass decides.
        if (getScreenId() == 1) {
            addLifecycleDisposable(zoneRepository.getZones()
                    .subscribe(this::onZonesLoaded));
        } else {
            super.navigateToScreen();
        }
    }

    @Override
    public int getScreenId() {
        // 1 when the account has at least one zone, otherwise 2.
        return M2Application.getAccount().getZoneCount() > 0 ? 1 : 2;
    }

    @Override
    public boolean shouldInterceptBack() {
        return false;
    }
}
