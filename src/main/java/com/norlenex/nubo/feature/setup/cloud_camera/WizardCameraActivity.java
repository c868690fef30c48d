/*
 * Runs a step-by-step wizard that adds a cloud camera to a zone, starting from the supported-model
 * lists carried in its intent. A mode chooser leads to one of three paths: a sniffer screen that
 * finds cameras, a manual search at an entered IP address, or entry of a name and MAC. Each path
 * ends in a CameraWizard addDevice call wrapped in an Rx Completable; success leads to a
 * camera-added step and then to a zone screen, and failure leads to an error step. The current
 * step number is saved in instance state and rebuilt by restoreStep in onStart, with
 * markSubscribed keeping reused fragments from getting duplicate subscriptions. Shared fields such
 * as device, cameraName, zoneId, addingInProgress and wizard carry data from one step to the next.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import com.zenvalin.mobile_sdk.wizard.CameraWizard;
import com.zenvalin.mobile_sdk.wizard.CameraWizardListener;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.SupportedWizardModel;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.setup.WizardActivity;
import com.norlenex.nubo.feature.setup.cloud_camera.supported_models.DisplayCameraModel;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;

import app.model.ModelNameProvider;
import app.setup.wizard.ModeChooserFragment;
import app.setup.wizard.CameraAddedFragment;
import app.setup.wizard.CameraNameFragment;
import app.setup.wizard.SearchHelpFragment;
import app.setup.wizard.ErrorFragment;
import app.setup.wizard.WizardStep;
import app.setup.wizard.DiscoveryFragment;
import app.setup.wizard.MacInputFragment;
import app.setup.wizard.UserStepsFragment;
import app.setup.wizard.sniffer.NoopSnifferListener;
import app.setup.wizard.sniffer.CameraSnifferFragment;
import app.setup.wizard.troubleshoot.TroubleshootFragment;
import app.setup.wizard.troubleshoot.ModelListFragment;
import app.request.AddCameraRequest;
import app.worker.AddCameraWorker;
import app.error.ErrorMessageFormatter;
import app.troubleshoot.CameraTroubleshootDialog;
import app.shared.core.common.logging.Logger2;
import app.navigation.ScreenNavigator;
import app.api.CameraApiProvider;
import app.scan.ScanResultParser;
import app.scan.ActivityScanResult;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WizardCameraActivity extends WizardActivity {
    /**
     * Type strings matched in storeSupportedModels: Nubo details are stored under key 1 and
     * PlugNPlay details under key 0 of supportedModels.
     */
    public static final String NUBO_MODEL_TYPE = "Nubo";
    public static final String PLUG_N_PLAY_MODEL_TYPE = "PlugNPlay";

    private static final String LOG_TAG = "WizardCameraActivity";

    /**
     * Intent extra that holds the supported-model list; createIntent writes it and restoreStep(-1)
     * reads it on a fresh start.
     */
    private static final String SUPPORTED_MODELS_KEY = "SUPPORTED_WIZARD_MODELS";

    /**
     * Read from the "ZONE_ID" extra; -1 means no zone was given, so the add paths look up the
     * zones before adding.
     */
    private long zoneId;

    /**
     * Set when the camera-added step is shown; shouldInterceptBack returns it.
     */
    private boolean cameraAdded;
    /**
     * True from the start of an add call until it succeeds or fails; while it is set,
     * getCurrentStep reports the name fragment as step 6.
     */
    private boolean addingInProgress;
    /**
     * Name typed on the MAC path, held until the MAC is entered.
     */
    private String cameraName;
    private ModelNameProvider modelNameProvider;

    /**
     * Camera found by the sniffer or by a manual search; addCameraWithName adds it under the
     * chosen name.
     */
    private Device device;
    /**
     * Detail lists keyed by mode (0 for PlugNPlay, 1 for Nubo); the keys become the modes offered
     * by the chooser.
     */
    private SparseArray<List<SupportedWizardModel.Detail>> supportedModels = new SparseArray<>();

    /**
     * A new wizard is built for each add attempt, and the zone callbacks call addDevice on this
     * latest instance.
     */
    private CameraWizard wizard;

    /**
     * -1 means a fresh start, 7 means the camera was added and 100 means an error is shown; other
     * values come from the fragments' step indices through getCurrentStep.
     */
    private int wizardStep = -1;
    /**
     * Kept so that restoreStep(100) can rebuild the error step; it is not written to the Bundle.
     */
    private MobileSdkError lastError;
    /**
     * Retry subject from the sniffer fragment; emitRetry pushes into it.
     */
    private Subject<Integer> stepSubject;
    /**
     * Mirrors the touch-blocking window flag; onBackPressed is ignored while it is false.
     */
    private boolean inputEnabled = true;
    /**
     * Fragments whose streams are already subscribed, matched with List.contains; the list is
     * never cleared.
     */
    private final List<Object> subscribedSteps = new ArrayList<>();

    // Records a step's first subscription in this activity; false when it was already subscribed.
    private boolean markSubscribed(Object step) {
        if (subscribedSteps.contains(step)) {
            return false;
        }
        subscribedSteps.add(step);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is missing, which makes the add paths choose a zone
        // themselves.
        zoneId = getIntent().getLongExtra("ZONE_ID", -1);
        modelNameProvider = M2Application.getAppComponent().getModelNameProvider();

        // onStart runs before onRestoreInstanceState, so the saved step has to be read here for
        // restoreStep in onStart to see it.
        if (savedInstanceState != null) {
            wizardStep = savedInstanceState.getInt("WIZARD_STEP", -1);
        }

        Logger2.debug(LOG_TAG, "onCreate()::" + wizardStep);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wizardStep = savedInstanceState.getInt("WIZARD_STEP", -1);
        Logger2.debug(LOG_TAG, "onRestoreInstanceState()::" + wizardStep);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Takes the step from the fragment on screen rather than from the field, so a name
        // fragment shown while adding is saved as 6.
        wizardStep = getCurrentStep();
        Logger2.debug(LOG_TAG, "onSaveInstanceState()::" + wizardStep);
        outState.putInt("WIZARD_STEP", wizardStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; the show methods reuse a fragment that is already on screen, so
        // they do not stack duplicates.
        restoreStep(wizardStep);
    }

    private void sniffForCamera(Address address) {
        // The search runs inside a Single; the result is observed on the main thread, a found
        // device goes to onDeviceDiscovered and a failure goes to onSnifferError.
        addStepDisposable(Single.create((SingleEmitter<Device> emitter) -> sniffDevice(address, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(device -> onDeviceDiscovered(address, device), error -> onSnifferError((Throwable) error)));
    }

    private void sniffDevice(Address address, SingleEmitter<Device> emitter) throws Exception {
        CameraSniffer sniffer;
        // Only the error and manual-find callbacks are forwarded, and only while the emitter is
        // not disposed, so callbacks that arrive after disposal are dropped.
        NoopSnifferListener snifferListener = new NoopSnifferListener() {
            @Override
            public void onError(MobileSdkError error) {
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                }
            }

            @Override
            public void onFoundManually(Device device) {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(device);
                }
            }
        };

        // The same REST base path is used for CameraWizard on both add paths.
        sniffer = new CameraSniffer(getApplicationContext(), snifferListener, M2Application.getApiBaseUrl() + "/rest/v2.2/");
        sniffer.setProvider(new CameraApiProvider());
        // The search uses only the IP; the MAC of the entered address is applied afterwards in
        // onDeviceDiscovered.
        sniffer.searchDeviceManuallyAt(address.getIp());
    }

    private void onSnifferError(Throwable error) throws Exception {
        // Errors coming from the sniffer listener are MobileSdkError instances.
        showAddError((MobileSdkError) error);
    }

    private void onDeviceDiscovered(Address address, Device device) throws Exception {
        this.device = device;

        // Fill in the MAC from the entered address when the found device has none
        if (TextUtils.isEmpty(this.device.getAddress().getMac()) && !TextUtils.isEmpty(address.getMac())) {
            this.device.getAddress().setMac(address.getMac());
        }

        // false because this is a normal entry to the name step and not a restore while adding.
        showDeviceNameStep(false);
    }

    /**
     * isError is true only when restoring step 6; it puts the name fragment back into its adding
     * state.
     */
    private void showDeviceNameStep(boolean isError) {
        WizardStep fragment = getCurrentFragment();
        // A name step already on screen is reused so its selection stream is not subscribed twice;
        // a new or restored one is subscribed once, and a new one is shown once.
        boolean exists = fragment instanceof CameraNameFragment;
        CameraNameFragment f = exists ? (CameraNameFragment) fragment : new CameraNameFragment();

        if (isError) {
            f.setAddingInProgress();
        }

        // A reused fragment is subscribed only once, so one name entry triggers only one add.
        if (markSubscribed(f)) {
            addLifecycleDisposable(f.observeSelections()
                    .subscribe(this::addCameraWithName));
        }
        if (!exists) {
            showFragment(f);
        }
    }

    private void addCameraWithName(String name) throws Exception {
        // Uses the device stored by discovery or by selection on the sniffer screen.
        addDiscoveredCamera(device, name);
    }

    private void addDiscoveredCamera(final Device camera, String name) {
        // Set before subscribing so that a state save during the call records step 6.
        addingInProgress = true;

        // Observed on the io scheduler, so onAddSucceeded and the error handler run off the main
        // thread, and UI work in them goes through runOnUiThread.
        addStepDisposable(Completable.create((CompletableEmitter emitter) -> runWizardForDevice(camera, name, emitter))
                .observeOn(Schedulers.io())
                .subscribe(this::onAddSucceeded, error -> onAddDeviceFailed(error)));
    }

    private void onAddDeviceFailed(Throwable error) throws Exception {
        Logger2.warn(LOG_TAG, "addCamera()::Failed: " + ((MobileSdkError) error).getDetailMessage());

        // The add result arrives on an io thread, so fragment changes are posted back to the main
        // thread.
        runOnUiThread(() -> onWizardError(error));
    }

    private void runWizardForDevice(Device camera, String name, CompletableEmitter emitter) throws Exception {
        // The listener finishes the emitter once, either completing it on onAdded or failing it on
        // onError; after disposal it only logs.
        CameraWizardListener listener = new CameraWizardListener() {
            @Override
            public void onAdded(long cameraId) {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                } else {
                    Logger2.info(LOG_TAG, "addCamera()::Disposed");
                }
            }

            @Override
            public void onError(Device device, MobileSdkError error) {
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                } else {
                    Logger2.info(LOG_TAG, "onError()::Disposed");
                }
            }
        };
        wizard = new CameraWizard(listener, M2Application.getApiBaseUrl() + "/rest/v2.2/");
        wizard.setProvider(new CameraApiProvider());

        // With a known zone the device is added directly; otherwise the zones are queried first
        // and addDevice is called from the callback.
        if (zoneId != -1) {
            wizard.addDevice(camera, name, zoneId);
        } else {
            queryZonesForDevice(camera, name);
        }
    }


    private void queryZonesForDevice(Device camera, String name) {
        // A failed zone query shows the generic error; errors from the wizard itself still reach
        // the emitter.
        addStepDisposable(app.getZones()
                .subscribe(zones -> onZonesLoadedForDevice(camera, name, zones), error -> onMacZoneError(error)));
    }

    // Without a zone id, use the first zone or fall back to the default zone
    private void onZonesLoadedForDevice(Device camera, String name, List<Zone> zones) throws Exception {
        // Uses the first zone, e.g. zones with ids 12 and 30 put the camera in zone 12; with no
        // zones the default zone id is requested.
        if (zones.size() > 0) {
            wizard.addDevice(camera, name, zones.get(0).getId());
        } else {
            addStepDisposable(app.getDefaultZoneId()
                    .subscribe(zoneId -> addDeviceToZoneById(camera, name, zoneId), error -> onDeviceZoneError(error)));
        }
    }

    private void onMacZoneError(Throwable error) throws Exception {
        // Input is not disabled on this path, so only the generic error is shown.
        showGenericErrorOnUi();
    }

    private void onDeviceZoneError(Throwable error) throws Exception {
        showGenericErrorOnUi();
    }

    private void addDeviceToZoneById(Device device, String name, Long defaultZoneId) throws Exception {
        wizard.addDevice(device, name, defaultZoneId);
    }

    private void onWizardError(Throwable error) {
        showAddError((MobileSdkError) error);
        // Cleared after showAddError, so while the error is formatted getCurrentStep can still
        // report 6 and pick the adding-error text.
        addingInProgress = false;
    }

    private void onAddSucceeded() {
        // Re-enables touches that the MAC path blocked.
        setInputEnabledOnUi(true);
        // Marks step 7 so that a restore rebuilds the camera-added step.
        wizardStep = 7;

        // The worker's callback, onStepCompleted, leads on to the camera-added step.
        new AddCameraWorker(new AddCameraRequest(), this::onStepCompleted).run();

        addingInProgress = false;
    }

    /**
     * Posts to the main thread because callers run on io threads.
     */
    private void setInputEnabledOnUi(final Boolean enabled) {
        runOnUiThread(() -> {
            setInputEnabled(enabled);
        });
    }

    // Blocks touches on the window while disabled
    private void setInputEnabled(Boolean enabled) {
        inputEnabled = enabled;

        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // setFlags with the same value as the mask turns on only FLAG_NOT_TOUCHABLE, so the
            // window ignores touches.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The worker's integer is ignored.
     */
    private void onStepCompleted(int i) {
        notifyCameraAdded();
    }

    private void notifyCameraAdded() {
        runOnUiThread(this::showCameraAddedStep);
    }

    private void onCameraAddedDone(Integer integer) throws Exception {
        navigateToScreen();
    }

    @Override
    public int getScreenId() {
        // 1 when at least one zone exists, else 2; navigateToScreen opens a zone screen only for
        // 1.
        return M2Application.getZoneRepository().getZoneCount() > 0 ? 1 : 2;
    }

    @Override
    public void navigateToScreen() {
        if (getScreenId() == 1) {
            // Takes the first zone list emitted, or an empty list, and opens the matching zone.
            addLifecycleDisposable(app.getZones()
                    .first(Collections.emptyList())
                    .subscribe(this::openZoneIfMatches));
        } else {
            super.navigateToScreen();
        }
    }

    private void openZoneIfMatches(List<Zone> events) throws Exception {
        // Opens the zone whose id equals the wizard's zone id, or the first zone when no zone id
        // was passed in; if none matches, nothing is opened.
        for (Zone zone : events) {
            // With zoneId 30 and zones 12 and 30 it opens zone 30; with zoneId -1 it opens zone
            // 12; with zoneId 50 nothing opens.
            if (zone.getId() == zoneId || zoneId == -1) {
                openZoneScreen(zone.getId(), zone.getName());
                break;
            }
        }
    }

    private void openZoneScreen(long zoneId, String zoneName) {
        Bundle bundle = new Bundle();
        bundle.putLong("ZONE_ID", zoneId);
        bundle.putString("ZONE_NAME", zoneName);

        // Screen 1 receives the zone id and name in the bundle.
        ScreenNavigator.INSTANCE.startScreen(1, bundle);
    }


    private void showCameraAddedStep() {
        // From here on shouldInterceptBack returns true.
        cameraAdded = true;
        Log.wtf(LOG_TAG, "cameraAddedFragment");
        WizardStep current = getCurrentFragment();
        boolean shown = current instanceof CameraAddedFragment;
        CameraAddedFragment f = shown ? (CameraAddedFragment) current : CameraAddedFragment.newInstance();
        // A reused camera-added fragment is not subscribed again, so its selection navigates only
        // once.
        if (markSubscribed(f)) {
            addLifecycleDisposable(f.observeSelections()
                    .subscribe(this::onCameraAddedDone));
        }
        if (!shown) {
            showFragment(f);
        }
    }

    /**
     * Reached from the sniffer fragment's can't-find clicks; the value is ignored.
     */
    private void onSearchOptionChosen(Integer integer) throws Exception {
        showSearchStep();
    }

    private void showMacCameraNameStep() {
        Log.i(LOG_TAG, "step::showMacCameraNameFragment()");

        // A new name fragment on the MAC path is subscribed directly; it is created only when no
        // name fragment is already on screen.
        if (!(getCurrentFragment() instanceof CameraNameFragment)) {
            CameraNameFragment f = new CameraNameFragment();
            addLifecycleDisposable(f.observeSelections()
                    .subscribe(this::onCameraNameEntered));
            showFragment(f);
        }
    }

    private void onCameraNameEntered(String name) throws Exception {
        // Held until the MAC is entered, then passed to addCameraByMac.
        cameraName = name;

        showMacInputStep();
    }

    private void showMacInputStep() {
        Log.i(LOG_TAG, "step::showMacInputFragment()");

        // A new MAC fragment is made on each call, with a plain listener instead of an Rx stream.
        MacInputFragment f = MacInputFragment.newInstance();
        f.setMacListener(this::onMacEntered);
        showFragment(f);
    }

    private void onMacEntered(String mac) {
        addCameraByMac(mac, cameraName);
    }

    private void addCameraByMac(String mac, String name) {
        addingInProgress = true;

        // Touches and back stay blocked until the add succeeds or fails.
        setInputEnabledOnUi(false);

        addStepDisposable(Completable.create((CompletableEmitter emitter) -> runWizardForMac(mac, name, emitter))
                .observeOn(Schedulers.io())
                .subscribe(this::onAddSucceeded, error -> onAddByMacFailed(error)));
    }

    private void onAddByMacFailed(Throwable error) throws Exception {
        Logger2.warn(LOG_TAG, "addCameraByMac()::Failed: " + ((MobileSdkError) error).getDetailMessage());

        // Failure arrives on an io thread, so the error step is shown through runOnUiThread.
        runOnUiThread(() -> onMacAddError(error));
    }

    private void onMacAddError(Throwable error) {
        // Unblocks input before the error step is shown.
        setInputEnabledOnUi(true);
        showAddError((MobileSdkError) error);
        addingInProgress = false;
    }

    private void runWizardForMac(String mac, String name, CompletableEmitter emitter) throws Exception {
        CameraWizardListener listener = new CameraWizardListener() {
            @Override
            public void onAdded(long cameraId) {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                } else {
                    Logger2.info(LOG_TAG, "addCameraByMac()::Disposed");
                }
            }

            @Override
            public void onError(Device device, MobileSdkError error) {
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                } else {
                    Logger2.info(LOG_TAG, "onError()::Disposed");
                }
            }
        };
        wizard = new CameraWizard(listener, M2Application.getApiBaseUrl() + "/rest/v2.2/");
        wizard.setProvider(new CameraApiProvider());

        // Same zone choice as the device path, but keyed by MAC.
        if (zoneId != -1) {
            wizard.addDevice(mac, name, zoneId);
        } else {
            queryZonesForMac(mac, name);
        }
    }

    private void queryZonesForMac(String mac, String name) {
        addStepDisposable(app.getZones()
                .subscribe(zones -> onZonesLoadedForMac(mac, name, zones), error -> onZoneQueryError(error)));
    }

    private void onZonesLoadedForMac(String mac, String name, List<Zone> zones) throws Exception {
        if (zones.size() > 0) {
            wizard.addDevice(mac, name, zones.get(0).getId());
        } else {
            addStepDisposable(app.getDefaultZoneId()
                    .subscribe(zoneId -> addDeviceToZone(mac, name, zoneId), error -> onZoneLookupError(error)));
        }
    }

    private void onZoneQueryError(Throwable error) throws Exception {
        // The MAC path blocked input, so both zone errors unblock it before showing the generic
        // error.
        setInputEnabledOnUi(true);
        showGenericErrorOnUi();
    }

    private void onZoneLookupError(Throwable error) throws Exception {
        setInputEnabledOnUi(true);
        showGenericErrorOnUi();
    }

    private void addDeviceToZone(String mac, String name, Long zoneId) throws Exception {
        wizard.addDevice(mac, name, zoneId);
    }

    private void showGenericErrorOnUi() {
        runOnUiThread(this::showGenericError);
    }

    private void showGenericError() {
        // Error code 1 from the SDK factory; the text shown depends on the current step in
        // showAddError.
        MobileSdkError error = MobileSdkErrorFactory.getErrorByCode(1);
        showAddError(error);
    }

    private void onHelpOptionSelected(Integer integer) throws Exception {
        // Value 0 goes back, 1 reloads the discovery step, and any other value does nothing.
        final int PREVIOUS = 0;
        final int REFRESH = 1;
        switch (integer) {
            case REFRESH:
                showDiscoveryStep();
                break;
            case PREVIOUS:
                onBackPressed();
                break;
        }
    }

    private void showTroubleshootStep() {
        if (!(getCurrentFragment() instanceof TroubleshootFragment)) {
            showFragment(new TroubleshootFragment());
        }
    }

    private void showSearchStep() {
        WizardStep current = getCurrentFragment();
        // Reuses an on-screen help fragment and shows a new one only when the current fragment is
        // different.
        SearchHelpFragment f = current instanceof SearchHelpFragment ? (SearchHelpFragment) current : new SearchHelpFragment();
        if (markSubscribed(f)) {
            addLifecycleDisposable(f.observeSelections()
                    .subscribe(this::onHelpOptionSelected));
        }
        if (f != current) {
            showFragment(f);
        }
    }

    private void showUserStepsStep() {
        Log.i(LOG_TAG, "step::showUserStepsFragment()");

        // The user steps are shown only when a UserStepsFragment is not already on screen.
        if (!(getCurrentFragment() instanceof UserStepsFragment)) {
            UserStepsFragment f = new UserStepsFragment();
            addLifecycleDisposable(f.confirmClicks()
                    .subscribe(this::onUserStepsDone));
            showFragment(f);
        }
    }

    private void showAddError(MobileSdkError error) {
        String title;
        String details;

        wizardStep = 100;

        // Step 6 (name fragment while adding) uses the adding-error formatter and step 8 the
        // step-error formatter; any other step gets a fixed title with details picked by error
        // code.
        if (getCurrentStep() == 6) {
            Resources r = getResources();
            MobileSdkError formatted = ErrorMessageFormatter.formatAddingError(r, error, MobileSdkError.MobileSdkModule.CLOUDCAM.value());
            title = formatted.getGeneralMessage();
            details = formatted.getDetailMessage();
        } else if (getCurrentStep() == 8) {
            Resources r = getResources();
            MobileSdkError formatted = ErrorMessageFormatter.formatStepError(r, error, MobileSdkError.MobileSdkModule.CLOUDCAM.value());
            title = formatted.getGeneralMessage();
            details = formatted.getDetailMessage();
        } else {
            title = getString(R.string.SomethingWentWrong);

            // Example: code 5 from any other step replaces the title with the duplicate-resource
            // title and fills the message with a fixed argument.
            switch (error.getCode()) {
                case 10:
                    details = getString(R.string.CameraSnifferenterCameraIperrornotSupported);
                    break;
                case 6:
                    details = getString(R.string.YourCameraIsAddedToAnotherAccountOrNotDefaultCredentials);
                    break;
                case 14:
                    details = getString(R.string.CameraSnifferenterCameraIperrorgeneric);
                    break;
                case 5: {
                    details = String.format(getString(R.string.WizardErrorDuplicateResourceMessage), "2.a.1.5.20");
                    title = getString(R.string.WizardErrorDuplicateResourceTitle);
                    break;
                }
                default:
                    details = getString(R.string.ThereIsAProblemAddingYourCamera);
                    break;
            }
        }

        wizardStep = 100;
        // Saved so that restoreStep(100) can show the same error again.
        lastError = error;

        // When an error fragment is already on screen it is kept, and its text is not updated to
        // the new error.
        if (!(getCurrentFragment() instanceof ErrorFragment)) {
            ErrorFragment f = ErrorFragment.newInstance(title, details);
            f.setTitleRes(R.string.FailedAddingCamera);
            addLifecycleDisposable(f.observeSelections()
                    .subscribe(this::onFinishClicked));
            showFragment(f);
        }
    }


    /**
     * modes are the keys of supportedModels, in ascending order.
     */
    private void showModeChooser(ArrayList<Integer> modes) {
        ModeChooserFragment f = ModeChooserFragment.newInstance(modes);
        addLifecycleDisposable(f.observeSelections()
                .subscribe(this::onModeSelected));
        showFragment(f);
    }

    private void showDiscoveryStep() {
        WizardStep current = getCurrentFragment();
        DiscoveryFragment f = current instanceof DiscoveryFragment ? (DiscoveryFragment) current : new DiscoveryFragment();
        // Both streams of a reused discovery fragment are subscribed only once.
        if (markSubscribed(f)) {
            addLifecycleDisposable(f.observeAddressSelected()
                    .subscribe(this::sniffForCamera));
            addLifecycleDisposable(f.observeDiscoveryDone()
                    .subscribe(this::onDiscoveryDone));
        }
        if (f != current) {
            showFragment(f);
        }
    }

    private void showCameraSetupStep() {
        WizardStep fragment = getCurrentFragment();
        boolean exists = fragment instanceof CameraSnifferFragment;
        CameraSnifferFragment f = exists ? (CameraSnifferFragment) fragment : new CameraSnifferFragment();

        // An existing sniffer fragment is only resumed, so no streams are added twice; a new one
        // gets three subscriptions and provides the retry subject.
        if (exists) {
            f.onResume();
        } else {
            addLifecycleDisposable(f.foundCameras()
                    .subscribe(this::onDeviceSelected));
            addLifecycleDisposable(f.cantFindClicks()
                    .subscribe(this::onSearchOptionChosen));
            addLifecycleDisposable(f.snifferStates()
                    .subscribe(this::updateIconMode));

            stepSubject = f.retrySubject();
            showFragment(f);
        }
    }

    private void onDeviceSelected(Device camera) throws Exception {
        device = camera;
        showDeviceNameStep(false);
    }

    // The name step reports step 6 while a camera is being added
    private int getCurrentStep() {
        // -1 when no fragment is on screen.
        WizardStep fragment = getCurrentFragment();

        if (fragment == null) {
            return -1;
        }

        if (fragment instanceof CameraNameFragment && addingInProgress) {
            return 6;
        } else {
            return fragment.getStepIndex();
        }
    }

    private void showModelListStep(List<SupportedWizardModel.Detail> models) {
        if (!(getCurrentFragment() instanceof ModelListFragment)) {
            ArrayList<DisplayCameraModel> displayModels = buildDisplayModels(models);
            showFragment(ModelListFragment.newInstance(displayModels));
        }
    }

    @NonNull
    private ArrayList<DisplayCameraModel> buildDisplayModels(List<SupportedWizardModel.Detail> details) {
        ArrayList<DisplayCameraModel> displayModels = new ArrayList<>();

        for (SupportedWizardModel.Detail detail : details) {
            List<String> models = new ArrayList<>();

            for (int id : detail.getModelIds()) {
                String model = modelNameProvider.getModelName(id);
                models.add(model);
            }

            displayModels.add(new DisplayCameraModel(detail.getName(), models));
        }

        return displayModels;
    }

    private void onDiscoveryDone(Boolean done) throws Exception {
        // Key 0 holds the PlugNPlay detail list.
        List<SupportedWizardModel.Detail> models = supportedModels.get(0);
        showModelListStep(models);
    }

    private void onModeSelected(Integer index) throws Exception {
        // Modes: 0 opens the user steps, 1 the troubleshoot dialog, 3 the model list, 4 the
        // doorbell wizard, 5 add by MAC and 6 the troubleshoot step; 2 does nothing and any other
        // value is logged.
        switch (index) {
            case 0:
                showUserStepsStep();
                break;
            case 1:
                new CameraTroubleshootDialog(zoneId, -1L, false).show(this);
                break;
            case 2:
                break;
            case 3:
                showModelListStep(supportedModels.get(0));
                break;
            case 4:
                startActivity(DoorbellWizardActivity.createIntent(this, zoneId));
                // Slides the doorbell wizard in from the right.
                overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                break;
            case 5:
                showAddByMacStep();
                break;
            case 6:
                showTroubleshootStep();
                break;
            default:
                Logger2.warn(LOG_TAG, "Unsupported mode: " + index);
                break;
        }
    }

    private void showAddByMacStep() {
        Log.i(LOG_TAG, "step::showAddByMacStepFragment()");

        if (!(getCurrentFragment() instanceof UserStepsFragment)) {
            UserStepsFragment f = UserStepsFragment.newInstance(getString(R.string.AddByMacInstructions));
            addLifecycleDisposable(f.confirmClicks()
                    .subscribe(this::onAddByMacDone));

            showFragment(f);
        }
    }

    private void onUserStepsDone(Integer integer) throws Exception {
        showCameraSetupStep();
    }


    private void onAddByMacDone(Integer integer) throws Exception {
        showMacCameraNameStep();
    }

    /**
     * Loads the kinds of camera that the cloud lets the account add (and the names of their
     * models), and then makes the wizard's intent for the zone.
     */
    public static Single<Intent> loadIntent(Context context, long zoneId) {
        // Loads the model names first, then fetches the supported models and builds the intent; a
        // failure in either step fails the Single.
        return M2Application.getAppComponent().getModelNameProvider().load()
                .andThen(M2Application.getApiClient().getCameraApi().getSupportedWizardModels())
                .map(models -> createIntent(context, models, zoneId));
    }

    public static Intent createIntent(Context context, List<SupportedWizardModel> supportedModels, long zoneId) {
        Intent intent = new Intent(context, WizardCameraActivity.class);
        // Copied into an ArrayList because the extra requires one.
        intent.putParcelableArrayListExtra(SUPPORTED_MODELS_KEY, new ArrayList<>(supportedModels));
        intent.putExtra("ZONE_ID", zoneId);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The parser returns null for results that are not scans, and those go to the base class.
        ActivityScanResult result = ScanResultParser.parse(requestCode, resultCode, intent);
        if (result != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);
            // Scan contents are handed to the MAC fragment only when it is on screen; otherwise
            // they are dropped.
            if (fragment instanceof MacInputFragment) {
                ((MacInputFragment) fragment).handleScanResult(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an add by MAC blocks input.
        if (!inputEnabled) {
            return;
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);

        // The mode chooser is the first step, so back closes the wizard instead of popping a step.
        if (currentFragment instanceof ModeChooserFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void storeSupportedModels(List<SupportedWizardModel> supportedModels) {
        for (SupportedWizardModel model : supportedModels) {
            // Types other than the two constants are ignored, and a repeated type overwrites the
            // earlier details; e.g. PlugNPlay and Nubo give keys 0 and 1.
            switch (model.getType()) {
                case NUBO_MODEL_TYPE:
                    this.supportedModels.put(1, model.getDetails());
                    break;
                case PLUG_N_PLAY_MODEL_TYPE:
                    this.supportedModels.put(0, model.getDetails());
                    break;
            }
        }

        showSupportedModels();
    }

    private void showSupportedModels() {
        hideLoading();

        // With no known types only a warning is logged, and no step is shown after loading hides.
        if (supportedModels.size() == 0) {
            Logger2.warn(LOG_TAG, "displaySupportedModels()::No supported models");
        } else {
            ArrayList<Integer> modes = new ArrayList<>();

            // SparseArray keys come out in ascending order, so the modes are e.g. [0, 1].
            for (int i = 0; i < supportedModels.size(); ++i) {
                modes.add(supportedModels.keyAt(i));
            }

            showModeChooser(modes);
        }
    }

    private void restoreStep(int step) {
        Logger2.verbose(LOG_TAG, "restoreFragment()::" + step);
        switch (step) {
            case -1:
                // On a fresh start the models come from the intent; a missing or empty list leaves
                // no chooser on screen.
                List<SupportedWizardModel> models = getIntent().getParcelableArrayListExtra(SUPPORTED_MODELS_KEY);

                if (models != null && !models.isEmpty()) {
                    storeSupportedModels(models);
                }
                break;
            case 0:
                showUserStepsStep();
                break;
            case 1:
                showCameraSetupStep();
                break;
            case 2:
                showSearchStep();
                break;
            case 3:
                showDiscoveryStep();
                break;
            case 4:
                List<SupportedWizardModel.Detail> models1 = supportedModels.get(0);
                showModelListStep(models1);
                break;
            case 5:
                showDeviceNameStep(false);
                break;
            case 6:
                // true puts the restored name fragment back into its adding state.
                showDeviceNameStep(true);
                break;
            case 7:
                // onStart runs on the main thread, so runOnUiThread runs this straight away.
                runOnUiThread(this::showCameraAddedStep);
                break;
            case 100:
                // lastError is not saved, so after the activity is recreated it is null and the
                // wizard starts over from -1.
                if (lastError != null) {
                    showAddError(lastError);
                } else {
                    restoreStep(-1);
                }
                break;
        }
    }

    private void onFinishClicked(Integer integer) throws Exception {
        // Finishing from the error step acts like back, so the input and mode-chooser checks in
        // onBackPressed apply.
        onBackPressed();
    }

    private void updateIconMode(final int iconId) {
        // Sniffer state 1 shows loading; 0 hides it and shows a refresh button wired to retry; any
        // other state hides both.
        switch (iconId) {
            case 1:
                showLoading();
                break;
            case 0:
                hideLoading();
                binding.refreshButton.setVisibility(View.VISIBLE);
                binding.refreshButton.setImageResource(R.drawable.ic_refresh_white_36dp);
                binding.refreshButton.setOnClickListener(this::onRetryClicked);
                break;
            default:
                binding.refreshButton.setVisibility(View.INVISIBLE);
                hideLoading();
                break;
        }
    }

    private void onRetryClicked(View view) {
        emitRetry();
    }

    private void emitRetry() {
        // Null until a sniffer fragment has been shown; 0 is pushed as the retry signal.
        if (stepSubject != null) {
            stepSubject.onNext(0);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // true only once the camera-added step has been shown.
        return cameraAdded;
    }
}
