package app.mobile.core.ui.camera.wizard.setup;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;
import app.mobile.core.ui.camera.wizard.WizardNavigator;

/**
 * Puts the camera in setup mode, so that the phone finds its Wi-Fi. With the phone's Wi-Fi off, it
 * asks to turn it on first (screen 25, WifiSettingsFragment).
 */
public class CameraSetupFragment extends WizardFragment {

    private Runnable onNextListener;

    public static CameraSetupFragment newInstance() {
        return new CameraSetupFragment();
    }

    public CameraSetupFragment setOnNextListener(Runnable listener) {
        onNextListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardSetupTitle, R.string.NuboWizardSetupMessage);
        button(R.id.wizard_next_button, R.string.NuboWizardNext, () -> {
            WifiManager wifi = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                onNextListener.run();
            } else {
                ((WizardNavigator) requireActivity()).showScreen(25);
            }
        });
    }
}
