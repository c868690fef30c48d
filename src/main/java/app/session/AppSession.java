package app.session;

import com.google.android.gms.maps.model.LatLng;
import com.norlenex.nubo.data.model.zone.Zone;

import app.api.ServiceLocator;
import app.api.repository.CameraRepository;
import app.camera.core.data.model.Subscription;
import app.core.client.data.repository.service.DeviceRepository;
import app.data.model.AddedCamera;
import app.main.core.data.model.zone.Area;
import app.main.core.data.repository.zone.ZoneRepository;

import app.shared.core.common.logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in account's zones and cameras as the app keeps them: each is loaded from the cloud
 * when first asked for, and then kept, with every change, for all that observe it. Results
 * arrive on the main thread.
 */
public class AppSession implements DeviceRepository, ZoneRepository, CameraRepository {

    private static final String TAG = "AppSession";

    private final ServiceLocator api;
    private final BehaviorSubject<List<Zone>> zones = BehaviorSubject.create();
    private final BehaviorSubject<List<AddedCamera>> cameras = BehaviorSubject.create();

    public AppSession(ServiceLocator api) {
        this.api = api;
    }

    public Observable<List<Zone>> getZones() {
        return observe(zones, api.getLocationApi().getZones());
    }

    @Override
    public Observable<List<AddedCamera>> getCameras() {
        return observe(cameras, api.getCameraApi().getCameras());
    }

    /** The cameras of a zone, and their changes. */
    public Observable<List<AddedCamera>> observeCameras(long zoneId) {
        return getCameras().map(cameras -> inZone(cameras, zoneId));
    }

    /** The cameras of a zone as kept now. */
    public List<AddedCamera> getCamerasByZone(long zoneId) {
        return inZone(getAddedCameras(), zoneId);
    }

    /** One of the loaded cameras; null if it is not among them. */
    public AddedCamera getCamera(long cameraId) {
        if (cameras.hasValue()) {
            for (AddedCamera camera : cameras.getValue()) {
                if (camera.getId() == cameraId) {
                    return camera;
                }
            }
        }
        return null;
    }

    public boolean isStreamDisabled(long cameraId) {
        AddedCamera camera = getCamera(cameraId);
        return camera == null || camera.isStreamDisabled();
    }

    /** Arms or disarms a camera on the cloud; once done, the kept camera and its observers follow. */
    public Completable setArmMode(long cameraId, boolean armed) {
        return api.getAlarmApi().setArmMode(cameraId, armed)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    AddedCamera camera = getCamera(cameraId);
                    if (camera != null) {
                        camera.setArmed(armed);
                        cameras.onNext(cameras.getValue());
                    }
                });
    }

    /**
     * Fetches the cameras again, in the background, for all that observe them. The cloud gives
     * them all at once, so any camera ids given (those the caller needs) come with all the others.
     */
    public void refresh(List<Long> cameraIds) {
        reload().subscribe(loaded -> { }, error -> Logger2.error(TAG, "refresh()::Failed " + cameraIds, error));
    }

    /** A loaded camera's subscription; null for a camera without one. */
    public Subscription getSubscription(long cameraId) {
        AddedCamera camera = getCamera(cameraId);
        return camera == null ? null : camera.getSubscription();
    }

    /** The number of zones, as last loaded; 0 before they are. */
    public int getZoneCount() {
        return zones.hasValue() ? zones.getValue().size() : 0;
    }

    /** The account's default zone, where a camera goes when no zone is chosen. */
    public Single<Long> getDefaultZoneId() {
        return api.getLocationApi().getDefaultZone().map(Zone::getId);
    }

    /** The cameras as last loaded; none before they are. */
    public List<AddedCamera> getAddedCameras() {
        return cameras.hasValue() ? cameras.getValue() : Collections.emptyList();
    }

    public CameraRepository getCameraRepository() {
        return this;
    }

    @Override
    public Single<AddedCamera> fetchCamera(Long cameraId) {
        return Maybe.fromCallable(() -> getCamera(cameraId))
                .switchIfEmpty(reload().observeOn(AndroidSchedulers.mainThread())
                        .flatMapMaybe(loaded -> Maybe.fromCallable(() -> getCamera(cameraId))))
                .toSingle();
    }

    /** The ids of the cameras that appear in the account, each time the cameras are loaded. */
    public Observable<Long> cameraAdditions() {
        return cameraChanges().flatMapIterable(change -> missing(change.get(1), change.get(0)))
                .map(AddedCamera::getId);
    }

    /** The cameras that leave the account, each time the cameras are loaded. */
    public Observable<AddedCamera> cameraRemovals() {
        return cameraChanges().flatMapIterable(change -> missing(change.get(0), change.get(1)));
    }

    /** Each loaded list of cameras with the one before it. */
    private Observable<List<List<AddedCamera>>> cameraChanges() {
        return cameras.observeOn(AndroidSchedulers.mainThread())
                .buffer(2, 1).filter(change -> change.size() == 2);
    }

    /** The cameras of the first list that the second does not hold. */
    private static List<AddedCamera> missing(List<AddedCamera> cameras, List<AddedCamera> others) {
        List<AddedCamera> missing = new ArrayList<>();
        for (AddedCamera camera : cameras) {
            boolean found = false;
            for (AddedCamera other : others) {
                found |= other.getId() == camera.getId();
            }
            if (!found) {
                missing.add(camera);
            }
        }
        return missing;
    }

    /**
     * Deletes a zone on the cloud; emits true once it is deleted, and the zones no longer hold it.
     */
    public Single<Boolean> getCameraZones(long zoneId) {
        return api.getLocationApi().deleteZone(zoneId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> removeZone(zoneId))
                .toSingleDefault(true);
    }

    /** Creates a zone on the cloud; emits it once it is created, and the zones hold it. */
    public Single<Zone> createZone(String name) {
        return api.getLocationApi().createZone(new Zone(0, name))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::addZone);
    }

    @Override
    public Single<Area> getZoneArea(long zoneId) {
        return api.getLocationApi().getZoneArea(zoneId);
    }

    @Override
    public Single<String> saveZoneArea(long zoneId, LatLng center, float radius) {
        return api.getLocationApi().saveZoneArea(zoneId, new Area(center, radius)).map(Area::getId);
    }

    @Override
    public Completable updateCameraArea(long cameraId, boolean enabled) {
        return api.getCameraApi().updateCameraArea(cameraId, enabled);
    }

    @Override
    public Completable refreshCameraArea(long cameraId, boolean force) {
        return api.getCameraApi().refreshCameraArea(cameraId, force);
    }

    /**
     * Fetches the account's zones and cameras again from the cloud, for all that observe them.
     *
     * @return the cameras
     */
    public Single<List<AddedCamera>> reload() {
        return api.getLocationApi().getZones()
                .doOnSuccess(zones::onNext)
                .flatMap(loaded -> api.getCameraApi().getCameras())
                .doOnSuccess(cameras::onNext);
    }

    private static List<AddedCamera> inZone(List<AddedCamera> cameras, long zoneId) {
        List<AddedCamera> inZone = new ArrayList<>();
        for (AddedCamera camera : cameras) {
            if (camera.getZoneId() == zoneId) {
                inZone.add(camera);
            }
        }
        return inZone;
    }

    private void addZone(Zone zone) {
        if (zones.hasValue()) {
            List<Zone> added = new ArrayList<>(zones.getValue());
            added.add(zone);
            zones.onNext(added);
        }
    }

    /** Fetches the account's zones and cameras again, so that they hold the given (new) camera. */
    public Completable refreshCamera(long cameraId) {
        return reload().ignoreElement();
    }

    private void removeZone(long zoneId) {
        if (!zones.hasValue()) {
            return;
        }
        List<Zone> remaining = new ArrayList<>();
        for (Zone zone : zones.getValue()) {
            if (zone.getId() != zoneId) {
                remaining.add(zone);
            }
        }
        zones.onNext(remaining);
    }

    /** The kept value and its changes, after loading it first if nothing is kept yet. */
    private static <T> Observable<T> observe(BehaviorSubject<T> subject, Single<T> load) {
        return Observable.defer(() -> subject.hasValue()
                        ? subject
                        : load.doOnSuccess(subject::onNext).ignoreElement().andThen(subject))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
