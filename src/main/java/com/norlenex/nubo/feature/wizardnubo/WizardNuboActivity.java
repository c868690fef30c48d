/*
 * Runs a multi-screen camera setup wizard that connects a camera to a network and then adds or
 * troubleshoots it. onCreate builds a troubleshoot dialog from the intent and picks the first
 * fragment. After that, showScreen takes an integer screen id, moves to the UI thread and lets
 * openScreen map the id to a fragment, which commitFragment shows with slide and shared-element
 * transitions. Callbacks from BrabeVoWizard (hotspots, connection, progress, Wi-Fi lists, errors,
 * completion) update fields such as cameraOption, selectedNetwork, connecting and
 * reconnectPending, and those fields choose the next screen. A wizard has to be created by
 * prepareWizardForCamera or prepareWizardForModel before any screen or callback that uses it
 * without a null check.
 */
package com.norlenex.nubo.feature.wizardnubo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.nubo.wizard.BrabeVoWizard;
import com.zenvalin.mobile_sdk.nubo.wizard.listener.BrabeVoWizardListener;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.shared.core.common.logging.Logger2;
import app.troubleshoot.CameraTroubleshootDialog;
import app.mobile.core.ui.camera.wizard.WizardFragment;
import app.mobile.core.ui.camera.wizard.WizardNavigator;
import app.mobile.core.ui.camera.wizard.hotspot.HotspotListFragment;
import app.mobile.core.ui.camera.wizard.connection.offline.CameraOfflineFragment;
import app.mobile.core.ui.camera.wizard.connection.reconnect.ReconnectingFragment;
import app.mobile.core.ui.camera.wizard.error.ErrorFragment;
import app.mobile.core.ui.camera.wizard.model.ConfirmCameraNameFragment;
import app.mobile.core.ui.camera.wizard.model.ModelRegionFragment;
import app.mobile.core.ui.camera.wizard.cellular.connecting.ConnectingAccessPointFragment;
import app.mobile.core.ui.camera.wizard.cellular.apn.CarrierAccessPointFragment;
import app.mobile.core.ui.camera.wizard.cellular.help.NetworkHelpFragment;
import app.mobile.core.ui.camera.wizard.cellular.carrier.CarrierListFragment;
import app.mobile.core.ui.camera.wizard.cellular.failure.NetworkErrorFragment;
import app.mobile.core.ui.camera.wizard.name.CameraNameFragment;
import app.mobile.core.ui.camera.wizard.connecting.ConnectingFragment;
import app.mobile.core.ui.camera.wizard.setup.CameraSetupFragment;
import app.mobile.core.ui.camera.wizard.wifisettings.WifiSettingsFragment;
import app.mobile.core.ui.camera.wizard.intro.IntroFragment;
import app.mobile.core.ui.camera.wizard.finished.FinishedFragment;
import app.mobile.core.ui.camera.wizard.transition.SharedElementTransition;
import app.mobile.core.ui.camera.wizard.troubleshoot.start.TroubleshootFragment;
import app.mobile.core.ui.camera.wizard.troubleshoot.help.HelpFragment;
import app.mobile.core.ui.camera.wizard.troubleshoot.instructions.InstructionsFragment;
import app.mobile.core.ui.camera.wizard.troubleshoot.reconnect.ReconnectFragment;
import app.mobile.core.ui.camera.wizard.troubleshoot.retry.RetryFragment;
import app.mobile.core.ui.camera.wizard.troubleshoot.plug.plugin.CameraPlugFragment;
import app.mobile.core.ui.camera.wizard.troubleshoot.plug.ready.CameraReadyFragment;
import app.mobile.core.ui.camera.wizard.wifi.list.WifiListFragment;
import app.mobile.core.ui.camera.wizard.wifi.password.PasswordFragment;
import app.mobile.core.ui.camera.wizard.wifi.connecting.ConnectingToNetworkFragment;
import app.request.AddCameraRequest;
import app.worker.AddCameraWorker;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Serves both as the SDK wizard's listener and as the navigator that the wizard fragments call
 * back into through showScreen.
 */
public class WizardNuboActivity extends AppCompatActivity implements BrabeVoWizardListener, WizardNavigator {
    private static final String TAG = "WizardNuboActivity";

    /**
     * Set by onNetworkSelected before the password screen (8) or the open-network connect;
     * connectWithPassword dereferences it, so it must be set first.
     */
    private WifiNetwork selectedNetwork;
    /**
     * Stored by onError just before screen 5; that screen reads it for every cameraOption except
     * 2.
     */
    private MobileSdkError lastError;
    /**
     * The same list instance is handed to HotspotListFragment; onHotspotsFound clears and refills
     * it in place.
     */
    private ArrayList<CameraHotspot> hotspots;
    /**
     * Holds the deduplicated networks from onWifiListRefresh and is passed to the Wi-Fi list
     * screen (4).
     */
    private ArrayList<WifiNetwork> wifiNetworks;
    /**
     * Null until a prepare method runs; some paths null-check it, but openScreen cases 4, 13 and
     * 14 and the connect helpers call it directly.
     */
    private BrabeVoWizard wizard;
    /**
     * Created in onCreate from the intent; it tells whether the camera already exists and supplies
     * the camera or zone id sent to the wizard.
     */
    private CameraTroubleshootDialog troubleshootDialog;
    /**
     * -1 means no option has been recorded; onConnectedToCamera sets it only while it is -1, and
     * back navigation and onError reset it.
     */
    private int cameraOption = -1;
    /**
     * Null until the name screen reports a value; every connectCameraToNetwork call passes it.
     */
    private String cameraName;
    /**
     * Once true, onBackPressed finishes the activity instead of popping; set by the connect
     * helpers, onError (non-3 codes) and onFinished, and cleared only for error code 3.
     */
    private boolean connecting;
    /**
     * Set only by connectToAccessPoint; onSetupFinished combines it with cameraOption to choose
     * between screens 15 and 6.
     */
    private boolean networkSelected;
    /**
     * Set when a disconnect arrives while the offline or name screen is shown; screen 4 then
     * reconnects instead of listing networks.
     */
    private boolean reconnectPending;
    /**
     * Set by prepareWizardForModel; it sends onPreparedForConnection to the name screen and
     * onCameraNameEntered to the confirmation screen.
     */
    private boolean usingModelRegion;
    /**
     * A single thread, so AddCameraWorker tasks queued by onError run one at a time in submission
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the camera refresh from onFinished; onDestroy clears it so onSetupFinished cannot run
     * on a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Next listener of the initial IntroFragment; it leads to screen 26, the model-region picker.
     */
    private void showIntroScreen() {
        showScreen(26);
    }

    /**
     * Takes the outgoing fragment's camera and background views so openScreen can animate them as
     * shared elements; if the current fragment is not a WizardFragment, both stay null and
     * commitFragment skips shared elements.
     */
    private void showScreenOnMainThread(final int screen) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        ImageView cameraImage = null;
        View backgroundImage = null;
        if (fragment instanceof WizardFragment) {
            final WizardFragment wizardFragment = (WizardFragment)fragment;
            cameraImage = wizardFragment.getCameraImageView();
            backgroundImage = wizardFragment.getBackgroundView();
        }
        openScreen(screen, cameraImage, backgroundImage);
    }

    /**
     * Next listener of the screen-0 intro; like the other intro listeners it goes to screen 26.
     */
    private void showRetryIntro() {
        showScreen(26);
    }

    /**
     * Stores the name for later connect calls, then goes to confirmation (27) on the model-region
     * path or to the Wi-Fi list (4) otherwise.
     */
    private void onCameraNameEntered(final String name) {
        cameraName = name;
        if (usingModelRegion) {
            showScreen(27);
        } else {
            showScreen(4);
        }
    }

    /**
     * Passes the confirmed value together with the earlier stored cameraName to addCamera, so the
     * name screen must have run first.
     */
    private void addCameraWithName(final String name) {
        wizard.addCamera(name, cameraName);
    }

    /**
     * Next listener of the fallback intro built by openScreen's default branch; it also leads to
     * screen 26.
     */
    private void showDefaultIntro() {
        showScreen(26);
    }

    /**
     * The progress screen is shown before the connection starts, so onConnectingToCameraProgress
     * finds a ConnectingFragment to update.
     */
    private void onHotspotSelected(final CameraHotspot hotspot) {
        showScreen(3);
        connectToHotspot(hotspot);
    }

    /**
     * Runs when the refresh in onFinished completes; declared with throws Exception so it fits
     * RxJava's Action. Example: networkSelected true and cameraOption 1 gives 15; cameraOption 3
     * or networkSelected false gives 6.
     */
    private void onSetupFinished() throws Exception {
        final int nextScreen = networkSelected && cameraOption != 3 ? 15 : 6;
        showScreen(nextScreen);
    }

    /**
     * An encryption of "none", in any letter case, skips the password screen: screen 11 is shown
     * and connectWithPassword runs with a null password. Any other encryption shows screen 8.
     */
    private void onNetworkSelected(final WifiNetwork wifiNetwork) {
        selectedNetwork = wifiNetwork;
        if (wifiNetwork.getEncryption().equalsIgnoreCase("none")) {
            showScreen(11);
            connectWithPassword(null);
        } else {
            showScreen(8);
        }
    }

    /**
     * Always sends the zone id plus the chosen region, even for existing cameras. usingModelRegion
     * is set before the wizard is created, so the later onPreparedForConnection goes to the name
     * screen.
     */
    private void prepareWizardForModel(final String modelRegion) {
        usingModelRegion = true;
        final Map<String, String> options = new HashMap<>();
        options.put("zoneId", String.valueOf(troubleshootDialog.getZoneId()));
        options.put("modelRegion", modelRegion);
        wizard = BrabeVoWizard.create(getApplicationContext(), this, createTokenProvider(), M2Application.getSdkEnvironment());
        wizard.prepareForConnection(options);
    }

    /**
     * Existing cameras are addressed by camera id, new ones by the dialog's zone id; exactly one
     * key is sent. Each call creates a new BrabeVoWizard, so retry (screen 20) starts with a fresh
     * wizard.
     */
    private void prepareWizardForCamera() {
        final Map<String, String> options = new HashMap<>();
        if (troubleshootDialog.isExistingCamera()) {
            options.put("cameraId", String.valueOf(troubleshootDialog.getCameraId()));
        } else {
            options.put("zoneId", String.valueOf(troubleshootDialog.getZoneId()));
        }
        wizard = BrabeVoWizard.create(getApplicationContext(), this, createTokenProvider(), M2Application.getSdkEnvironment());
        wizard.prepareForConnection(options);
    }

    /**
     * Existing cameras start on TroubleshootFragment and new ones on IntroFragment. This first
     * entry goes on the back stack without transitions, so a back-stack count of 1 means the first
     * screen, and onBackPressed finishes the activity there.
     */
    private void showInitialScreen(final boolean isCamera) {
        final WizardFragment fragment = isCamera
                ? TroubleshootFragment.newInstance()
                :
                IntroFragment.newInstance()
                        .setOnNextListener(this::showIntroScreen);
        final String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Maps each screen id to a fragment and wires its listeners back to this activity's methods.
     * Ids 0–15 and 18–27 have cases; any other id, such as 16, 17 or a negative, falls to the
     * default intro. Cases 4 and 8 can return without committing anything.
     */
    private void openScreen(final int screen, final ImageView cameraImage, final View backgroundImage) {
        Fragment nextFragment;
        switch (screen) {
            case 0:
                nextFragment = IntroFragment.newInstance().setOnNextListener(this::showRetryIntro);
                break;
            case 1:
                nextFragment = CameraSetupFragment.newInstance().setOnNextListener(this::prepareWizardForCamera);
                break;
            case 2:
                nextFragment = createHotspotListFragment();
                break;
            case 3:
                nextFragment = ConnectingFragment.newInstance();
                break;
            case 4:
                // A deferred disconnect shows the reconnecting screen and reconnects with a null
                // network instead of opening the list; reconnectPending stays set afterwards.
                if (reconnectPending) {
                    showScreen(24);
                    wizard.connectCameraToNetwork(null, cameraName);
                    return;
                }
                // Carriers are looked up for the current cameraOption; the list's refresh action
                // calls the wizard directly.
                nextFragment = WifiListFragment.newInstance(cameraOption, wifiNetworks, wizard.getListOfAvailableCarriers(cameraOption), hasSingleCarrier())
                        .setOnNetworkSelectedListener(this::onNetworkSelected)
                        .setOnRefreshListener(wizard::refreshWifiList)
                        .setOnAccessPointSelectedListener(this::connectToAccessPoint);
                break;
            case 5:
                // With cameraOption 2, a fixed error is built from the factory with the
                // SIMS_CURRENT API code instead of using lastError.
                if (cameraOption == 2) {
                    final MobileSdkError error = MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(),
                            6,
                            MobileSdkError.MobileSdkModule.BRABEVO.value(),
                            MobileSdkError.ApiCode.SIMS_CURRENT.value(),
                            "2.a.2.6.6");
                    nextFragment = ErrorFragment.newInstance(getErrorMessage(error), error.getDetailMessage());
                } else {
                    nextFragment = ErrorFragment.newInstance(getErrorMessage(lastError), lastError.getDetailMessage());
                }
                break;
            case 6:
                nextFragment = FinishedFragment.newInstance();
                break;
            case 7:
                nextFragment = CameraNameFragment.newInstance().setOnNameEnteredListener(this::onCameraNameEntered);
                break;
            case 8:
                // For options 1 and 3 no password screen is shown: the running operation is
                // cancelled and the unexpected-disconnect path decides between deferring and
                // showing 24 with a reconnect.
                if (cameraOption == 3 || cameraOption == 1) {
                    wizard.cancelCurrentOperation();
                    onDisconnectedFromCameraUnexpectedly();
                    return;
                }
                nextFragment = PasswordFragment.newInstance(selectedNetwork)
                        .setOnPasswordEnteredListener(this::connectWithPassword);
                break;
            case 9:
                nextFragment = ConnectingAccessPointFragment.newInstance();
                break;
            case 10:
                nextFragment = CameraOfflineFragment.newInstance(troubleshootDialog.isExistingCamera());
                break;
            case 11:
                nextFragment = ConnectingToNetworkFragment.newInstance();
                break;
            case 12:
                nextFragment = NetworkHelpFragment.newInstance();
                break;
            case 13:
                // Lists the access points of the current option's carriers; a selection goes to
                // connectToAccessPoint, which shows screen 9.
                nextFragment = CarrierAccessPointFragment.newInstance(wizard.getListOfAvailableCarriers(cameraOption))
                        .setOnAccessPointSelectedListener(this::connectToAccessPoint);
                break;
            case 14:
                nextFragment = CarrierListFragment.newInstance(cameraOption, wizard.getListOfAvailableCarriers(cameraOption))
                        .setOnAccessPointSelectedListener(this::connectToAccessPoint);
                break;
            case 15:
                nextFragment = NetworkErrorFragment.newInstance();
                break;
            default:
                nextFragment = IntroFragment.newInstance().setOnNextListener(this::showDefaultIntro);
                break;
            case 18:
                nextFragment = HelpFragment.newInstance();
                break;
            case 19:
                nextFragment = ReconnectFragment.newInstance();
                break;
            case 20:
                // Retry calls prepareWizardForCamera again; its onPreparedForConnection leads to
                // the hotspot list through onHotspotsFound.
                nextFragment = RetryFragment.newInstance().setOnRetryListener(this::prepareWizardForCamera);
                break;
            case 21:
                nextFragment = CameraReadyFragment.newInstance();
                break;
            case 22:
                nextFragment = InstructionsFragment.newInstance();
                break;
            case 23:
                nextFragment = CameraPlugFragment.newInstance();
                break;
            case 24:
                nextFragment = ReconnectingFragment.newInstance();
                break;
            case 25:
                nextFragment = WifiSettingsFragment.newInstance();
                break;
            case 26:
                nextFragment = ModelRegionFragment.newInstance()
                        .setOnRegionSelectedListener(this::prepareWizardForModel);
                break;
            case 27:
                nextFragment = ConfirmCameraNameFragment.newInstance()
                        .setOnConfirmListener(this::addCameraWithName);
                break;
        }
        commitFragment(nextFragment, cameraImage, backgroundImage);
    }

    /**
     * Only request code 144 is handled, and only while WifiSettingsFragment is on screen; result
     * codes other than OK and CANCELED reach the fragment neither way.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 144) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof WifiSettingsFragment) {
                if (resultCode == Activity.RESULT_OK) {
                    ((WifiSettingsFragment) fragment).onSettingsResultOk();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ((WifiSettingsFragment) fragment).onSettingsResultCanceled();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each press first cancels the wizard's current operation. The activity finishes when it is on
     * the root entry, when connecting is set or when the intro is shown. ConnectingFragment pops
     * one entry and CameraOfflineFragment pops two, and both reset cameraOption to -1 so the next
     * onConnectedToCamera is accepted again.
     */
    @Override
    public void onBackPressed() {
        if (wizard != null) {
            wizard.cancelCurrentOperation();
        }
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 || connecting || fragment instanceof IntroFragment) {
            if (wizard != null) {
                wizard.disconnectFromBrabeVoWifi();
            }
            cameraOption = -1;
            finish();
        } else if (fragment instanceof ConnectingFragment) {
            getSupportFragmentManager().popBackStack();
            if (wizard != null) {
                wizard.cancelCurrentOperation();
                wizard.disconnectFromBrabeVoWifi();
            }
            cameraOption = -1;
            reconnectPending = false;
        } else if (fragment instanceof CameraOfflineFragment) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().popBackStack();
            if (wizard != null) {
                wizard.cancelCurrentOperation();
                wizard.disconnectFromBrabeVoWifi();
            }
            cameraOption = -1;
            reconnectPending = false;
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The -1 guard means only the first connection after a reset records the option and opens
     * screen 10; later calls just refresh the list if the Wi-Fi list is visible.
     */
    @Override
    public void onConnectedToCamera(final int option) {
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof WifiListFragment) {
            wizard.refreshWifiList();
        }
        if (cameraOption != -1) {
            return;
        }
        cameraOption = option;
        wizard.refreshWifiList();
        showScreen(10);
    }

    /**
     * Progress is multiplied by 100 and truncated to an int, so 0.427 shows 42; a call that
     * arrives while another screen is shown is only logged.
     */
    @Override
    public void onConnectingToCameraProgress(final float progress) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ConnectingFragment) {
            final ConnectingFragment connectingFragment = (ConnectingFragment) fragment;
            connectingFragment.setProgress((int) (progress * 100.0f));
        } else {
            Logger2.warn("WizardNuboActivity", "onConnectingToCameraProgress()::Wrong fragment");
        }
    }

    /**
     * troubleshootDialog must be read before showInitialScreen, which uses it to pick the first
     * fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_nubo);

        troubleshootDialog = CameraTroubleshootDialog.fromIntent(getIntent());
        showInitialScreen(troubleshootDialog.isExistingCamera());

        hotspots = new ArrayList<>();
        wifiNetworks = new ArrayList<>();
    }

    /**
     * shutdown stops new tasks but lets an AddCameraWorker that is already queued run to
     * completion.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
        executor.shutdown();
    }

    /**
     * On the offline or name screen the reconnect is only flagged for screen 4. On
     * ReconnectingFragment nothing is done, so a reconnect is not restarted; anywhere else screen
     * 24 is shown and a reconnect with a null network starts.
     */
    @Override
    public void onDisconnectedFromCameraUnexpectedly() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof CameraOfflineFragment || fragment instanceof CameraNameFragment) {
            reconnectPending = true;
        } else if (!(fragment instanceof ReconnectingFragment)) {
            showScreen(24);
            wizard.connectCameraToNetwork(null, cameraName);
        }
    }

    /**
     * Code 2 is ignored while ConnectingAccessPointFragment is shown. Code 3 expects
     * PasswordFragment to be the current fragment and clears connecting so back stays in the
     * wizard. Every other code disconnects, resets cameraOption, stores the error for screen 5 and
     * submits an AddCameraWorker.
     */
    @Override
    public void onError(final MobileSdkError error) {
        final int code = error.getCode();
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (code == 2 && fragment instanceof ConnectingAccessPointFragment) {
            return;
        }
        if (wizard != null) {
            wizard.cancelCurrentOperation();
        }
        if (code == 3) {
            connecting = false;
            ((PasswordFragment) getSupportFragmentManager().findFragmentById(R.id.container)).showError(error);
        } else {
            if (wizard != null) {
                wizard.disconnectFromBrabeVoWifi();
            }
            cameraOption = -1;
            lastError = error;
            connecting = true;
            showScreen(5);

            executor.execute(
                    new AddCameraWorker(new AddCameraRequest(), cameraItem -> {

                    })
            );
        }
    }

    /**
     * onErrorComplete turns a failed refresh into completion, so onSetupFinished runs whether or
     * not the repository refresh succeeds.
     */
    @Override
    public void onFinished(final long cameraId) {
        connecting = true;
        if (wizard != null) {
            wizard.cancelCurrentOperation();
        }
        if (wizard != null) {
            wizard.disconnectFromBrabeVoWifi();
        }

        disposables.add(M2Application.getCameraRepository().refreshCamera(cameraId)
                .onErrorComplete()
                .subscribe(this::onSetupFinished));
    }

    /**
     * On the model-region path the hotspot list is skipped and the name screen (7) opens;
     * otherwise the hotspots are handed to the UI thread.
     */
    @Override
    public void onPreparedForConnection(final List<CameraHotspot> list) {
        if (usingModelRegion) {
            showScreen(7);
            return;
        }

        runOnUiThread(() -> onHotspotsFound(list));
    }

    /**
     * The shared list is refilled first, so an existing HotspotListFragment updates in place. A
     * new list screen opens only from the setup or retry screens; otherwise the hotspots wait in
     * the list for a later screen 2.
     */
    private void onHotspotsFound(final List<CameraHotspot> foundHotspots) {
        hotspots.clear();
        hotspots.addAll(foundHotspots);

        final Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(HotspotListFragment.class.getSimpleName());

        if (fragment instanceof HotspotListFragment) {
            ((HotspotListFragment) fragment).updateHotspots(hotspots);
        } else if (isOnHotspotOrCarrierScreen()) {
            showScreen(2);
        }
    }

    /**
     * Tags can be compared with simple class names because showInitialScreen and commitFragment
     * use those names as tags.
     */
    private boolean isOnHotspotOrCarrierScreen() {
        return isFragmentShown(CameraSetupFragment.class.getSimpleName()) ||
                isFragmentShown(RetryFragment.class.getSimpleName());
    }

    /**
     * Null entries and duplicates, as defined by WifiNetwork's equals and hashCode, are dropped
     * through a HashSet, which also loses the order. For example, [A, null, A, B] becomes {A, B}.
     */
    @Override
    public void onWifiListRefresh(final List<WifiNetwork> list) {
        final Set<WifiNetwork> set = new HashSet<>();
        for (final WifiNetwork next : list) {
            if (next != null) {
                set.add(next);
            }
        }
        wifiNetworks.clear();
        wifiNetworks.addAll(set);
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(WifiListFragment.class.getSimpleName());
        if (fragment instanceof WifiListFragment) {
            ((WifiListFragment) fragment).updateNetworks(wifiNetworks);
        }
    }

    /**
     * A null password comes from the open-network path. connecting is set first so a back press
     * during the attempt closes the activity.
     */
    private void connectWithPassword(final String password) {
        connecting = true;
        wizard.connectCameraToNetwork(selectedNetwork.addPassword(password), cameraName);
    }

    /**
     * Marks the access-point path so that onSetupFinished can choose screen 15, and shows screen 9
     * before the wizard starts connecting.
     */
    private void connectToAccessPoint(final AccessPointName name) {
        connecting = true;
        networkSelected = true;
        showScreen(9);
        wizard.connectCameraToNetwork(name, cameraName);
    }

    private void connectToHotspot(final CameraHotspot hotspot) {
        wizard.connectToCamera(hotspot);
    }

    private HotspotListFragment createHotspotListFragment() {
        return HotspotListFragment.newInstance(hotspots)
                .setOnHotspotSelectedListener(this::onHotspotSelected);
    }

    /**
     * The session is read on every call, so each token request from the SDK gets the current token
     * rather than one captured here.
     */
    private AccessTokenProvider createTokenProvider() {
        return () -> M2Application.getUserSession().getAccessToken();
    }

    /**
     * Returns the text after the last dot, for example "1.a.2.3.4" gives "4"; a subcode with no
     * dot comes back whole.
     */
    private String lastDotSegment(final String error) {
        String[] tokens = error.split("\\.");
        return tokens[tokens.length - 1];
    }

    /**
     * Subcodes matching the pattern, such as "1.a.2.3.4b", get detailed messages chosen by code
     * and last segment; others, such as "1.b.2", get the generic per-code text below. The detailed
     * texts are built with String.format, and the subcode is passed in as the format argument.
     */
    private String getErrorMessage(final MobileSdkError latestSdkError) {
        String errorCode = latestSdkError.getSubcode();
        String errorType = lastDotSegment(errorCode);
        if (Pattern.matches("([0-9]+\\.a\\.[0-9]+\\.[0-9]+\\.[0-9]+[a-z]*)", errorCode)) {
            switch (latestSdkError.getCode()) {
                case 5: {
                    if (errorType.equals(MobileSdkError.ApiCode.POST_CAMERAS.value())) {
                        return getString(R.string.WizardErrorDuplicateResourceTitle)
                                + "\n\n"
                                + String.format(getString(R.string.WizardErrorDuplicateResourceMessage), "2.a.2.5.20");
                    }
                    return String.format(getString(R.string.WizardErrorUnexpectedErrorMessage), errorCode);
                }
                case 6: {
                    if (errorType.equals(MobileSdkError.ApiCode.GET_FIRMWARE.value())) {
                        return String.format(getString(R.string.BrabeVoWizardOldFirmwaredetailed), errorCode);
                    }
                    if (errorType.equals(MobileSdkError.ApiCode.SIMS_CURRENT.value())) {
                        return String.format(getString(R.string.BrabeVoWizardLockedSimdetailed), errorCode);
                    }
                    if (errorType.equals(MobileSdkError.ApiCode.DEVICE_TYPES_A.value())) {
                        return String.format(getString(R.string.BrabeVoWizardnotSupporteddetailed), errorCode);
                    }
                    // go through
                }
                // Reached both for code 14 and for code 6 subcodes that match none of the three
                // API codes above.
                case 14: {
                    return String.format(getString(R.string.WizardErrorCameraNeverComesOnlineMessage), errorCode);
                }
                case 7: {
                    if (errorType.equals(MobileSdkError.ApiCode.SUBSCRIPTION_CAMERA_SLOTS_A.value())) {
                        return String.format(getString(R.string.BrabeVoWizardnotEnoughSlotsdetailed), errorCode);
                    }
                    if (errorType.equals(MobileSdkError.ApiCode.SUBSCRIPTION_CAPABILITIES_A.value())) {
                        return String.format(getString(R.string.BrabeVoWizardnotSupporteddetailed), errorCode);
                    }
                    if (errorType.equals(MobileSdkError.ApiCode.POST_CAMERAS.value())) {
                        return getString(R.string.WizardErrorDuplicateResourceTitle)
                                + "\n\n"
                                + String.format(getString(R.string.WizardErrorDuplicateResourceMessage), "2.a.2.5.20");
                    }
                    return String.format(getString(R.string.WizardErrorUnexpectedErrorMessage), errorCode);
                }
                case 8: {
                    return String.format(getString(R.string.BrabeVoWizardAuthorizationErrordetailed), errorCode);
                }
                default: {
                    return String.format(getString(R.string.WizardErrorUnexpectedErrorMessage), errorCode);
                }
            }
        }

        // Without a matching subcode, codes 3, 6, 7 and 15 show the raw subcode and unknown codes
        // show a generic message.
        switch (latestSdkError.getCode()) {
            case 1:
                return getString(R.string.FailedAddingCamera);
            case 5:
                return getString(R.string.WizardErrorDuplicateResourceTitle)
                        + "\n\n"
                        + String.format(getString(R.string.WizardErrorDuplicateResourceMessage), "2.a.2.5.20");
            case 3: /* go through */
            case 6: /* go through */
            case 7:
                return errorCode;
            case 13:
                return getString(R.string.OopsWeCouldntFindCarrierConfiguration);
            case 14:
                return getString(R.string.OopsCameraIsOffline);
            case 15:
                return errorCode;
            default:
                return getString(R.string.SomethingWentWrong);
        }
    }

    /**
     * On Lollipop and later, when a fragment is already shown, the outgoing one slides left and
     * the new one slides in from the right, with overlap off so the two animations do not run
     * together. The very first commit gets no animation.
     */
    private void commitFragment(
            final Fragment fragment,
            final ImageView cameraImage,
            final View backgroundImage
    ) {
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentFragment != null) {
            Transition exitFlow = new Slide(Gravity.LEFT);

            currentFragment.setExitTransition(exitFlow);
            currentFragment.setAllowReturnTransitionOverlap(false);
            currentFragment.setAllowEnterTransitionOverlap(false);

            final Transition enterFlow = new Slide(Gravity.RIGHT);
            final Transition enterSharedElement = new SharedElementTransition();
            final Transition returnSharedElement = new SharedElementTransition();

            fragment.setSharedElementReturnTransition(returnSharedElement);
            fragment.setSharedElementEnterTransition(enterSharedElement);
            fragment.setEnterTransition(enterFlow);

            fragment.setAllowEnterTransitionOverlap(false);
            fragment.setAllowReturnTransitionOverlap(false);
        }

        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getTag());
        if (cameraImage != null && backgroundImage != null) {
            try {
                transaction.addSharedElement(cameraImage, getString(R.string.camera_transition_name))
                        .addSharedElement(backgroundImage, getString(R.string.background_transition_name));
            } catch (final IllegalArgumentException ex) {
                Logger2.warn(TAG, "FragmentTransaction::addSharedElement()::Failed: " + ex.getMessage());
            }
        }
        // Screens can be opened from SDK callbacks after state has been saved;
        // commitAllowingStateLoss avoids an IllegalStateException there, at the cost of possibly
        // losing the change on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Checks only the container's current fragment; an empty container returns false.
     */
    private boolean isFragmentShown(final String fragmentName) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment != null && fragmentName.equals(fragment.getTag());
    }

    /**
     * True only for options 1 and 3 with exactly one carrier that is non-null and has a non-null
     * access-point list; every other option returns false.
     */
    private boolean hasSingleCarrier() {
        if (cameraOption == 1 || cameraOption == 3) {
            if (wizard.getListOfAvailableCarriers(cameraOption).size() != 1) {
                return false;
            }
            final Carrier carrier = wizard.getListOfAvailableCarriers(cameraOption).get(0);
            return wizard.getListOfAvailableCarriers(cameraOption).size() == 1 && carrier != null && carrier.getAccessPointNames() != null;
        }
        return false;
    }

    /**
     * Public navigator entry that can be called from any thread; runOnUiThread runs it at once if
     * already on the UI thread, otherwise posts it.
     */
    @Override
    public void showScreen(final int screen) {
        runOnUiThread(() -> showScreenOnMainThread(screen));
    }
}
