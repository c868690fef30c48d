/*
 * Lets the user grant support access until a chosen end time. A single fragment reports a duration
 * choice. onDurationSelected turns it into an end timestamp, formats it as text and sends it with
 * access enabled. The activity finishes with a slide animation when the request succeeds, and
 * stays open with an error dialog when it fails.
 */
package com.norlenex.nubo.feature.accountsettings.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import core.mobile.app.ui.account.support.AllowSupportAccessFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AllowSupportAccessWithEndTimeActivity extends BaseUserSettingsActivity implements
        AllowSupportAccessFragment.Callbacks {

  private static final String TAG = AllowSupportAccessWithEndTimeActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      showSupportAccessFragment();
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, AllowSupportAccessWithEndTimeActivity.class);
  }

  @Override
  public String getToolbarTitle() {
    return getString(R.string.Helpdesk);
  }

  @Override
  public boolean isRequiredFragmentShown() {
    // Always false, so the base class never adds the slide animation on back for this screen.
    return false;
  }

  @Override
  public void onUnlockResult(boolean result) {
    // Do nothing
  }

  private void showSupportAccessFragment() {
    fragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        .add(R.id.container_fragment, AllowSupportAccessFragment.newInstance(),
            "AllowSupportAccessFragment").commit();
  }

  @Override
  public void onDurationSelected(Integer iFixedDurations) {
    // The pattern gives local-time fields with milliseconds and an RFC 822 offset such as +0100,
    // using the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    Date dateNow = new Date();
    Date dateEndime = new Date();

    // Unboxing for the switch throws NullPointerException on a null choice. Values outside 0 to 4
    // match no case and leave the end time equal to now.
    switch (iFixedDurations) {
      case 0:
        // No fixed duration: end time far in the future
        dateEndime = new Date(dateNow.getTime() * 99);
        break;
      case 1:
        // Offsets are int milliseconds: case 1 adds 14,400,000 (4 hours) and case 4 adds
        // 172,800,000 (48 hours), both well inside int range.
        dateEndime = new Date(dateNow.getTime() + (1000 * 60 * 60 * 4));
        break;
      case 2:
        dateEndime = new Date(dateNow.getTime() + (1000 * 60 * 60 * 12));
        break;
      case 3:
        dateEndime = new Date(dateNow.getTime() + (1000 * 60 * 60 * 24));
        break;
      case 4:
        dateEndime = new Date(dateNow.getTime() + (1000 * 60 * 60 * 24 * 2));
        break;
    }

    disposables.add(
            M2Application.getApiComponent().getAuthApi().setSupportAccess(true, sdf.format(dateEndime))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onSupportAccessSaved,
                            this::onSupportAccessError));
  }

  private void onSupportAccessSaved() throws Exception {
    finish();
    // Applied right after finish so the screen closes with the same slide-out that the base class
    // uses for back navigation.
    overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
  }

  private void onSupportAccessError(Throwable throwable) throws Exception {
    // Failure shows the error and keeps the screen open.
    showErrorDialog(throwable);
  }
}
