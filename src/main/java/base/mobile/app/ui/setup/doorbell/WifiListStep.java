/*
 * The networks arrive in the arguments and are read in onCreate; showContent lists them by name, a
 * tap passes that network to resultSubject, and the button asks refreshListener for a new scan.
 * The new scan comes back through updateNetworks, which replaces the list and redraws it once the
 * views exist.
 */
package base.mobile.app.ui.setup.doorbell;

import android.os.Bundle;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;
import app.shared.core.threading.MainThreadRunner;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks that the doorbell sees, by name; the button asks the doorbell to look again.
 * Emits the network tapped.
 */
public class WifiListStep extends MessageStep {
    private static final String NETWORKS_KEY = "NETWORKS";

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * A PublishSubject hands a tap only to observers already subscribed, so subscribe before the
     * list is shown.
     */
    private final PublishSubject<WifiNetwork> resultSubject = PublishSubject.create();
    /**
     * Starts as the arguments' list; updateNetworks replaces it, but onCreate after a recreation
     * reads the arguments again.
     */
    private List<WifiNetwork> networks;
    private OnRefreshListener refreshListener;

    public WifiListStep() {
        super(R.string.DoorbellWizardTitle, R.string.DoorbellWizardWifiListMessage, R.string.WizardSearchAgain,
                WizardStepCodes.STEP_54);
    }

    public static WifiListStep newInstance(ArrayList<WifiNetwork> networks) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(NETWORKS_KEY, networks);
        WifiListStep step = new WifiListStep();
        step.setArguments(args);
        return step;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networks = requireArguments().getParcelableArrayList(NETWORKS_KEY);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    protected void showContent() {
        super.showContent();
        showNetworks();
    }

    @Override
    protected void onClicked(int clicked) {
        // setOnRefreshListener must be called before the first click, since the listener is not
        // checked for null.
        refreshListener.onRefresh();
    }

    /** Shows the networks that the doorbell found last; called from any thread. */
    public void updateNetworks(List<WifiNetwork> networks) {
        MainThreadRunner.run(() -> {
            // Copied, so later changes to the caller's list do not change what is shown.
            this.networks = new ArrayList<>(networks);
            // Before the views exist the list view is null; showContent then shows the new field.
            if (list != null) {
                showNetworks();
            }
        });
    }

    private void showNetworks() {
        List<String> names = new ArrayList<>();
        for (WifiNetwork network : networks) {
            names.add(network.getEssid());
        }
        showList(names, networks, resultSubject::onNext);
    }

    public Observable<WifiNetwork> getResultObservable() {
        return resultSubject;
    }
}
