package base.mobile.app.ui.setup.doorbell;

import com.norlenex.nubo.R;

import app.setup.wizard.CameraAddedFragment;

import io.reactivex.Observable;

/**
 * The doorbell is on the network and in the account: the add-camera wizard's last step, with the
 * doorbell's text. Emits when done.
 */
public class AddingCameraStep extends CameraAddedFragment {

    @Override
    protected void showContent() {
        super.showContent();
        messageText.setText(R.string.DoorbellWizardAddedMessage);
    }

    public Observable<Integer> getResultObservable() {
        return observeSelections();
    }

    @Override
    public int getTitleRes() {
        return R.string.DoorbellWizardTitle;
    }
}
