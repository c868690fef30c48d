package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import app.shared.core.common.logging.Logger2;

/**
 * Opens the app's main screens by number, from any screen or none: 1 a zone's screen (HomeActivity,
 * given ZONE_ID and ZONE_NAME), 2 the screen of an account without cameras or zones, 3 the welcome
 * screen, to sign in again after the account changed, 6 the home screen (the zones dashboard),
 * 7 the zone wizard.
 */
public enum ScreenNavigator {
    INSTANCE;

    private static final String TAG = "ScreenNavigator";
    private static final String HOME_SCREEN = "com.norlenex.nubo.feature.home.view.HomeActivity";

    public void startScreen(int screen) {
        startScreen(screen, null);
    }

    /** Opens the screen with the given extras. */
    public void startScreen(int screen, Bundle extras) {
        Context context = M2Application.getAppContext();
        Intent intent;
        switch (screen) {
            case 1:
                intent = new Intent().setClassName(context, HOME_SCREEN);
                break;
            case 2:
                intent = NoCameraLinkedActivity.createIntent(context);
                break;
            case 3:
                intent = WelcomeActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case 6:
                intent = ZonesDashboardActivity.createIntent(context);
                break;
            case 7:
                intent = ZoneWizardActivity.createIntent(context, ZoneWizardActivity.MODE_FIRST_ZONE);
                break;
            default:
                Logger2.warn(TAG, "startScreen()::Unknown screen " + screen);
                return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Started from the application context, which needs a task of its own.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
