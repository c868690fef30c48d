package com.norlenex.nubo.feature.common.basetrackedactivites;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's full-screen activities.
 */
public abstract class BaseTrackedActivity extends AppCompatActivity {
}
