package com.norlenex.nubo.feature.common.basetrackedactivites;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's full-screen activities that hold fragments.
 */
public abstract class BaseTrackedFragmentActivity extends AppCompatActivity {
}
