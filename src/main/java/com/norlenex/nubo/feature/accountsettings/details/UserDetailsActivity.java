/*
 * Hosts the personal details screen and a country picker layered over it in one container. The
 * details fragment is added once, on first creation. Choosing a country adds the picker on top
 * with a back-stack entry and hides the details fragment. Selecting a country writes the code into
 * the details fragment and pops back to it. Both fragments are found by string tag, so the tags
 * used when adding and when looking up must match.
 */
package com.norlenex.nubo.feature.accountsettings.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import core.mobile.app.ui.account.details.ChooseCountryFragment;
import core.mobile.app.ui.account.details.UserDetailsFragment;
import app.shared.core.util.Analytics;

public class UserDetailsActivity extends BaseUserSettingsActivity
    implements UserDetailsFragment.Callbacks, ChooseCountryFragment.Callbacks {

  private static final String TAG = UserDetailsActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On recreation the fragment manager restores the existing fragments, so adding here again
    // would stack a second details fragment.
    if (savedInstanceState == null) {
      showUserDetailsFragment();
    }
  }

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, UserDetailsActivity.class);

    return intent;
  }

  @Override
  public String getToolbarTitle() {
    return getString(R.string.PersonalDetails);
  }

  @Override
  public boolean isRequiredFragmentShown() {
    final Fragment currentFragment = getContentFragment();

    return currentFragment instanceof UserDetailsFragment;
  }

  /**
   * This class never calls requestUnlock, so nothing in it leads here.
   */
  @Override
  public void onUnlockResult(boolean result) {
    // Do nothing
  }

  private void showChooseCountryFragment(String selectedCountry) {
    final FragmentTransaction fragmentTransaction =
        fragmentManager.beginTransaction();

    // addToBackStack(null) lets back navigation undo the add and the hide together, which brings
    // the details screen back.
    fragmentTransaction
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .add(R.id.container_fragment,
            ChooseCountryFragment.newInstance(selectedCountry),
            "ChooseCountryFragment").addToBackStack(null);

    final UserDetailsFragment fragment =
        (UserDetailsFragment) fragmentManager.findFragmentByTag("UserDetailsFragment");

    if (fragment != null) {
      fragmentTransaction.hide(fragment);
    }

    fragmentTransaction.commit();
  }

  @Override
  public void onCountrySelected(String countryCode) {
    // The country is written before popping, so the details fragment already holds it when it
    // becomes visible again.
    updateCountry(countryCode);
    onBackPressed();
  }

  @Override
  public void onChooseCountryClicked(String country) {
    showChooseCountryFragment(country);
    Analytics.track(this);
  }

  private void updateCountry(String country) {
    final UserDetailsFragment userDetailsFragment =
        (UserDetailsFragment) fragmentManager.findFragmentByTag("UserDetailsFragment");

    // If no fragment carries the tag, the selection is dropped without notice.
    if (userDetailsFragment != null) {
      userDetailsFragment.setCountryCode(country);
    }
  }

  private void showUserDetailsFragment() {
    fragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        .add(R.id.container_fragment, UserDetailsFragment.newInstance(null),
            "UserDetailsFragment").commit();
  }
}
