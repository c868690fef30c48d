package com.norlenex.nubo.feature.zones.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class ZonesDashboardActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ZonesDashboardActivity.class);
    }
}
