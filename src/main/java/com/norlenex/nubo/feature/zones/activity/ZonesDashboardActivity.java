/*
 * Hosts the zones fragment, sends each zone from its click and add streams to that zone's home
 * screen, and passes every edit of the filter input to the fragment. onCreate adds the fragment
 * only on a fresh start, then subscribes. Both subscriptions share one CompositeDisposable, which
 * onDestroy disposes.
 */
package com.norlenex.nubo.feature.zones.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import app.zones.ui.ZonesDashboardFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The account's zones (ZonesDashboardFragment), with a text filter above them. A zone tapped, or
 * chosen by the fragment, opens its home screen.
 */
public class ZonesDashboardActivity extends PeekViewActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent createIntent(Context context) {
        return new Intent(context, ZonesDashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones_dashboard);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second one in the container.
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so getZonesFragment below finds it; a
            // plain commit could leave findFragmentById returning null there.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.zones_dashboard_container, new ZonesDashboardFragment())
                    .commitNow();
        }
        disposables.add(getZonesFragment().getZoneClickStream().subscribe(this::openZone));
        disposables.add(getZonesFragment().getZoneAddStream().subscribe(this::openZone));
        EditText filterInput = findViewById(R.id.zones_filter_input);
        filterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Runs after every edit, deletions included; for example, deleting the last
                // character calls filter with an empty string.
                filter(text.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends both subscriptions, so a zone event arriving after destruction no longer
        // opens a home screen.
        disposables.dispose();
    }

    private void openZone(Zone zone) {
        startActivity(HomeActivity.createZoneIntent(this, HomeActivity.TAB_HOME, zone.getId(), zone.getName()));
    }

    /** While a filter is typed, the shown zones are its results; an empty one shows all again. */
    private void filter(String text) {
        ZonesDashboardFragment fragment = getZonesFragment();
        // Filtering is switched before filter runs: for "ab", setFiltering(true) then
        // filter("ab"); for "", setFiltering(false) then filter("").
        fragment.setFiltering(!TextUtils.isEmpty(text));
        fragment.filter(text);
    }

    private ZonesDashboardFragment getZonesFragment() {
        return (ZonesDashboardFragment) getSupportFragmentManager().findFragmentById(R.id.zones_dashboard_container);
    }
}
