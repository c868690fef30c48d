package app.mobile.core.ui.camera.wizard.cellular.carrier;

import android.os.Bundle;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;

import app.mobile.core.ui.camera.wizard.WizardFragment;

import java.util.ArrayList;

/**
 * The carriers whose SIM card the camera may hold; the carrier chosen then shows its access
 * points, and the one chosen is set on the camera's SIM card.
 */
public class CarrierListFragment extends WizardFragment {

    private static final String ARG_CAMERA_OPTION = "cameraOption";
    private static final String ARG_CARRIERS = "carriers";

    private OnResultListener<AccessPointName> onAccessPointSelectedListener;

    public static CarrierListFragment newInstance(int cameraOption, ArrayList<Carrier> carriers) {
        Bundle args = new Bundle();
        args.putInt(ARG_CAMERA_OPTION, cameraOption);
        args.putParcelableArrayList(ARG_CARRIERS, carriers);
        return withArguments(new CarrierListFragment(), args);
    }

    public CarrierListFragment setOnAccessPointSelectedListener(OnResultListener<AccessPointName> listener) {
        onAccessPointSelectedListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        // Option 3 is a Nubo SIM card, any other the camera's own.
        show(R.string.NuboWizardCarriersTitle, requireArguments().getInt(ARG_CAMERA_OPTION) == 3
                ? R.string.NuboWizardCarriersNuboSimMessage : R.string.NuboWizardCarriersMessage);
        for (Carrier carrier : requireArguments().<Carrier>getParcelableArrayList(ARG_CARRIERS)) {
            addChoice(carrier.getName(), () -> {
                clearChoices();
                addAccessPoints(carrier, onAccessPointSelectedListener);
            });
        }
    }
}
