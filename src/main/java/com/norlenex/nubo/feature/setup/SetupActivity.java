// PLACEHOLDER for issue 12: replaced at merge
package com.norlenex.nubo.feature.setup;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class SetupActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, int mode, long cameraId) {
        return new Intent(context, SetupActivity.class).putExtra("MODE", mode).putExtra("CAMERA_ID", cameraId);
    }
}
