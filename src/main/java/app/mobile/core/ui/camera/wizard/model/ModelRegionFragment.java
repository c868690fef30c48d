package app.mobile.core.ui.camera.wizard.model;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;

import app.mobile.core.ui.camera.wizard.WizardFragment;
import app.mobile.core.ui.camera.wizard.WizardNavigator;

/**
 * Which Nubo camera: the newer models, by region, are added by their serial number; the older
 * model is set up over its own Wi-Fi (screen 1, CameraSetupFragment).
 */
public class ModelRegionFragment extends WizardFragment {

    private OnResultListener<String> onRegionSelectedListener;

    public static ModelRegionFragment newInstance() {
        return new ModelRegionFragment();
    }

    public ModelRegionFragment setOnRegionSelectedListener(OnResultListener<String> listener) {
        onRegionSelectedListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardModelTitle, R.string.NuboWizardModelMessage);
        addChoice(getString(R.string.NuboWizardModelUs), () -> onRegionSelectedListener.onResult(DeviceType.REGION_NEW_US));
        addChoice(getString(R.string.NuboWizardModelEu), () -> onRegionSelectedListener.onResult(DeviceType.REGION_NEW_EU));
        addChoice(getString(R.string.NuboWizardModelOld), () -> ((WizardNavigator) requireActivity()).showScreen(1));
    }
}
