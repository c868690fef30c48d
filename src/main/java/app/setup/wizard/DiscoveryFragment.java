package app.setup.wizard;

import android.text.InputType;

import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.norlenex.nubo.R;

import io.reactivex.Observable;

/**
 * Looks for a camera at the IP address that the user enters. Emits the address, or that the user
 * still cannot find the camera.
 */
public class DiscoveryFragment extends MessageStep {

    public DiscoveryFragment() {
        super(R.string.WizardSearchByIpAddress, R.string.WizardDiscoveryMessage, R.string.WizardSearch, WizardStepCodes.STEP_3);
    }

    @Override
    protected void showContent() {
        super.showContent();
        showInput(R.string.WizardIpAddressHint, InputType.TYPE_CLASS_TEXT);
        show(secondButton, getString(R.string.WizardStillCantFindCamera));
    }

    public Observable<Address> observeAddressSelected() {
        return enteredTexts().map(ip -> new Address(ip, null, null));
    }

    public Observable<Boolean> observeDiscoveryDone() {
        return clicks().filter(clicked -> clicked == SECOND_BUTTON).map(clicked -> true);
    }
}
