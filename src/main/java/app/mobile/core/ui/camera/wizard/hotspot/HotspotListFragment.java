/*
 * Lists the hotspots passed in as arguments and, later, the lists handed to updateHotspots, which
 * are posted through onMainThread. Each list replaces the choices shown before, and tapping one
 * hands that hotspot to the selection listener.
 */
package app.mobile.core.ui.camera.wizard.hotspot;

import android.os.Bundle;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import app.mobile.core.ui.camera.wizard.WizardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras' Wi-Fi networks (hotspots) that the phone found; the one chosen is joined. A camera
 * not listed leads to troubleshooting (screen 19, ReconnectFragment).
 */
public class HotspotListFragment extends WizardFragment {

    private static final String ARG_HOTSPOTS = "hotspots";

    private OnResultListener<CameraHotspot> onHotspotSelectedListener;

    public static HotspotListFragment newInstance(ArrayList<CameraHotspot> hotspots) {
        Bundle args = new Bundle();
        // A copy is stored with putSerializable, since ArrayList is Serializable. onShow casts it
        // back without a check, hence the warning suppression there.
        args.putSerializable(ARG_HOTSPOTS, new ArrayList<>(hotspots));
        return withArguments(new HotspotListFragment(), args);
    }

    public HotspotListFragment setOnHotspotSelectedListener(OnResultListener<CameraHotspot> listener) {
        onHotspotSelectedListener = listener;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onShow() {
        show(R.string.NuboWizardHotspotsTitle, R.string.NuboWizardHotspotsMessage);
        buttonTo(R.id.wizard_other_button, R.string.NuboWizardCameraNotListed, 19);
        showHotspots((List<CameraHotspot>) requireArguments().getSerializable(ARG_HOTSPOTS));
    }

    public void updateHotspots(List<CameraHotspot> hotspots) {
        // The list is copied on the caller's thread before posting, so later changes to the
        // caller's list do not reach the posted redraw.
        List<CameraHotspot> found = new ArrayList<>(hotspots);
        onMainThread(() -> showHotspots(found));
    }

    private void showHotspots(List<CameraHotspot> hotspots) {
        // Clearing first makes each update replace the old entries instead of adding to them.
        clearChoices();
        for (CameraHotspot hotspot : hotspots) {
            addChoice(hotspot.getEssid(), () -> onHotspotSelectedListener.onResult(hotspot));
        }
    }
}
