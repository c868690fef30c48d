package com.norlenex.nubo.feature.nocameralinked;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.setup.wizard.NoCamerasRouter;

/**
 * Says that no camera is linked to the account. Going on without one opens the zones, or the zone
 * wizard when the account has no zone yet.
 */
public class NoCameraLinkedActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NoCameraLinkedActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_camera_linked);
        findViewById(R.id.no_camera_continue_button).setOnClickListener(view ->
                NoCamerasRouter.INSTANCE.noCamerasInAccount(this, M2Application.getAppSession()));
    }
}
