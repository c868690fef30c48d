package app.setup.wizard;

import com.norlenex.nubo.R;

import io.reactivex.Observable;

/**
 * The last step of the add-camera wizard: the camera is added. Emits when done.
 */
public class CameraAddedFragment extends MessageStep {

    public CameraAddedFragment() {
        super(R.string.WizardCameraAdded, R.string.WizardCameraAddedMessage, R.string.WizardDone, WizardStepCodes.STEP_7);
    }

    public static CameraAddedFragment newInstance() {
        return new CameraAddedFragment();
    }

    public Observable<Integer> observeSelections() {
        return clicks();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isCancelEnabled() {
        return false;
    }
}
