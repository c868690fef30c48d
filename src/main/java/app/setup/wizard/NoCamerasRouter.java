/*
 * A single enum instance routes a user whose account has no cameras to the next screen. It reads
 * the zones from the given session once and opens the zone wizard if the list is empty, or the
 * zones dashboard otherwise.
 */
package app.setup.wizard;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.session.AppSession;

import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import io.reactivex.disposables.CompositeDisposable;

public enum NoCamerasRouter {INSTANCE;

    /**
     * Opens the zone wizard when the account has no zones yet, otherwise the zones dashboard.
     */
    public void noCamerasInAccount(@NonNull final Context context, @NonNull final AppSession zoneManager) {
        // The composite is local and captured by the lambda, so the subscription can dispose
        // itself after handling the first emission. Later zone emissions start no further
        // activities.
        final CompositeDisposable disposable = new CompositeDisposable();

        disposable.add(zoneManager.getZones()
                .subscribe(zones -> {
                    Intent intent;
                    if (zones.isEmpty()) {
                        intent = ZoneWizardActivity.createIntent(context, 4);
                    } else {
                        intent = ZonesDashboardActivity.createIntent(context);
                    }
                    // The flag lets startActivity succeed when the given context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    disposable.dispose();
                }));
    }
}
