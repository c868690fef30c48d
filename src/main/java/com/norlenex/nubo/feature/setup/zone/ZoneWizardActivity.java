package com.norlenex.nubo.feature.setup.zone;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The wizard that creates a zone.
 */
public class ZoneWizardActivity extends AppCompatActivity {

    public static final String EXTRA_MODE = "MODE";
    /** The mode for an account that has no zone yet. */
    public static final int MODE_FIRST_ZONE = 4;

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, ZoneWizardActivity.class).putExtra(EXTRA_MODE, mode);
    }
}
