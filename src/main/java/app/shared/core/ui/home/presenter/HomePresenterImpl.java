/*
 * attachView subscribes to the zone list and, on each emission, gives the view the name of the
 * zone whose id matches; detachView drops that subscription. If no zone matches, the view's name
 * is left as it was.
 */
package app.shared.core.ui.home.presenter;

import com.norlenex.nubo.data.model.zone.Zone;

import app.session.AppSession;
import app.shared.core.common.logging.Logger2;
import app.shared.core.ui.home.contract.HomeView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Keeps the home screen's zone name as the cloud has it.
 */
public class HomePresenterImpl implements HomePresenter {

    private static final String TAG = "HomePresenterImpl";

    /**
     * Only this session is kept; its getZones stream supplies the names.
     */
    private final AppSession zoneRepository;
    private final long zoneId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** The camera and user repositories are the account's too; the zone's name needs neither. */
    public HomePresenterImpl(AppSession cameraRepository, AppSession zoneRepository, AppSession userRepository,
                             long zoneId) {
        this.zoneRepository = zoneRepository;
        this.zoneId = zoneId;
    }

    @Override
    public void attachView(HomeView view) {
        // Each emitted zone list sets the name again for as long as the view stays attached.
        disposables.add(zoneRepository.getZones().subscribe(zones -> {
            for (Zone zone : zones) {
                if (zone.getId() == zoneId) {
                    view.setZoneName(zone.getName());
                }
            }
        }, error -> Logger2.error(TAG, "getZones()::Failed", error)));
    }

    @Override
    public void detachView() {
        // clear rather than dispose, so the same CompositeDisposable can take the next
        // attachView's subscription.
        disposables.clear();
    }
}
