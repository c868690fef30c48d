package com.norlenex.nubo.feature.common.basetrackedactivites;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that show a header bar of their own.
 */
public abstract class BaseTrackedActionBarActivity extends AppCompatActivity {
}
