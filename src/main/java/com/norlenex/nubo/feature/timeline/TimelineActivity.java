// PLACEHOLDER for issue 8: replaced at merge
package com.norlenex.nubo.feature.timeline;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class TimelineActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, long cameraId) {
        return new Intent(context, TimelineActivity.class).putExtra("CAMERA_ID", cameraId);
    }

    public static Intent createIntent(Context context, long cameraId, long timestamp) {
        return createIntent(context, cameraId).putExtra("TIMESTAMP", timestamp);
    }
}
