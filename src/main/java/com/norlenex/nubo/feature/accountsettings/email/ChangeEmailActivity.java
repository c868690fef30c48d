/*
 * Changes the account email along two routes. The address entered in the first fragment is kept in
 * pendingEmail and an unlock is requested. A successful unlock sends the change directly. A
 * declined or unavailable unlock stacks a password prompt instead, and a verified password then
 * sends the same change. Both routes navigate onward on success, and handleUnlockError shows each
 * error either inside the prompt or in the shared dialog. pendingEmail must be set by
 * onNewEmailEntered before either route runs.
 */
package com.norlenex.nubo.feature.accountsettings.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import core.mobile.app.ui.account.PasswordPromptFragment;
import core.mobile.app.ui.account.email.NewEmailFragment;
import app.navigation.ScreenNavigator;
import app.shared.core.util.Analytics;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;

public class ChangeEmailActivity extends BaseUserSettingsActivity
    implements NewEmailFragment.Callbacks, PasswordPromptFragment.Callbacks {

  private static final String TAG = "ChangePasswordActivity";

  private String pendingEmail;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();

    // The extra is read on every create but is only used to build the first fragment.
    final String currentEmail = intent.getStringExtra("CURRENT_EMAIL");

    if (savedInstanceState == null) {
      showNewEmailFragment(currentEmail);
    }
  }

  public static Intent createIntent(Context context, String currentEmail) {
    Intent intent = new Intent(context, ChangeEmailActivity.class);

    intent.putExtra("CURRENT_EMAIL", currentEmail);

    return intent;
  }

  @Override
  public String getToolbarTitle() {
    return getString(R.string.Email);
  }

  @Override
  public boolean isRequiredFragmentShown() {
    final Fragment currentFragment = getContentFragment();

    return currentFragment instanceof NewEmailFragment;
  }

  @Override
  public void onUnlockResult(boolean result) {
    if (result) {
      // observeOn moves the result onto the main thread because both handlers touch fragments or
      // dialogs.
      disposables.add(settingsRepository
          .changeEmail(pendingEmail)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              this::navigateAfterSuccess,
              this::handleUnlockError));
    } else {
      // A false result covers both a failed prompt and the case where no unlock is possible, so
      // the user is asked for the current password instead.
      showCurrentPasswordFragment();
      Analytics.track(this);
    }
  }

  private void showNewEmailFragment(String currentEmail) {
    fragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        .add(R.id.container_fragment, NewEmailFragment.newInstance(currentEmail),
            "NewEmailFragment").commit();
  }

  @Override
  public void onNewEmailEntered(final String email) {
    pendingEmail = email;
    requestUnlock();
  }

  @Override
  public void onCurrentPasswordEntered(final String passphrase) {
    // verifyPassword yields a boolean, and flatMapCompletable turns it into either the email
    // change or an error. One subscriber therefore handles a wrong password, a failed request and
    // success alike.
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
          .changeEmail(pendingEmail);
    } else {
      // IOException is the type handleUnlockError checks for, so this message is shown inline in
      // the prompt.
      return Completable.error(new IOException(getString(R.string.WrongPasswordError)));
    }
  }

  private void handleUnlockError(Throwable throwable) {
    final Fragment currentFragment = getContentFragment();

    // While the prompt is the top fragment, any IOException is shown inline. Other errors, and
    // errors raised before the prompt exists, go to the dialog.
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

    // The prompt is layered over the hidden email fragment with a back-stack entry, so back
    // returns to editing the address.
    fragmentTransaction
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .add(R.id.container_fragment,
            PasswordPromptFragment
                .newInstance(getString(R.string.PleaseEnterYourPasswordForEmailPassword)),
            "CurrentPasswordFragment").addToBackStack(null);

    final NewEmailFragment fragment =
        (NewEmailFragment) fragmentManager.findFragmentByTag("NewEmailFragment");

    if (fragment != null) {
      fragmentTransaction.hide(fragment);
    }

    fragmentTransaction.commit();
  }

  private void navigateAfterSuccess() {
    M2Application.getAppController().runAction(() ->
        ScreenNavigator.INSTANCE.startScreen(3));
  }
}
