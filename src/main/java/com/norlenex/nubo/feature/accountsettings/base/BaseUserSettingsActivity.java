/*
 * Shared base for the account settings screens. It inflates a layout with a toolbar title, a back
 * view and a fragment container, and gives subclasses the fragment manager, the auth API and a
 * shared disposable set. Subclasses supply the title and say which fragment is the root screen.
 * They receive every unlock outcome through onUnlockResult, whether it comes from the prompt in
 * requestUnlock or from the activity result for request code 2525. Errors can be shown in a dialog
 * that is dismissed on destroy.
 */
package com.norlenex.nubo.feature.accountsettings.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import app.shared.core.data.local.prefs.SecurityStateManager;
import app.mobile.sdk.core.remote.api.auth.AuthApi;
import core.mobile.app.ui.unlock.UnlockCallback;
import app.common.dialog.AlertDialogBuilder;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseUserSettingsActivity extends BaseTrackedActionBarActivity {

    public FragmentManager fragmentManager;
    public AuthApi settingsRepository;

    private SecurityStateManager securityManager;

    public final CompositeDisposable disposables = new CompositeDisposable();

    private Dialog errorDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2525 is handled here; any other code goes only to super. Any result
        // other than RESULT_OK counts as a failed unlock.
        switch (requestCode) {
            // Result of the unlock request
            case 2525:
                onUnlockResult(resultCode == RESULT_OK);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The check runs after super has handled back, so it sees the fragment state that back
        // navigation left behind. A subclass that returns false never gets this slide-out
        // animation.
        if (isRequiredFragmentShown()) {
            overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_user_settings);

        // These fields are set before subclass onCreate bodies continue, because subclasses call
        // super first and use fragmentManager right after.
        fragmentManager = getSupportFragmentManager();
        settingsRepository = M2Application.getApiComponent().getAuthApi();
        securityManager = M2Application.getManagerComponent().getSecurityStateManager();

        TextView titleTextView = findViewById(R.id.toolbar_title_view);
        // getToolbarTitle is called from inside super.onCreate, so an override must not depend on
        // fields that the subclass sets later in its own onCreate.
        titleTextView.setText(getToolbarTitle());

        findViewById(R.id.back_view).setOnClickListener(this::onBackViewClicked);
    }

    @Override
    public void onDestroy() {
        // Clearing cancels in-flight requests so their main-thread callbacks don't reach fragments
        // or dialogs of a destroyed activity. Dismissing keeps the dialog window from outliving
        // the activity.
        disposables.clear();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The prompt appears only when unlock isn't bypassed and the security manager is both
     * available and enabled. In every other case the subclass gets onUnlockResult(false) at once,
     * which the email and password screens answer by asking for the current password.
     */
    public void requestUnlock() {
        if (!M2Application.getAppController().isUnlockBypassed() && securityManager.isAvailable()
                && securityManager.isEnabled()) {
            securityManager.showUnlockPrompt(BaseUserSettingsActivity.this,
                    new UnlockCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            onUnlockResult(true);
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            onUnlockResult(false);
                        }
                    });
        } else {
            onUnlockResult(false);
        }
    }

    /**
     * The dialog is built and shown directly, so callers must be on the main thread. The
     * subclasses reach this from subscriptions observed on the main thread.
     */
    public void showErrorDialog(Throwable throwable) {
        errorDialog = new AlertDialogBuilder(this)
                .applyDefaultStyle()
                .setTitle(getString(R.string.Error))
                .setMessage(throwable.getMessage())
                .setButtonText(getString(R.string.GotIt))
                .setButtonClickListener(this::dismissErrorDialog)
                .build();

        errorDialog.show();
    }

    public abstract boolean isRequiredFragmentShown();

    public abstract String getToolbarTitle();

    public abstract void onUnlockResult(boolean result);

    /**
     * Returns the fragment most recently added to the container. While a fragment is stacked over
     * a hidden root, this is the top one, not the root.
     */
    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private void onBackViewClicked(View v) {
        onBackPressed();
    }

    private void dismissErrorDialog() {
        errorDialog.dismiss();
    }
}
