/*
 * Checks what each entry on the home screen's settings page opens. The test reaches the Home
 * zone's screen through WithHomeScreen and moves the pager to the settings tab. It then taps each
 * account entry and reads the intent that Ui reports as started next. The camera rows fill in
 * later than the rest of the page, so the test waits for them before it taps the second camera.
 * That tap must open SetupActivity, carrying that camera's id among its extras.
 */
package com.norlenex.nubo.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.accountsettings.details.UserDetailsActivity;
import com.norlenex.nubo.feature.accountsettings.email.ChangeEmailActivity;
import com.norlenex.nubo.feature.accountsettings.password.ChangePasswordActivity;
import com.norlenex.nubo.feature.accountsettings.support.AllowSupportAccessWithEndTimeActivity;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.setup.SetupActivity;
import com.norlenex.nubo.start.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.cloud.CloudState;

/** The home screen's settings page (tab 2): the account's screens and the zone's cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SettingsTabTest extends WithHomeScreen {

    @Test
    public void entriesOpenAccountScreensAndCameraSettings() throws Exception {
        HomeActivity home = openHome();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(HomeActivity.TAB_SETTINGS);

        assertEquals(UserDetailsActivity.class.getName(), open(home, R.id.settings_personal_details).getComponent().getClassName());
        Intent email = open(home, R.id.settings_change_email);
        assertEquals(ChangeEmailActivity.class.getName(), email.getComponent().getClassName());
        // extras() collects values whatever their keys, so this holds under any key name the
        // e-mail is stored with.
        assertTrue(extras(email).contains(CloudState.DEMO_EMAIL));
        assertEquals(ChangePasswordActivity.class.getName(), open(home, R.id.settings_change_password).getComponent().getClassName());
        assertEquals(AllowSupportAccessWithEndTimeActivity.class.getName(),
                open(home, R.id.settings_support_access).getComponent().getClassName());

        ViewGroup cameras = home.findViewById(R.id.settings_cameras_container);
        // The wait expects two camera rows, and row 1 is then checked against demo.cameras.get(1),
        // so the rows follow the demo account's camera order.
        Ui.waitUntil(() -> cameras.getChildCount() == 2);
        cameras.getChildAt(1).performClick();
        Intent settings = Ui.waitForStartedActivity();
        assertEquals(SetupActivity.class.getName(), settings.getComponent().getClassName());
        // containsAll compares with equals, so the literal 8 matches only an Integer extra and the
        // id only a Long extra.
        assertTrue(extras(settings).containsAll(Arrays.asList(8, demo.cameras.get(1).get("id").getAsLong())));
    }

    /**
     * Taps the entry and blocks until the next started activity is reported, returning its intent;
     * each call takes one started intent, so the entries are checked one after another.
     */
    private static Intent open(HomeActivity home, int entry) throws InterruptedException {
        home.findViewById(entry).performClick();
        return Ui.waitForStartedActivity();
    }
}
