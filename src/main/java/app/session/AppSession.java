package app.session;

import com.google.android.gms.maps.model.LatLng;
import com.norlenex.nubo.data.model.zone.Zone;

import app.api.ServiceLocator;
import app.camera.core.data.model.Subscription;
import app.core.client.data.repository.service.DeviceRepository;
import app.data.model.AddedCamera;
import app.main.core.data.model.zone.Area;
import app.main.core.data.repository.zone.ZoneRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's zones and cameras as the app keeps them: each is loaded from the cloud
 * when first asked for, and then kept, with every change, for all that observe it. Results
 * arrive on the main thread.
 */
public class AppSession implements DeviceRepository, ZoneRepository {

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

    /** A loaded camera's subscription; null for a camera without one. */
    public Subscription getSubscription(long cameraId) {
        AddedCamera camera = getCamera(cameraId);
        return camera == null ? null : camera.getSubscription();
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
