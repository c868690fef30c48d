/*
 * A tap on submit hides the old error, disables the button and hands the cloud's login call to the
 * session manager, and the result comes back to one of two callbacks. On success, whether a camera
 * is linked chooses the next screen and this one closes. On failure the button is restored and the
 * error text shows a message taken from the HTTP error body. signIn holds the pending call so that
 * onDestroy can drop it.
 */
package com.norlenex.nubo.feature.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import app.shared.core.common.logging.Logger2;

import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/**
 * Signs in with an e-mail address and a password, then opens the zones, or the screen of an
 * account without a camera; a refused sign-in shows the cloud's reason.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private EditText emailInput;
    private EditText passwordInput;
    private LoadingButtonView submitButton;
    private TextView errorText;
    private Disposable signIn;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailInput = findViewById(R.id.login_email_input);
        passwordInput = findViewById(R.id.login_password_input);
        errorText = findViewById(R.id.login_error_text);
        submitButton = findViewById(R.id.login_submit_button);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // signIn stays null until the first tap. Disposing it stops a pending sign-in from calling
        // back into a destroyed activity.
        if (signIn != null) {
            signIn.dispose();
        }
    }

    private void onSubmitClick(View view) {
        errorText.setVisibility(View.GONE);
        // startLoading disables the button, so a second tap cannot start a second sign-in while
        // one is pending.
        submitButton.startLoading();
        // Only the e-mail is trimmed; the password is sent exactly as typed.
        signIn = M2Application.getSessionManager()
                .signIn(M2Application.getApiClient().getAuthApi()
                        .login(emailInput.getText().toString().trim(), passwordInput.getText().toString()))
                .subscribe(this::onSignedIn, this::onSignInError);
    }

    private void onSignedIn(boolean cameraLinked) {
        submitButton.stopLoading(false);
        startActivity(cameraLinked
                ? ZonesDashboardActivity.createIntent(this)
                : NoCameraLinkedActivity.createIntent(this));
        // finish takes login off the back stack, so Back from the next screen does not return
        // here.
        finish();
    }

    /**
     * The stack trace goes only to the log; the user sees the text from getErrorMessage.
     */
    private void onSignInError(Throwable error) {
        Logger2.error(TAG, "login()::Failed", error);
        submitButton.stopLoading(true);
        errorText.setText(getErrorMessage(error));
        errorText.setVisibility(View.VISIBLE);
    }

    /** The title of the cloud's error answer, or else a general message. */
    private String getErrorMessage(Throwable error) {
        try {
            // Any failing step falls through to the general message: an error that is not an
            // HttpException, an answer without a body, a body that is not a JSON object, or a
            // missing "title" (get returns null, so getAsString throws).
            JsonObject body = JsonParser.parseString(((HttpException) error).response().errorBody().string())
                    .getAsJsonObject();
            return body.get("title").getAsString();
        } catch (Exception notAnErrorAnswer) {
            return getString(R.string.SomethingWentWrong);
        }
    }
}
