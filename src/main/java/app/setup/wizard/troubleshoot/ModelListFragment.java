/*
 * Shows the supported camera models in the step's list in two stages. First it shows one entry per
 * brand, taken from the parcelled list in its arguments. When a brand is tapped, that brand's
 * models replace the brands, and the brand's name becomes the message. Both lists go through
 * MessageStep.showList, which maps a tapped name back to its item.
 */
package app.setup.wizard.troubleshoot;

import android.os.Bundle;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.cloud_camera.supported_models.DisplayCameraModel;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera models that the wizard can add, by brand: the brands, and a tapped brand's models.
 */
public class ModelListFragment extends MessageStep {
    private static final String MODELS_KEY = "MODELS";

    public ModelListFragment() {
        super(R.string.WizardSupportedModels, R.string.WizardSupportedModelsMessage, 0, WizardStepCodes.STEP_4);
    }

    /**
     * The brands are kept in the arguments, which showContent reads each time the step's views are
     * built.
     */
    public static ModelListFragment newInstance(ArrayList<DisplayCameraModel> models) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(MODELS_KEY, models);
        ModelListFragment fragment = new ModelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showContent() {
        super.showContent();
        List<DisplayCameraModel> brands = requireArguments().getParcelableArrayList(MODELS_KEY);
        List<String> names = new ArrayList<>();
        for (DisplayCameraModel brand : brands) {
            names.add(brand.getName());
        }
        // showList finds a tapped brand by the index of its name in names, so names is built in
        // the same order as brands.
        showList(names, brands, this::showModels);
    }

    private void showModels(DisplayCameraModel brand) {
        messageText.setText(brand.getName());
        // Replacing the adapter drops the brand list until the views are built again; model names
        // also serve as the items, and tapping a model does nothing.
        showList(brand.getModels(), brand.getModels(), model -> { });
    }
}
