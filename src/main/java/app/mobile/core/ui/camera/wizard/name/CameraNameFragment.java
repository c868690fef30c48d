/*
 * Shows the name title and message and asks for one line of text, with the keyboard capitalising
 * each word, under a Next button. askFor receives the name listener to take the entry, and since
 * that happens when the screen is shown, the listener must be set first.
 */
package app.mobile.core.ui.camera.wizard.name;

import android.text.InputType;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * Names the camera.
 */
public class CameraNameFragment extends WizardFragment {

    private OnResultListener<String> onNameEnteredListener;

    public static CameraNameFragment newInstance() {
        return new CameraNameFragment();
    }

    public CameraNameFragment setOnNameEnteredListener(OnResultListener<String> listener) {
        onNameEnteredListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardNameTitle, R.string.NuboWizardNameMessage);
        askFor(R.string.NuboWizardNameHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, R.string.NuboWizardNext, onNameEnteredListener);
    }
}
