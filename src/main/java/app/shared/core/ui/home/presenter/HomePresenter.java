package app.shared.core.ui.home.presenter;

import app.shared.core.ui.home.contract.HomeView;

/**
 * Drives a zone's home screen while it is shown.
 */
public interface HomePresenter {

    void attachView(HomeView view);

    void detachView();
}
