package app.setup.wizard.sniffer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import com.zenvalin.mobile_sdk.sniffer.CameraSnifferListener;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.api.CameraApiProvider;
import app.data.model.AddedCamera;
import app.shared.core.common.logging.Logger2;
import app.setup.wizard.WizardStep;
import app.setup.wizard.WizardStepCodes;
import app.shared.core.threading.MainThreadRunner;
import app.ui.decoration.DividerDecoration;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.List;

/**
 * Fragment housing the cameras sniffer wizard-step. Supposed to be
 * used within a wizard flow.
 */
public class CameraSnifferFragment extends WizardStep implements CameraSnifferListener {
    private static final String TAG = "WizardCameraSnifferFrag";

    /**
     * STATE_SNIFFING is emitted on start, STATE_IDLE after each found camera, and STATE_NONE on
     * stop, all through snifferStates().
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_SNIFFING = 1;

    private final Subject<Device> foundSubject = PublishSubject.create();
    private final Subject<Integer> cantFindSubject = PublishSubject.create();
    /**
     * Like the other subjects here, this one does not replay. A late subscriber misses the current
     * state until the next change.
     */
    private final Subject<Integer> snifferStateSubject = PublishSubject.create();
    private final Subject<Integer> retrySubject = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private SniffedCamerasAdapter cameraAdapter;
    private CameraSniffer sniffer;
    private TextView sniffingLabel, errorLabel;

    private void startSniffing() {
        sniffer.startSniffing();
        snifferStateSubject.onNext(STATE_SNIFFING);
    }

    /**
     * Matches by MAC (case-insensitive) rather than passing the lost Device to indexOf, so a
     * different Device object with the same MAC still matches. A null result gives indexOf -1, and
     * nothing changes.
     */
    private void removeCamera(Device camera) {
        // Remove the camera from list
        List<Device> data = cameraAdapter.getCameras();
        // Find the right camera within the data set.
        final int index = data.indexOf(findCameraByMac(camera.getAddress().getMac(), data));

        if (index > -1) {
            cameraAdapter.removeAt(index);
            updateEmptyLabel();
        }
    }

    private void stopSniffing() {
        snifferStateSubject.onNext(STATE_NONE);

        sniffer.stopSniffing();
    }

    /**
     * Provides an observable which emits whenever a camera
     * is selected from the list of currently sniffed cameras.
     * @return Observable emitting the selected camera
     */
    public Observable<Device> foundCameras() {
        return foundSubject;
    }

    /**
     * Provides an observable which emits whenever a user
     * cannot find a camera from the list of currently
     * sniffed cameras.
     * @return Observable emitted when the can't-find button is clicked
     */
    public Observable<Integer> cantFindClicks() {
        return cantFindSubject;
    }

    /**
     * Provides an observable which emits the current sniffer
     * state.
     * @return Observable emitting the sniffer's state
     */
    public Observable<Integer> snifferStates() {
        return snifferStateSubject;
    }

    /**
     * Provides an observable that will let you know when the user
     * wants to retry sniffing cameras
     */
    public Subject<Integer> retrySubject() {
        return retrySubject;
    }

    /**
     * Called whenever the sniffer failed for some reason.
     * @param mobileSdkError Reason why the sniffer failed
     */
    @Override
    public void onError(MobileSdkError mobileSdkError) {
        // Only the labels change; listed cameras stay visible. The error label is hidden again
        // only in onResume; a retry does not hide it.
        Logger2.error(TAG, mobileSdkError.toString());
        sniffingLabel.setVisibility(View.INVISIBLE);
        errorLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the sniffer when a camera is found. The camera is
     * handled on the main thread.
     */
    @Override
    public void onFound(final Device device) {
        Logger2.debug(TAG, "onFound()::" + device);

        // The adapter and views must be touched on the main thread, so the callback is posted
        // rather than handled on the sniffer's calling thread.
        MainThreadRunner.run(() -> onCameraFound(device));
    }

    @Override
    public void onFoundManually(Device device) {
        // NO OP
    }

    /**
     * Called whenever a sniffed camera is found.
     * @param camera Found camera
     */
    private void onCameraFound(Device camera) {
        addCamera(camera);

        // STATE_IDLE follows every found callback, even when the adapter excluded or deduplicated
        // the device. Sniffing itself keeps running.
        snifferStateSubject.onNext(STATE_IDLE);
    }

    @Override
    public void onLost(final Device device) {
        Logger2.debug(TAG, "onLost()::" + device);

        MainThreadRunner.run(() -> onCameraLost(device));
    }

    /**
     * Called whenever a sniffed camera is lost.
     * @param camera Lost camera
     */
    private void onCameraLost(Device camera) {
        removeCamera(camera);
    }

    /**
     * Forwards the camera clicks of the adapter to the
     * exposed found-cameras subject.
     */
    private void bindCameraSelection() {
        // Subscribed in each onResume and dropped by disposables.clear() in onPause, so exactly
        // one forwarding subscription exists while resumed.
        disposables.add(cameraAdapter.cameraClicks().subscribe(foundSubject::onNext));
    }

    /**
     * Binds the retry click with the observer.
     */
    private void bindRetry() {
        // Exposed as a Subject so callers can push retries. They are handled only between onResume
        // and onPause.
        disposables.add(retrySubject.subscribe(retryClicks -> onRetry(retryClicks)));
    }

    /**
     * Updates the empty label in case no cameras are currently
     * visible.
     */
    private void updateEmptyLabel() {
        if (cameraAdapter.getItemCount() == 0) {
            sniffingLabel.setVisibility(View.VISIBLE);
        } else {
            sniffingLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hooked up to the retry clicks and restarts sniffing.
     * @param retryClicks Unused
     */
    private void onRetry(Integer retryClicks) throws Exception {
        // The emitted value is ignored. Sniffing restarts, but the error label keeps its
        // visibility.
        startSniffing();
    }

    /**
     * Adds the specified camera broadcast to the data set.
     * @param camera Sniffed camera from the network
     */
    private void addCamera(Device camera) {
        cameraAdapter.addCamera(camera);
        updateEmptyLabel();
    }

    /**
     * Traverses the given list of cameras and finds the
     * camera matching the given MAC address.
     * @param mac MAC address of the camera as a key
     * @param cameras Camera set to find the camera in
     * @return Found camera with the MAC provided, or null if it was not found
     */
    private <T extends Device> T findCameraByMac(String mac, List<T> cameras) {
        for (T camera : cameras) {
            // List items always have a non-empty MAC because the adapter drops empty ones. A null
            // mac argument simply never matches.
            if (camera.getAddress().getMac().equalsIgnoreCase(mac)) {
                return camera;
            }
        }

        return null;
    }

    /**
     * Binds the UI context of this {@code Fragment}.
     * @param view Reference of the embedded layout.
     */
    private void initViews(View view) {
        sniffingLabel = (TextView) view.findViewById(R.id.label_sniffing);
        sniffingLabel.setText(String.format("%s\n%s", getString(R.string.Searching),
                getString(R.string.AreYouInTheSameNetwork)));

        errorLabel = (TextView) view.findViewById(R.id.label_sniffer_error);
        errorLabel.setText(String.format("%s\n%s", getString(R.string.SomethingWentWrongWhenSniffingCameras),
                getString(R.string.PullToRefreshTheSniffer)));

        final List<AddedCamera> addedCameras = M2Application.getAccount().getAddedCameras();
        // A new adapter is built on every onCreateView, with the account's cameras at that moment
        // as the exclusion set.
        cameraAdapter = new SniffedCamerasAdapter(addedCameras);

        final Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.divider_light_gray);
        final DividerDecoration divider1 = new DividerDecoration(divider);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Item changes never resize the RecyclerView itself, which lets it skip relayout of its
        // parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(divider1);
        recyclerView.setAdapter(cameraAdapter);
    }

    /**
     * Hooks up the click event of a camera-cannot-be-found button to its handler.
     * @param btn The button that was clicked on.
     */
    private void onCantFindClicked(View btn) {
        cantFindSubject.onNext(0);
    }

    // LifeCycle Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the internal CameraSniffer backing this fragment
        // and set ourselves as listeners of it.
        sniffer = new CameraSniffer(getContext(), this, M2Application.getApiBaseUrl() + "/rest/v2.2/");
        // The API path is appended starting with "/", so a base URL ending in "/" yields "//". The
        // provider must be set before onResume starts sniffing.
        sniffer.setProvider(new CameraApiProvider());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_sniffed_cameras, container, false);

        view.findViewById(R.id.btn_sniffer_cant_find_camera).setOnClickListener(btn -> onCantFindClicked(btn));

        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The sniffer stops before the list is cleared. onResume rebuilds the list from the
        // sniffer's own found devices.
        stopSniffing();
        cameraAdapter.clear();
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetch the list of detected devices from the backing sniffer,
        // and use that as our starting dataset.
        cameraAdapter.setCameras(sniffer.getFoundDevices());

        // Sniffing starts only after the list has been seeded from sniffer.getFoundDevices()
        // through the known-camera filter.
        startSniffing();

        // Each resume starts with the error label hidden. The searching label reflects whether the
        // seeded list is empty.
        errorLabel.setVisibility(View.INVISIBLE);
        updateEmptyLabel();

        // Bind the selection of each camera to the exposed
        // fragment subject.
        bindCameraSelection();
        // The retry binding is recreated on each resume because onPause cleared it.
        bindRetry();
    }

    // Overrides

    @Override
    public int getTitleRes() {
        return R.string.AddCloudCam;
    }

    @Override
    public boolean isNextEnabled() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public int getStepIndex() {
        return WizardStepCodes.STEP_1;
    }
}
