package com.norlenex.nubo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlenex.nubo.application.M2Application;

import app.data.event.InternetConnectionEvent;
import app.data.event.bus.Bus;
import app.shared.core.common.logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import retrofit2.HttpException;

/**
 * Follows the phone's network and whether the cloud answers over it. The application registers
 * it for the system's connectivity changes; each change, and each retry, checks both again. The
 * state goes out as a code (1 disconnected, 2 connected, 3 no internet: a network, but the cloud
 * does not answer) and, for the feed, as an {@link InternetConnectionEvent} on the bus.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";
    public static final int DISCONNECTED = 1;
    public static final int CONNECTED = 2;
    public static final int NO_INTERNET = 3;

    private final BehaviorSubject<Integer> states = BehaviorSubject.create();
    private boolean checked;

    /** Registers the receiver for the system's connectivity changes. */
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        check();
    }

    /** The state's codes, the current one first; the first observer has it checked. */
    public static Observable<Integer> observeNetworkState() {
        NetworkChangeReceiver receiver = M2Application.getConnectionMonitor();
        synchronized (receiver) {
            if (!receiver.checked) {
                receiver.check();
            }
        }
        return receiver.states;
    }

    /** Checks the network and the cloud again. */
    public static void retryConnection() {
        M2Application.getConnectionMonitor().check();
    }

    /** The state in the feed's codes: 1 online, 2 offline, 3 server down. */
    public int getState() {
        Integer state = states.getValue();
        if (state == null || state == CONNECTED) {
            return 1;
        }
        return state == DISCONNECTED ? 2 : 3;
    }

    private synchronized void check() {
        checked = true;
        ConnectivityManager connectivity = (ConnectivityManager)
                M2Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            publish(DISCONNECTED);
            return;
        }
        // Any answer, an HTTP error too, shows that the cloud is there.
        M2Application.getApiClient().getDeviceInfoApi().ping()
                .subscribe(() -> publish(CONNECTED),
                        error -> publish(error instanceof HttpException ? CONNECTED : NO_INTERNET));
    }

    private synchronized void publish(int state) {
        Logger2.info(TAG, "Network state " + state);
        states.onNext(state);
        Bus.BUS.post(state == CONNECTED ? InternetConnectionEvent.Online
                : state == DISCONNECTED ? InternetConnectionEvent.Offline : InternetConnectionEvent.ServerDown);
    }
}
