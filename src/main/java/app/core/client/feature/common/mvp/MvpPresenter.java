package app.core.client.feature.common.mvp;

/**
 * A presenter that holds its view from onAttach until onDestroy.
 */
public class MvpPresenter<V extends BaseView> {

    private V view;

    public void onAttach(V view) {
        this.view = view;
    }

    public void onDestroy() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }
}
