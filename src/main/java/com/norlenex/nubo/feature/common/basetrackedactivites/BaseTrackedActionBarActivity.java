package com.norlenex.nubo.feature.common.basetrackedactivites;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that draw their own title bar (account settings, the wizards).
 */
public abstract class BaseTrackedActionBarActivity extends AppCompatActivity {
}
