/*
 * Takes the carriers through its arguments; on showing, it puts up the title and message, then
 * each carrier's access points in list order, all offered with the same selection listener. That
 * listener is handed over when the screen is shown, so it must be set with the chained setter
 * before then.
 */
package app.mobile.core.ui.camera.wizard.cellular.apn;

import android.os.Bundle;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;

import app.mobile.core.ui.camera.wizard.WizardFragment;

import java.util.ArrayList;

/**
 * The access points of the SIM card's carrier; the one chosen is set on the camera's SIM card.
 */
public class CarrierAccessPointFragment extends WizardFragment {

    private static final String ARG_CARRIERS = "carriers";

    private OnResultListener<AccessPointName> onAccessPointSelectedListener;

    /**
     * The list goes into the arguments Bundle as parcelables, and onShow reads it back from there
     * each time rather than from a field.
     */
    public static CarrierAccessPointFragment newInstance(ArrayList<Carrier> carriers) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_CARRIERS, carriers);
        return withArguments(new CarrierAccessPointFragment(), args);
    }

    public CarrierAccessPointFragment setOnAccessPointSelectedListener(OnResultListener<AccessPointName> listener) {
        onAccessPointSelectedListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardAccessPointsTitle, R.string.NuboWizardAccessPointsMessage);
        for (Carrier carrier : requireArguments().<Carrier>getParcelableArrayList(ARG_CARRIERS)) {
            addAccessPoints(carrier, onAccessPointSelectedListener);
        }
    }
}
