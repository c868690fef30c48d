/*
 * Screen side of the three network states the presenter reports.
 */
package app.network.view;

import app.core.client.feature.common.mvp.BaseView;

public interface NetworkChangeView extends BaseView{

    void showConnected();

    void showDisconnected();

    void showNoInternet();

}
