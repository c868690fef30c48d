/*
 * Builds the settings page. The account rows start their screens on tap, and while the page is
 * resumed, a combined stream of the zone's cameras and its upgradable camera ids rebuilds the
 * camera rows. The zone id is read from the arguments under ZONE_ID, and both subscriptions end in
 * onPause. Tapping a camera row asks the host activity, as a HomeView, to open that camera's
 * settings.
 */
package app.shared.core.ui.home.settings;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.details.UserDetailsActivity;
import com.norlenex.nubo.feature.accountsettings.email.ChangeEmailActivity;
import com.norlenex.nubo.feature.accountsettings.password.ChangePasswordActivity;
import com.norlenex.nubo.feature.accountsettings.support.AllowSupportAccessWithEndTimeActivity;

import app.data.model.AddedCamera;
import app.shared.core.common.logging.Logger2;
import app.shared.core.ui.home.contract.HomeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The home screen's settings page: the account's settings, and the zone's cameras, each opening
 * its settings (those with a firmware upgrade waiting are marked).
 */
public class SettingsFragment extends Fragment {

    private static final String TAG = "SettingsFragment";

    /**
     * Filled by showCameras; it is set in onCreateView, which runs before onResume subscribes.
     */
    private LinearLayout cameraList;
    /**
     * Created in onResume and disposed in onPause, so the camera list is watched only while the
     * page is in front.
     */
    private Disposable cameras;
    /**
     * Holds the pending profile request. It is cleared in onPause, so a reply that arrives after
     * that opens no screen.
     */
    private final CompositeDisposable profile = new CompositeDisposable();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        root.findViewById(R.id.settings_personal_details).setOnClickListener(view ->
                startActivity(UserDetailsActivity.createIntent(getActivity())));
        root.findViewById(R.id.settings_change_email).setOnClickListener(view -> openChangeEmail());
        root.findViewById(R.id.settings_change_password).setOnClickListener(view ->
                startActivity(ChangePasswordActivity.createIntent(getActivity())));
        root.findViewById(R.id.settings_support_access).setOnClickListener(view ->
                startActivity(AllowSupportAccessWithEndTimeActivity.createIntent(getActivity())));
        cameraList = root.findViewById(R.id.settings_cameras_container);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments must hold the zone id as a long under ZONE_ID; without that key getLong
        // gives 0.
        long zoneId = getArguments().getLong("ZONE_ID");
        // combineLatest emits only after both streams have given a value, then again on each new
        // value from either, pairing the latest camera list with the latest upgradable ids.
        cameras = Observable.combineLatest(M2Application.getCameraRepository().observeCameras(zoneId),
                M2Application.getDataComponent().getCameraUpdateManager().getUpgradableCameras(true, zoneId),
                Pair::create)
                .subscribe(shown -> showCameras(shown.first, shown.second),
                        error -> Logger2.error(TAG, "observeCameras()::Failed", error));
    }

    @Override
    public void onPause() {
        super.onPause();
        cameras.dispose();
        profile.clear();
    }

    /** The e-mail screen starts from the account's current address, as the cloud has it. */
    private void openChangeEmail() {
        // The reply is moved to the main thread, since startActivity is called from it.
        profile.add(M2Application.getApiComponent().getProfileApi().getProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> startActivity(ChangeEmailActivity.createIntent(getActivity(), account.getEmail())),
                        error -> Logger2.error(TAG, "getProfile()::Failed", error)));
    }

    private void showCameras(List<AddedCamera> zoneCameras, List<Long> upgradable) {
        // Rows are rebuilt from scratch on every emission, so removed cameras disappear and no row
        // is added twice.
        cameraList.removeAllViews();
        for (AddedCamera camera : zoneCameras) {
            TextView row = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_settings_camera, cameraList, false);
            // Example: a camera named Garage whose id is in the upgradable list shows the
            // SettingsCameraUpgradable text with Garage put in; other cameras show the name alone.
            row.setText(upgradable.contains(camera.getId())
                    ? getString(R.string.SettingsCameraUpgradable, camera.getDisplayName())
                    : camera.getDisplayName());
            // The host activity must implement HomeView, or the cast throws on tap.
            row.setOnClickListener(view -> ((HomeView) getActivity()).onCameraSettingsRequested(camera.getId()));
            cameraList.addView(row);
        }
    }
}
