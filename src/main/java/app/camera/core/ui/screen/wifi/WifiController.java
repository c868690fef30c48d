package app.camera.core.ui.screen.wifi;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.WifiStatus;

import app.camera.core.data.service.camera.CameraStore;
import app.mobile.sdk.core.remote.api.wifi.WifiApi;
import app.wifi.view.WifiListView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

/**
 * Runs one camera's Wi-Fi jobs on the cloud and reports each outcome to the attached view, on the
 * main thread. The camera's Wi-Fi state that each answer carries is kept in the CameraStore
 * before the view hears of it.
 */
public class WifiController {

    /** The camera does not see the network it was asked to join. */
    private static final int HTTP_NOT_FOUND = 404;
    /** The camera cannot turn its Wi-Fi off: it has no mobile connection to stay online with. */
    private static final int HTTP_PRECONDITION_FAILED = 412;

    private final WifiApi api;
    private final long cameraId;
    private final CameraStore cameraStore = M2Application.getStoreProvider().getCameraStore();
    private final CompositeDisposable requests = new CompositeDisposable();
    private Disposable scanRequest = Disposables.disposed();
    private WifiListView view;

    public WifiController(WifiApi api, long cameraId) {
        this.api = api;
        this.cameraId = cameraId;
    }

    /** The view hears of the outcomes from now on, starting with the camera's Wi-Fi state. */
    public void attachView(WifiListView view) {
        this.view = view;
        request(api.getWifiStatus(cameraId), this::onStatusChanged, this::onUnknownError);
    }

    /** Drops the requests in flight; their outcomes reach no view. */
    public void detachView() {
        requests.clear();
        view = null;
    }

    public void scan() {
        stopScan();
        scanRequest = request(api.getNetworks(cameraId), networks -> view.showNetworks(networks, true),
                this::onUnknownError);
    }

    public void stopScan() {
        requests.remove(scanRequest);
    }

    public void setWifiEnabled(boolean enabled) {
        request(api.setWifiEnabled(cameraId, enabled), this::onStatusChanged, error -> {
            if (httpCode(error) == HTTP_PRECONDITION_FAILED) {
                view.showEmpty();
            } else {
                onUnknownError(error);
            }
        });
    }

    public void connect(WifiStatus network, String password) {
        request(api.connect(cameraId, network.getNetworkId(), password), this::onConnected, error -> {
            if (httpCode(error) == HTTP_NOT_FOUND) {
                view.showConnectionInfo(network.getNetworkId(), error.getMessage());
            } else {
                view.hideLoading();
            }
        });
    }

    public void reconnect(WifiStatus network) {
        request(api.reconnect(cameraId, network.getNetworkId()), this::onConnected, error -> view.hideLoading());
    }

    /** Forgetting the network the camera is on takes the camera off it. */
    public void forget(WifiStatus network) {
        boolean connectedNetwork = network.isSameNetwork(cameraStore.getConnectedNetwork(cameraId));
        request(api.forget(cameraId, network.getNetworkId()), status -> {
            if (connectedNetwork) {
                view.hideScanning();
            } else {
                onStatusChanged(status);
            }
        }, error -> view.showError(error));
    }

    private void onStatusChanged(WifiStatus status) {
        cameraStore.setConnectedNetwork(cameraId, status);
        view.showNetworkDetails(status);
        view.setRefreshing(status.isWifiEnabled());
    }

    private void onConnected(WifiStatus status) {
        cameraStore.setConnectedNetwork(cameraId, status);
        view.showNetwork(status);
        view.setRefreshing(status.isWifiEnabled());
    }

    private void onUnknownError(Throwable error) {
        view.showMessage(error.getMessage());
    }

    private <T> Disposable request(Single<T> call, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        Disposable request = call.observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
        requests.add(request);
        return request;
    }

    private static int httpCode(Throwable error) {
        return error instanceof HttpException ? ((HttpException) error).code() : 0;
    }
}
