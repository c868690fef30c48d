package com.norlenex.nubo.start;

import android.app.Activity;
import android.content.Intent;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A real sign-in into the demo account, from the welcome screen, for the screens reached after it. */
public final class SignIn {

    private SignIn() {
    }

    /** Signs in with the welcome screen's demo tap; returns the intent of the screen it starts. */
    public static Intent demoTap() throws Exception {
        StartProgram.launch().findViewById(R.id.shake_to_demo_view).performClick();
        return Ui.waitForStartedActivity();
    }

    /** Signs in with the welcome screen's demo tap; returns the screen it opens. */
    public static <T extends Activity> T demo() throws Exception {
        return Ui.open(demoTap());
    }

    /** Signs into the demo account through the app's session manager, as the demo tap does, without the screens. */
    public static void demoSession() throws InterruptedException {
        boolean[] signedIn = new boolean[1];
        M2Application.getSessionManager().signIn(M2Application.getApiClient().getAuthApi().demoLogin())
                .subscribe(cameraLinked -> signedIn[0] = true);
        Ui.waitUntil(() -> signedIn[0]);
    }

    /** The signed-in account's camera with the id, as the app holds it. */
    public static AddedCamera camera(long cameraId) throws InterruptedException {
        AtomicReference<List<AddedCamera>> cameras = new AtomicReference<>();
        M2Application.getDeviceRepository().getCameras().firstElement().subscribe(cameras::set);
        Ui.waitUntil(() -> cameras.get() != null);
        return cameras.get().stream().filter(camera -> camera.getId() == cameraId).findFirst().orElseThrow();
    }
}
