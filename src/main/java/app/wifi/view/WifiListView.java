/*
 * Contract for a Wi-Fi list screen: scanned networks with connection state, one network or its
 * details, empty, refresh, scanning and loading states, and messages or errors.
 */
package app.wifi.view;

import com.norlenex.nubo.data.model.WifiStatus;

import app.core.client.feature.common.mvp.BaseView;

import java.util.List;

public interface WifiListView extends BaseView {

    void showNetworks(List<WifiStatus> networks, boolean isConnected);

    void showNetwork(WifiStatus wifiStatus);

    void showNetworkDetails(WifiStatus wifiStatus);

    void showEmpty();

    void setRefreshing(boolean isRefreshing);

    void showMessage(String message);

    void showError(Throwable e);

    void showScanning();

    void hideScanning();

    void showConnectionInfo(String title, String content);

    void hideLoading();
}
