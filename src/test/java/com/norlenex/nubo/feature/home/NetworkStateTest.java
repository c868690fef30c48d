package com.norlenex.nubo.feature.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.start.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * The network state on the home screen, and the dashboard's offline view with its retry: the
 * phone's network goes and comes back, then the cloud stops answering and answers again.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest extends WithHomeScreen {

    @Test
    public void statesShowAndRetryReconnects() throws Exception {
        HomeActivity home = openHome();
        TextView state = home.findViewById(R.id.network_state_view);
        View offline = home.findViewById(R.id.offline_view);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after being cleared.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();

        // With no active network, a connectivity broadcast makes the screen show "disconnected"
        // and the offline view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.waitUntil(() -> showing(state, home.getString(R.string.NetworkDisconnected)) && offline.isShown());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.waitUntil(() -> showing(state, home.getString(R.string.NetworkConnected)) && !offline.isShown());

        // The port is saved so the cloud restarts where the app's base URL still points.
        int port = URI.create(standIns.cloud.baseUrl()).getPort();
        standIns.cloud.stop();
        // The phone still has a network, but the cloud no longer answers, so the screen shows "no
        // internet".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.waitUntil(() -> showing(state, home.getString(R.string.NetworkNoInternet)) && offline.isShown());

        standIns.cloud.start(port);
        // After the cloud is back, the retry button alone brings the screen back to "connected".
        home.findViewById(R.id.no_internet_button).performClick();
        Ui.waitUntil(() -> showing(state, home.getString(R.string.NetworkConnected)) && !offline.isShown());
    }

    /**
     * Matches only while the state view is actually on screen.
     */
    private static boolean showing(TextView state, String text) {
        return state.isShown() && state.getText().toString().equals(text);
    }
}
