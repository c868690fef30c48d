/*
 * Changes the account password with the same two-route flow as the email screen. The new password
 * from the first fragment is stored in pendingPassword and an unlock is requested. On success the
 * change is sent at once. Otherwise a current-password prompt is stacked, and a verified password
 * triggers the same change. Success navigates through the app controller. Failures that are
 * IOExceptions appear inline in the prompt, and all others appear in the shared dialog.
 */
package com.norlenex.nubo.feature.accountsettings.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import core.mobile.app.ui.account.PasswordPromptFragment;
import core.mobile.app.ui.account.password.NewPasswordFragment;
import app.navigation.ScreenNavigator;
import app.shared.core.util.Analytics;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;

public class ChangePasswordActivity extends BaseUserSettingsActivity
    implements NewPasswordFragment.Callbacks, PasswordPromptFragment.Callbacks {

  private static final String TAG = ChangePasswordActivity.class.getSimpleName();

  private String pendingPassword;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Skipped on recreation because the restored fragment manager already holds the new-password
    // fragment.
    if (savedInstanceState == null) {
      showNewPasswordFragment();
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, ChangePasswordActivity.class);
  }

  @Override
  public String getToolbarTitle() {
    return getString(R.string.Password);
  }

  @Override
  public boolean isRequiredFragmentShown() {
    final Fragment currentFragment = getContentFragment();

    // Once the prompt is stacked on top this returns false, because getContentFragment gives the
    // top fragment.
    return currentFragment instanceof NewPasswordFragment;
  }

  @Override
  public void onNewPasswordEntered(String password) {
    // Stored before the unlock request because the result can arrive later through either
    // onUnlockResult or onCurrentPasswordEntered, and both read this field.
    pendingPassword = password;
    requestUnlock();
  }

  @Override
  public void onUnlockResult(boolean result) {
    if (result) {
      disposables.add(settingsRepository
          .changePassword(pendingPassword)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              this::navigateAfterSuccess,
              this::handleUnlockError));
    } else {
      // Reached when the prompt failed, or when unlock was bypassed, unavailable or disabled.
      showCurrentPasswordFragment();
      Analytics.track(this);
    }
  }

  private void showNewPasswordFragment() {
    fragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        .add(R.id.container_fragment, NewPasswordFragment.newInstance(),
            "NewPasswordFragment").commit();
  }

  @Override
  public void onCurrentPasswordEntered(final String passphrase) {
    // Verification and change run as one chain, so the change is sent only after verifyPassword
    // emits true.
    disposables.add(settingsRepository
        .verifyPassword(passphrase)
        .flatMapCompletable(this::buildPasswordCheck)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            this::navigateAfterSuccess,
            this::handleUnlockError));
  }

  private Completable buildPasswordCheck(boolean result) {
    if (result) {
      return settingsRepository
          .changePassword(pendingPassword);
    } else {
      // A false verification becomes an IOException carrying the wrong-password text, which
      // handleUnlockError shows inside the prompt.
      return Completable.error(new IOException(getString(R.string.WrongPasswordError)));
    }
  }

  private void handleUnlockError(Throwable throwable) {
    final Fragment currentFragment = getContentFragment();

    // The inline path needs the prompt on top. An IOException from the direct change after a
    // successful unlock goes to the dialog, because the new-password fragment is on top at that
    // point.
    if (currentFragment instanceof PasswordPromptFragment
        && throwable instanceof IOException) {
      ((PasswordPromptFragment) currentFragment).showError(throwable.getMessage());
    } else {
      showErrorDialog(throwable);
    }
  }

  private void showCurrentPasswordFragment() {
    final FragmentTransaction fragmentTransaction =
        fragmentManager.beginTransaction();

    fragmentTransaction
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .add(R.id.container_fragment,
            PasswordPromptFragment
                .newInstance(getString(R.string.PleaseEnterYourPasswordForUpdatingPassword)),
            "CurrentPasswordFragment").addToBackStack(null);

    final NewPasswordFragment fragment =
        (NewPasswordFragment) fragmentManager.findFragmentByTag("NewPasswordFragment");

    if (fragment != null) {
      fragmentTransaction.hide(fragment);
    }

    fragmentTransaction.commit();
  }

  private void navigateAfterSuccess() {
    M2Application.getAppController().runAction(() -> ScreenNavigator.INSTANCE.startScreen(3));
  }
}
