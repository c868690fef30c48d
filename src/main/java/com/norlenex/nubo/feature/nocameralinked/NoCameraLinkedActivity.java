package com.norlenex.nubo.feature.nocameralinked;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class NoCameraLinkedActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NoCameraLinkedActivity.class);
    }
}
