package com.norlenex.nubo.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As on a phone, a broadcast still queued for a receiver that has unregistered since is not
 * delivered to it (Robolectric would deliver it, and a receiver that unregisters itself on
 * receiving would then unregister twice).
 */
@Implements(BroadcastReceiver.class)
public class ShadowPhoneReceiver extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver realReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver() == realReceiver) {
                super.onReceive(context, intent, abort);
                return;
            }
        }
    }
}
