package app.setup.wizard;

import android.text.InputType;

import com.norlenex.nubo.R;

import app.scan.ScanResultParser;

/**
 * Takes the camera's MAC address, typed or scanned from the code on the camera (the scanner's
 * result comes back through the activity: {@link #handleScanResult(String)}), and hands it to the
 * listener.
 */
public class MacInputFragment extends MessageStep {

    public interface MacListener {
        void onMacEntered(String mac);
    }

    private MacListener macListener;

    public MacInputFragment() {
        super(R.string.WizardAddByMac, R.string.WizardMacInputMessage, R.string.WizardAddCamera, WizardStepCodes.STEP_8);
    }

    public static MacInputFragment newInstance() {
        return new MacInputFragment();
    }

    public void setMacListener(MacListener macListener) {
        this.macListener = macListener;
    }

    @Override
    protected void showContent() {
        super.showContent();
        showInput(R.string.WizardMacAddressHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        show(secondButton, getString(R.string.WizardScanCode));
    }

    @Override
    protected void onClicked(int clicked) {
        String mac = input.getText().toString().trim();
        if (clicked == SECOND_BUTTON) {
            ScanResultParser.startScan(requireActivity());
        } else if (!mac.isEmpty()) {
            macListener.onMacEntered(mac);
        }
    }

    /** A scanned code: the MAC, put in the field; nothing when the scan was cancelled. */
    public void handleScanResult(String contents) {
        if (contents != null) {
            input.setText(contents);
        }
    }
}
