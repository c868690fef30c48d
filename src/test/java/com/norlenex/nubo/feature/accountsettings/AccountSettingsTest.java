/*
 * Opens each account screen through its createIntent with the demo session signed in. It types
 * into the text prompts and picks list items as a user would, then checks both the screen and the
 * cloud's copy of the demo account. The helpers at the end wait for the activity's content
 * fragment to become the expected prompt or list before they touch its views.
 */
package com.norlenex.nubo.feature.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;
import com.norlenex.nubo.feature.accountsettings.details.UserDetailsActivity;
import com.norlenex.nubo.feature.accountsettings.email.ChangeEmailActivity;
import com.norlenex.nubo.feature.accountsettings.password.ChangePasswordActivity;
import com.norlenex.nubo.feature.accountsettings.support.AllowSupportAccessWithEndTimeActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.mobile.sdk.core.remote.api.auth.AuthApi;
import app.shared.core.data.local.prefs.SecurityStateManager;
import core.mobile.app.ui.account.PasswordPromptFragment;
import core.mobile.app.ui.account.details.UserDetailsFragment;
import retrofit2.HttpException;
import stubs.cloud.CloudState;

/**
 * The account screens, each opened as the settings tab opens it, after the demo sign-in: the
 * country, the e-mail address, the password and the helpdesk's access, kept on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends WithStandIns {

    private static final String NEW_EMAIL = "new@nubo.example";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts signed in to the demo session, so the screens can reach the account on the
     * cloud.
     */
    @Before
    public void signIn() throws Exception {
        SignIn.demoSession();
    }

    @Test
    public void chosenCountryIsShownAndKept() throws Exception {
        UserDetailsActivity activity = Ui.open(UserDetailsActivity.createIntent(app));
        TextView email = activity.findViewById(R.id.user_details_email);
        // The screen is ready once the demo address is shown, which means the details have been
        // loaded.
        Ui.waitUntil(() -> CloudState.DEMO_EMAIL.equals(email.getText().toString()));

        activity.findViewById(R.id.user_details_country).performClick();
        ListView countries = list(activity);
        String germany = new Locale("", "DE").getDisplayCountry();
        // A linear search for Germany's display name in the current locale, which requires that
        // name to be in the list.
        int position = 0;
        while (!germany.equals(countries.getItemAtPosition(position))) {
            position++;
        }
        countries.performItemClick(null, position, position);

        // The cloud stores the country as its two-letter code, and the screen then returns to the
        // details fragment, which shows the name.
        Ui.waitUntil(() -> demo.details.has("country"));
        assertEquals("DE", demo.details.get("country").getAsString());
        Ui.waitUntil(() -> activity.getContentFragment() instanceof UserDetailsFragment);
        assertEquals(germany, ((TextView) activity.findViewById(R.id.user_details_country)).getText().toString());
    }

    @Test
    public void emailChangeRefusesWrongPasswordThenTakesRightOne() throws Exception {
        ChangeEmailActivity activity = Ui.open(ChangeEmailActivity.createIntent(app, CloudState.DEMO_EMAIL));
        enter(activity, NEW_EMAIL);
        // The wrong password comes first: the prompt's error view shows WrongPasswordError and the
        // cloud keeps the old address.
        enter(passwordPrompt(activity), "not the password");
        TextView error = activity.getContentFragment().requireView().findViewById(R.id.text_prompt_error);
        Ui.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.WrongPasswordError), error.getText().toString());
        assertEquals(CloudState.DEMO_EMAIL, demo.email);

        // The same password prompt stays up after the error, so the right password is typed into
        // it; success starts WelcomeActivity and changes the address.
        enter(activity, CloudState.DEMO_PASSWORD);
        assertEquals(WelcomeActivity.class.getName(), Ui.waitForStartedActivity().getComponent().getClassName());
        assertEquals(NEW_EMAIL, demo.email);
    }

    @Test
    public void nextSignInTakesNewPasswordNotOldOne() throws Exception {
        ChangePasswordActivity activity = Ui.open(ChangePasswordActivity.createIntent(app));
        enter(activity, "new secret");
        enter(passwordPrompt(activity), CloudState.DEMO_PASSWORD);
        assertEquals(WelcomeActivity.class.getName(), Ui.waitForStartedActivity().getComponent().getClassName());

        // The password change is checked with direct login calls: the new password returns an
        // access token, while the old one fails with an HTTP error.
        AuthApi auth = M2Application.getApiClient().getAuthApi();
        assertNotNull(auth.login(CloudState.DEMO_EMAIL, "new secret").blockingGet().getAccessToken());
        assertThrows(HttpException.class, () -> auth.login(CloudState.DEMO_EMAIL, CloudState.DEMO_PASSWORD).blockingGet());
    }

    @Test
    public void helpdeskDurationSetsAccessUntilItsEnd() throws Exception {
        AllowSupportAccessWithEndTimeActivity activity = Ui.open(AllowSupportAccessWithEndTimeActivity.createIntent(app));
        long before = System.currentTimeMillis();
        // Position 1 of the duration list must grant access for four hours from the tap.
        list(activity).performItemClick(null, 1, 1);
        Ui.waitUntil(activity::isFinishing);
        long after = System.currentTimeMillis();

        JsonObject access = demo.details.getAsJsonObject("helpdesk");
        assertTrue(access.get("allowsHelpdesk").getAsBoolean());
        // The end is parsed from the cloud's date string, which has milliseconds and a numeric
        // zone offset.
        long end = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .parse(access.get("allowsHelpdeskExpirationDate").getAsString()).getTime();
        long fourHours = 4 * 60 * 60 * 1000;
        // before and after bracket the tap, so the end must fall in that same window moved four
        // hours, 14,400,000 ms, later.
        assertTrue(end >= before + fourHours && end <= after + fourHours);
    }

    /** With the app lock on, the device credential is confirmed instead of the password. */
    @Test
    public void confirmedUnlockChangesEmailWithoutPassword() throws Exception {
        // With the lock preference on and a secure device, entering the new address starts an
        // unlock request with REQUEST_UNLOCK instead of showing the password prompt, and an OK
        // result is enough to change the address.
        app.getSharedPreferences(SecurityStateManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(SecurityStateManager.LOCK_ENABLED, true).commit();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ChangeEmailActivity activity = Ui.open(ChangeEmailActivity.createIntent(app, CloudState.DEMO_EMAIL));
        enter(activity, NEW_EMAIL);

        ShadowActivity.IntentForResult unlock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SecurityStateManager.REQUEST_UNLOCK, unlock.requestCode);
        shadowOf(activity).receiveResult(unlock.intent, Activity.RESULT_OK, null);
        Ui.waitUntil(() -> NEW_EMAIL.equals(demo.email));
        // The password verify endpoint was never called, so the unlock alone authorised the
        // change.
        assertFalse(standIns.cloud.requests.contains("POST /rest/v2.2/account/password/verify"));
    }

    /** An error other than a wrong password (here: the address is another account's) opens the error dialog. */
    @Test
    public void emailOfAnotherAccountShowsErrorDialog() throws Exception {
        // The target address belongs to another account and the right password is given, so the
        // error has nothing to do with the password; a dialog is shown and the address stays
        // unchanged.
        standIns.cloud.state.addAccount("other@nubo.example", "other");
        ChangeEmailActivity activity = Ui.open(ChangeEmailActivity.createIntent(app, CloudState.DEMO_EMAIL));
        enter(activity, "other@nubo.example");
        enter(passwordPrompt(activity), CloudState.DEMO_PASSWORD);

        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(CloudState.DEMO_EMAIL, demo.email);
    }

    /** Types the text into the shown step's field and hands it on. */
    private static void enter(BaseUserSettingsActivity activity, String text) {
        // The current content fragment must already have a view, or requireView throws.
        View step = activity.getContentFragment().requireView();
        ((EditText) step.findViewById(R.id.text_prompt_input)).setText(text);
        step.findViewById(R.id.text_prompt_submit).performClick();
    }

    /** Waits for the password prompt that follows the new e-mail address or password. */
    private static BaseUserSettingsActivity passwordPrompt(BaseUserSettingsActivity activity) throws Exception {
        // Returning the same activity lets a call read as enter(passwordPrompt(activity), ...).
        Ui.waitUntil(() -> activity.getContentFragment() instanceof PasswordPromptFragment);
        return activity;
    }

    private static ListView list(BaseUserSettingsActivity activity) throws Exception {
        // Both conditions are needed because getListView throws until the list fragment's view
        // exists.
        Ui.waitUntil(() -> activity.getContentFragment() instanceof ListFragment
                && activity.getContentFragment().getView() != null);
        return ((ListFragment) activity.getContentFragment()).getListView();
    }
}
