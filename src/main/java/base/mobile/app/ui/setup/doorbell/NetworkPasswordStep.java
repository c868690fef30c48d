package base.mobile.app.ui.setup.doorbell;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;
import app.shared.core.threading.MainThreadRunner;

import io.reactivex.Observable;

/**
 * Asks the password of the chosen Wi-Fi network (empty for an open one) and emits it; shows the
 * progress while the doorbell joins the network, and an error that the password caused.
 */
public class NetworkPasswordStep extends MessageStep {
    private static final String SSID_KEY = "SSID";

    private boolean inProgress;

    public NetworkPasswordStep() {
        super(R.string.DoorbellWizardTitle, 0, R.string.DoorbellWizardConnect, WizardStepCodes.STEP_55);
    }

    public static NetworkPasswordStep newInstance(String ssid) {
        Bundle args = new Bundle();
        args.putString(SSID_KEY, ssid);
        NetworkPasswordStep step = new NetworkPasswordStep();
        step.setArguments(args);
        return step;
    }

    @Override
    protected void showContent() {
        super.showContent();
        messageText.setText(getString(R.string.DoorbellWizardNetworkPasswordMessage, requireArguments().getString(SSID_KEY)));
        showInput(R.string.DoorbellWizardPasswordHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showInProgress(inProgress);
    }

    public Observable<String> getDoneObservable() {
        return clicks().map(clicked -> input.getText().toString()).doOnNext(password -> showProgress());
    }

    /** Shows the doorbell joining the network, now or once the step's views exist. */
    public void showProgress() {
        inProgress = true;
        if (button != null) {
            showInProgress(true);
        }
    }

    /** Shows the error under the field, and takes a password again; called from any thread. */
    public void showError(MobileSdkError error) {
        MainThreadRunner.run(() -> {
            inProgress = false;
            showInProgress(false);
            show(errorText, TextUtils.isEmpty(error.getDetailMessage()) ? error.getGeneralMessage() : error.getDetailMessage());
        });
    }

    private void showInProgress(boolean inProgress) {
        button.setEnabled(!inProgress);
        progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }
}
