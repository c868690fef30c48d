package com.norlenex.nubo.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.camera.CameraStandIn;
import stubs.nubo.NuboCameraStandIn;
import stubs.doorbell.DoorbellStandIn;

/**
 * The program's start (README): the stand-ins, then the app under Robolectric from its manifest
 * (the Application, then the launcher activity); prints each visible view's id and text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start();
        System.out.println("== cloud stand-in at " + standIns.cloud.baseUrl());
        System.out.println("== camera stand-in at http://127.0.0.1:" + CameraStandIn.PORT + " (MAC " + CameraStandIn.MAC + ")");
        System.out.println("== Nubo camera stand-in at https://127.0.0.1:" + NuboCameraStandIn.PORT + " (hotspot " + standIns.nubo.hotspotSsid + ")");
        System.out.println("== doorbell stand-in at " + standIns.doorbell.baseUrl() + " (hotspot " + DoorbellStandIn.SSID + ")");
        Activity activity = launch();
        // Runs the work already posted to the main looper, so views filled in by posted work show
        // before printing.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    /** Opens the activity that the manifest names for the launcher intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the activity is the one the
        // manifest marks for the launcher; setup() takes it through create, start and resume
        // before get() returns it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints each shown view that has an id or a text. */
    private static void print(View view, String indent) {
        // A hidden view's whole subtree is skipped, since isShown is also false for every
        // descendant.
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither an id nor text print nothing, but their children are still visited.
        // For example, a TextView with an id two levels below the decor view prints four spaces,
        // then "TextView", the id and its text in quotes.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
