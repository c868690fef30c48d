/*
 * Builds its choices from four arguments: the Wi-Fi networks, the carriers, the camera option and
 * a single-carrier flag. showNetworks rebuilds the list on show and on each updateNetworks call,
 * posted through onMainThread, adding the mobile-network choice again at the end each time.
 * Picking that choice goes through useMobileNetwork, which either hands an access point straight
 * to its listener or opens screen 13 or 14.
 */
package app.mobile.core.ui.camera.wizard.wifi.list;

import android.os.Bundle;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import app.mobile.core.ui.camera.wizard.WizardFragment;
import app.mobile.core.ui.camera.wizard.WizardNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks the camera can join: the Wi-Fi networks it sees, and, for a camera with a usable
 * SIM card (option 1, its own SIM, or 3, a Nubo SIM), the mobile network. With a single carrier of
 * one access point that access point is taken at once; otherwise the carrier's access points
 * (screen 13, CarrierAccessPointFragment) or the carriers (screen 14, CarrierListFragment) are
 * offered.
 */
public class WifiListFragment extends WizardFragment {

    private static final String ARG_CAMERA_OPTION = "cameraOption";
    private static final String ARG_NETWORKS = "networks";
    private static final String ARG_CARRIERS = "carriers";
    private static final String ARG_SINGLE_CARRIER = "singleCarrier";

    private OnResultListener<WifiNetwork> onNetworkSelectedListener;
    private OnResultListener<AccessPointName> onAccessPointSelectedListener;
    private Runnable onRefreshListener;

    public static WifiListFragment newInstance(int cameraOption, ArrayList<WifiNetwork> networks, ArrayList<Carrier> carriers,
                                               boolean singleCarrier) {
        Bundle args = new Bundle();
        args.putInt(ARG_CAMERA_OPTION, cameraOption);
        // The networks are copied into a new ArrayList before being stored, while the carriers go
        // in as given.
        args.putParcelableArrayList(ARG_NETWORKS, new ArrayList<>(networks));
        args.putParcelableArrayList(ARG_CARRIERS, carriers);
        args.putBoolean(ARG_SINGLE_CARRIER, singleCarrier);
        return withArguments(new WifiListFragment(), args);
    }

    public WifiListFragment setOnNetworkSelectedListener(OnResultListener<WifiNetwork> listener) {
        onNetworkSelectedListener = listener;
        return this;
    }

    public WifiListFragment setOnRefreshListener(Runnable listener) {
        onRefreshListener = listener;
        return this;
    }

    public WifiListFragment setOnAccessPointSelectedListener(OnResultListener<AccessPointName> listener) {
        onAccessPointSelectedListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardNetworksTitle, R.string.NuboWizardNetworksMessage);
        button(R.id.wizard_other_button, R.string.NuboWizardRefresh, onRefreshListener);
        // The Refresh button only runs the refresh runnable; the list itself changes only when
        // updateNetworks is called.
        showNetworks(requireArguments().getParcelableArrayList(ARG_NETWORKS));
    }

    public void updateNetworks(List<WifiNetwork> networks) {
        // Copied before posting, so the redraw sees the list as it was at the time of the call.
        List<WifiNetwork> found = new ArrayList<>(networks);
        onMainThread(() -> showNetworks(found));
    }

    private void showNetworks(List<WifiNetwork> networks) {
        clearChoices();
        for (WifiNetwork network : networks) {
            addChoice(network.getEssid(), () -> onNetworkSelectedListener.onResult(network));
        }
        int cameraOption = requireArguments().getInt(ARG_CAMERA_OPTION);
        List<Carrier> carriers = requireArguments().getParcelableArrayList(ARG_CARRIERS);
        // The mobile choice needs option 1 or 3 and at least one carrier; for example, option 3
        // with an empty carrier list shows the Wi-Fi networks only. The carriers come from the
        // arguments, so a refresh never changes them.
        if ((cameraOption == 1 || cameraOption == 3) && !carriers.isEmpty()) {
            addChoice(getString(R.string.NuboWizardMobileNetwork), () -> useMobileNetwork(carriers));
        }
    }

    private void useMobileNetwork(List<Carrier> carriers) {
        // The single-carrier flag comes from the caller and is not checked against the list. With
        // it false, screen 14 lists the carriers. With it true, only the first carrier is used:
        // one with exactly one access point sends that access point straight to the listener, and
        // one with two or more opens screen 13 to list them.
        if (!requireArguments().getBoolean(ARG_SINGLE_CARRIER)) {
            ((WizardNavigator) requireActivity()).showScreen(14);
        } else if (carriers.get(0).getAccessPointNames().length == 1) {
            onAccessPointSelectedListener.onResult(carriers.get(0).getAccessPointNames()[0]);
        } else {
            ((WizardNavigator) requireActivity()).showScreen(13);
        }
    }
}
