/*
 * Turns network state integers from NetworkChangeReceiver's stream into calls on an attached
 * NetworkChangeView. onAttach subscribes on the io scheduler and delivers results on the Android
 * main thread. onNetworkStateChanged maps each state to one show method, and each show method
 * checks isViewAttached first. The subscription is kept in a field until onDestroy disposes it.
 */
package app.network.presenter;

import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.network.view.NetworkChangeView;
import app.core.client.feature.common.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class NetworkChangePresenter extends MvpPresenter<NetworkChangeView> {

    private Disposable disposable;
    private static final int DEBOUNCE_MS = 500;

    @Override
    public void onAttach(NetworkChangeView mvpView) {
        super.onAttach(mvpView);
        // distinctUntilChanged() drops a state equal to the one before it, so each change is shown
        // once. debounce then keeps only the last state after 500 ms without a new one.
        disposable = NetworkChangeReceiver.observeNetworkState()
                .distinctUntilChanged()
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNetworkStateChanged);
    }

    private void showConnectedState() {
        if (isViewAttached()) {
            getView().showConnected();
        }
    }

    private void showDisconnectedState() {
        if (isViewAttached()) {
            getView().showDisconnected();
        }
    }

    /**
     * Maps 1 to disconnected, 2 to connected and 3 to no internet; any other value is ignored, so
     * the view keeps what it last showed.
     */
    private void onNetworkStateChanged(int state) {
        switch (state) {
            case 1:
                showDisconnectedState();
                break;
            case 2:
                showConnectedState();
                break;
            case 3:
                showNoInternetState();
                break;
        }
    }

    private void showNoInternetState() {
        if (isViewAttached()) {
            getView().showNoInternet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disposable is still null if onAttach never ran.
        if(disposable!=null){
            disposable.dispose();
        }
    }
}
