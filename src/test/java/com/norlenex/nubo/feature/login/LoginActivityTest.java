/*
 * Checks e-mail sign-in started from the welcome screen's login button. A wrong password must
 * leave the login screen showing the cloud's error text. A second try on the same screen with the
 * demo password must then start the zones dashboard. signIn overwrites both fields before
 * submitting, so the second attempt does not carry over the first one's input.
 */
package com.norlenex.nubo.feature.login;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;
import com.norlenex.nubo.start.StartProgram;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudState;

/** Signing in with e-mail and password, from the welcome screen's login button. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithStandIns {

    @Test
    public void wrongPasswordShowsCloudErrorThenRightOneOpensZones() throws Exception {
        StartProgram.launch().findViewById(R.id.login_button).performClick();
        LoginActivity login = Ui.open(Ui.waitForStartedActivity());
        TextView error = login.findViewById(R.id.login_error_text);

        signIn(login, CloudState.DEMO_EMAIL, "not the password");
        // The error view turns visible only once the sign-in reply arrives, so its text is read
        // after this wait.
        Ui.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong e-mail address or password", error.getText().toString());

        signIn(login, CloudState.DEMO_EMAIL, CloudState.DEMO_PASSWORD);
        // The same LoginActivity takes the second submit, so a failed attempt must leave the
        // screen usable.
        assertEquals(ZonesDashboardActivity.class.getName(), Ui.waitForStartedActivity().getComponent().getClassName());
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_input)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_input)).setText(password);
        login.findViewById(R.id.login_submit_button).performClick();
    }
}
