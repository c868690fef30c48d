package app.mobile.core.ui.camera.wizard.wifisettings;

import android.content.Intent;
import android.provider.Settings;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;
import app.mobile.core.ui.camera.wizard.WizardNavigator;

/**
 * Asks to turn the phone's Wi-Fi on in the system settings (request 144, whose result the
 * activity hands back here).
 */
public class WifiSettingsFragment extends WizardFragment {

    public static WifiSettingsFragment newInstance() {
        return new WifiSettingsFragment();
    }

    @Override
    protected void onShow() {
        show(R.string.NuboWizardWifiSettingsTitle, R.string.NuboWizardWifiSettingsMessage);
        button(R.id.wizard_next_button, R.string.NuboWizardOpenSettings,
                () -> requireActivity().startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 144));
    }

    /** Back from the settings: the camera setup goes on (screen 1, CameraSetupFragment). */
    public void onSettingsResultOk() {
        ((WizardNavigator) requireActivity()).showScreen(1);
    }

    public void onSettingsResultCanceled() {
        showError(getString(R.string.NuboWizardWifiOff));
    }
}
