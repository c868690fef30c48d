package app.setup.wizard.sniffer;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.sniffer_client.SnifferUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;
import app.api.repository.CameraRepository;
import app.shared.core.common.logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link RecyclerView.Adapter} implementation which provides views of
 * found/sniffed cameras for use in the wizard. Used to model the list of
 * detected devices on the network.
 */
public class SniffedCamerasAdapter extends RecyclerView.Adapter<SniffedCamerasAdapter.SniffedCameraViewHolder> {
    private static final String TAG = "SniffedCamerasAdapter";

    /**
     * ViewHolder backing up every sniffed camera item view.
     */
    public static class SniffedCameraViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView modelLabel;
        public TextView ipLabel;
        public TextView macLabel;

        private SniffedCameraViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            modelLabel = (TextView) this.rootView.findViewById(R.id.label_sniffed_camera_model);
            ipLabel = (TextView) this.rootView.findViewById(R.id.label_sniffed_camera_ip);
            macLabel = (TextView) this.rootView.findViewById(R.id.label_sniffed_camera_mac);
        }
    }

    /**
     * Encapsulates the list of stripped MAC addresses to exclude. These belong
     * to cameras already added to the user's account.
     */
    private final Set<String> knownMacs = new HashSet<>();

    /**
     * List of found/sniffed devices.
     */
    private final List<Device> cameras = new ArrayList<>();

    /**
     * Keeps track of the formatted MAC
     */
    private final Map<String, String> formattedMacs = new HashMap<>();

    /**
     * Used to model the click event.
     */
    private final Subject<Device> clickSubject = PublishSubject.create();

    /**
     * Holds the repository event subscriptions created in the constructor. clear() empties it and
     * nothing subscribes again, so after clear() knownMacs no longer follows account additions and
     * removals.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Subscribes to camera additions and removals in order to make sure
     * that any newly added cameras in the context of this adapter, are
     * removed from it.
     */
    private void bindCameraAdditionAndRemovalWithRepository() {
        final CameraRepository repository = M2Application.getRepositories().getCameraRepository();

        // Events are handled on the main thread because the handlers change the adapter lists and
        // notify the RecyclerView.
        disposables.add(M2Application.getCameraEvents().cameraAdditions()
                .flatMapMaybe(addition -> repository.fetchCamera(addition)
                        .doOnError(error -> Logger2.info(TAG, "Failed to fetch added camera: " + error))
                        .toMaybe()
                        .onErrorComplete())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCameraAdded));


        disposables.add(M2Application.getCameraEvents().cameraRemovals()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCameraRemoved));
    }

    /**
     * Callback triggered upon a new camera being added to the user's account.
     * This means we need to remove it from this adapters context.
     * @param addedCamera Camera added to the user's account
     */
    private void onCameraAdded(AddedCamera addedCamera) throws Exception {
        // A camera without a MAC cannot be matched and is ignored. A copy is passed because
        // setCameras clears cameras before reading its argument.
        if (!TextUtils.isEmpty(addedCamera.getMac())) {
            knownMacs.add(SnifferUtils.getStrippedMacAddress(addedCamera.getMac()));
            setCameras(new ArrayList<>(cameras));
        }
    }

    /**
     * Callback triggered upon a previously added camera being removed from the
     * user's account. This means we need to stop this adapters context from
     * excluding the specified camera from {@link #knownMacs}.
     * @param addedCamera Camera removed from the user's account
     */
    private void onCameraRemoved(AddedCamera addedCamera) throws Exception {
        if (!TextUtils.isEmpty(addedCamera.getMac())) {
            // Dropped devices are not brought back by refiltering the current list. They return
            // only when passed in again through setCameras.
            knownMacs.remove(SnifferUtils.getStrippedMacAddress(addedCamera.getMac()));
            setCameras(new ArrayList<>(cameras));
        }
    }

    private void onCameraClicked(Device camera, View view) {
        clickSubject.onNext(camera);
    }

    /**
     * Provides the ability to provide a consumer which will be informed for
     * every selected camera.
     * @return Observable of the selected cameras
     */
    public Observable<Device> cameraClicks() {
        return clickSubject;
    }

    /**
     * Sorts the given list of devices in place (1. natural model order, 2. mac in case of equal models)
     */
    public static void sortByModelAndMac(List<Device> devices) {
        // Strings are compared case-sensitively, model first, then MAC. For example, ("B","01") vs
        // ("A","99") sorts A first, and ("A","01") comes before ("A","02"). A null model or MAC
        // throws.
        Collections.sort(devices, (device1, device2) -> {
            final int modelOrder = device1.getDeviceModelInfo().getModel().compareTo(device2.getDeviceModelInfo().getModel());

            if (modelOrder != 0) {
                return modelOrder;
            }

            return device1.getAddress().getMac().compareTo(device2.getAddress().getMac());
        });
    }

    /**
     * Adds a new camera unless its MAC is empty, belongs to an added camera
     * or is already listed in this adapter.
     * @param camera New camera piece of data
     */
    public void addCamera(Device camera) {
        // Duplicates are detected on the raw MAC string, while the exclusion check uses the
        // stripped form.
        final String mac = camera.getAddress().getMac();

        if (TextUtils.isEmpty(mac) ||
                knownMacs.contains(SnifferUtils.getStrippedMacAddress(mac))) {
            Logger2.info(TAG, "add()::Excluding invalid/already-added-camera MAC: " + mac);
        } else {
            // Prevent adding the same camera twice
            if (formattedMacs.containsKey(mac)) {
                // The camera is already listed, so nothing is logged, re-sorted or notified.
                return;
            }

            cameras.add(camera);
            formattedMacs.put(mac, SnifferUtils.getFormattedMacAddress(mac, ":"));

            // Sort the results alphabetically
            sortByModelAndMac(cameras);

            // A full refresh is needed because sorting can move every row.
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify, so rows already shown remain until the next notify. knownMacs is kept.
     * Disposing the subscriptions here is permanent for this adapter.
     */
    public void clear() {
        cameras.clear();
        formattedMacs.clear();
        disposables.clear();
    }

    /**
     * @return The set of cameras represented by this adapter.
     */
    public List<Device> getCameras() {
        // Returns the live list, not a copy. Changing it directly bypasses formattedMacs and
        // change notifications.
        return cameras;
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SniffedCameraViewHolder holder, int position) {
        final Device camera = cameras.get(position);
        final String mac = camera.getAddress().getMac();

        holder.modelLabel.setText(camera.getDeviceModelInfo().getModel());
        holder.ipLabel.setText(String.format("IP. %s", camera.getAddress().getIp()));
        // Every listed MAC needs a formattedMacs entry, otherwise String.format prints "MAC:
        // null".
        holder.macLabel.setText(String.format("MAC: %s",formattedMacs.get(mac)));
        holder.rootView.setOnClickListener(view -> onCameraClicked(camera, view));
    }

    @NonNull
    @Override
    public SniffedCameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sniffed_camera, parent, false);
        return new SniffedCameraViewHolder(view);
    }

    /**
     * Removes the camera at the given index from this adapter.
     * @param index Index to remove
     */
    public void removeAt(int index) {
        // The index must be within the list, or this throws. Removing one element keeps the
        // remaining order sorted, so a single-row notification is enough.
        Device device = cameras.remove(index);
        formattedMacs.remove(device.getAddress().getMac());
        notifyItemRemoved(index);
    }

    /**
     * Sets the context for this adapter's list of sniffed cameras.
     * @param sniffedCameras Set of detected devices on the network
     */
    public void setCameras(List<Device> sniffedCameras) {
        // formattedMacs is rebuilt here, so it only holds MACs of the cameras listed after this
        // call.
        cameras.clear();
        formattedMacs.clear();

        for (Device camera : sniffedCameras) {
            final String mac = camera.getAddress().getMac();

            // Same filter as addCamera, but there is no duplicate check here. Repeated MACs in the
            // input are all kept.
            if (TextUtils.isEmpty(mac) ||
                    knownMacs.contains(SnifferUtils.getStrippedMacAddress(mac))) {
                Logger2.info(TAG, "setData()::Excluding invalid/already-added-camera MAC: " + mac);
                continue;
            }

            cameras.add(camera);
            formattedMacs.put(mac, SnifferUtils.getFormattedMacAddress(mac, ":"));
        }

        // Sort the results alphabetically
        sortByModelAndMac(cameras);
        notifyDataSetChanged();
    }

    /**
     * Constructor of the adapter which provides it with the set of added cameras.
     * @param addedCameras Set of added cameras to obtain the MAC addresses from
     */
    public SniffedCamerasAdapter(List<AddedCamera> addedCameras) {
        // knownMacs is filled before the first setCameras call so the filter already applies.
        // Repository subscriptions run from construction until clear().
        super();

        // Set the initial set of cameras.
        for (AddedCamera camera : addedCameras) {
            final String mac = camera.getMac();

            if (!TextUtils.isEmpty(mac)) {
                knownMacs.add(SnifferUtils.getStrippedMacAddress(mac));
            }
        }

        // Subscribe to newly added/removed cameras
        bindCameraAdditionAndRemovalWithRepository();

        // Set empty data initially.
        setCameras(Collections.emptyList());
    }
}
