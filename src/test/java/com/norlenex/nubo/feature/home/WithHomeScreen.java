package com.norlenex.nubo.feature.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;
import com.norlenex.nubo.start.WithStandIns;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the home screen's tests: the "Home" zone's home screen, reached from the start by the
 * demo sign-in and a tap on the zone. The screen is closed after each test, as leaving it for the
 * zones dashboard does.
 */
public abstract class WithHomeScreen extends WithStandIns {

    private ActivityController<HomeActivity> home;

    protected HomeActivity openHome() throws Exception {
        RecyclerView zones = SignIn.demo().findViewById(R.id.recycler_view_zones_home);
        Ui.waitUntil(() -> zones.getChildCount() > 0);
        zones.getChildAt(0).performClick();
        return openHome(Ui.waitForStartedActivity());
    }

    protected HomeActivity openHome(Intent intent) {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return home.get();
    }

    /** The open home screen's lifecycle, to send it to the background and back. */
    protected ActivityController<HomeActivity> homeScreen() {
        return home;
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** The text of each shown row of the list, its views' texts joined by ": ". */
    protected static List<String> rows(RecyclerView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                row.append(row.length() == 0 ? "" : ": ")
                        .append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The values an intent carries, whatever their names. */
    protected static List<Object> extras(Intent intent) {
        List<Object> values = new ArrayList<>();
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            values.add(extras.get(key));
        }
        return values;
    }
}
