/*
 * Shows the chosen network's ESSID in the message and asks for a password. The Connect button is
 * disabled as the password goes to the listener, and showError posts the error text through
 * onMainThread and enables the button again. The screen thus stays up through one attempt after
 * another, each started by a fresh tap.
 */
package app.mobile.core.ui.camera.wizard.wifi.password;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * The password of the Wi-Fi network chosen for the camera. The screen stays while the camera
 * connects; a wrong password is shown here.
 */
public class PasswordFragment extends WizardFragment {

    private static final String ARG_NETWORK = "network";

    private OnResultListener<String> onPasswordEnteredListener;
    /**
     * Kept so that the entry callback and showError can disable and re-enable the button that
     * askFor returned.
     */
    private Button connectButton;

    public static PasswordFragment newInstance(WifiNetwork network) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_NETWORK, network);
        return withArguments(new PasswordFragment(), args);
    }

    public PasswordFragment setOnPasswordEnteredListener(OnResultListener<String> listener) {
        onPasswordEnteredListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        WifiNetwork network = requireArguments().getParcelable(ARG_NETWORK);
        show(R.string.NuboWizardPasswordTitle, getString(R.string.NuboWizardPasswordMessage, network.getEssid()));
        connectButton = askFor(R.string.NuboWizardPasswordHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                R.string.NuboWizardConnect, password -> {
                    // Disabled before the listener runs, so a second tap cannot send the password
                    // again while the camera connects.
                    connectButton.setEnabled(false);
                    onPasswordEnteredListener.onResult(password);
                });
    }

    public void showError(MobileSdkError error) {
        onMainThread(() -> {
            // getDetailMessage gives a String, so this calls the inherited showError(String), not
            // this method again.
            showError(error.getDetailMessage());
            connectButton.setEnabled(true);
        });
    }
}
