package base.mobile.app.ui.setup.doorbell;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.norlenex.nubo.R;

import app.setup.wizard.MessageStep;
import app.setup.wizard.WizardStepCodes;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The phone finds and joins the doorbell's hotspot only with the location permission and with
 * location on: the step asks for both, the location through the system's settings (request
 * {@link #REQUEST_LOCATION_SETTINGS}, whose result the activity hands back). Emits when both are
 * there.
 */
public class PermissionStep extends MessageStep {
    public static final int REQUEST_LOCATION_SETTINGS = 144;
    private static final int REQUEST_LOCATION_PERMISSION = 145;

    private final PublishSubject<Integer> doneSubject = PublishSubject.create();

    public PermissionStep() {
        super(R.string.DoorbellWizardTitle, R.string.DoorbellWizardPermissionMessage, R.string.WizardContinue,
                WizardStepCodes.STEP_51);
    }

    @Override
    protected void onClicked(int clicked) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            checkLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkLocation();
        }
    }

    private void checkLocation() {
        if (isLocationEnabled()) {
            doneSubject.onNext(0);
        } else {
            requireActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    REQUEST_LOCATION_SETTINGS);
        }
    }

    private boolean isLocationEnabled() {
        return LocationManagerCompat.isLocationEnabled(
                (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE));
    }

    public Observable<Integer> getDoneObservable() {
        return doneSubject;
    }

    public void onResultOk() {
        doneSubject.onNext(0);
    }

    /** The settings closed: done if location was turned on there. */
    public void onResultCanceled() {
        if (isLocationEnabled()) {
            doneSubject.onNext(0);
        }
    }
}
