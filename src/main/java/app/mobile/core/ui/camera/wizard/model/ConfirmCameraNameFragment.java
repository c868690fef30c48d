package app.mobile.core.ui.camera.wizard.model;

import android.text.InputType;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Confirms the named camera by the serial number on its label; the camera is then added by it.
 */
public class ConfirmCameraNameFragment extends WizardFragment {

    private OnResultListener<String> onConfirmListener;

    public static ConfirmCameraNameFragment newInstance() {
        return new ConfirmCameraNameFragment();
    }

    public ConfirmCameraNameFragment setOnConfirmListener(OnResultListener<String> listener) {
        onConfirmListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardSerialTitle, R.string.NuboWizardSerialMessage);
        askFor(R.string.NuboWizardSerialHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, R.string.NuboWizardAddCamera, onConfirmListener);
    }
}
