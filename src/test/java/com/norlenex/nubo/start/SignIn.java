package com.norlenex.nubo.start;

import android.app.Activity;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A real sign-in into the demo account, from the welcome screen, for the screens reached after it. */
public final class SignIn {

    private SignIn() {
    }

    /** Signs in with the welcome screen's demo tap; returns the screen it opens. */
    public static Activity demo() throws Exception {
        StartProgram.launch().findViewById(R.id.shake_to_demo_view).performClick();
        return Ui.open(Ui.waitForStartedActivity());
    }

    /** The signed-in account's camera with the id, as the app holds it. */
    public static AddedCamera camera(long cameraId) throws InterruptedException {
        AtomicReference<List<AddedCamera>> cameras = new AtomicReference<>();
        M2Application.getDeviceRepository().getCameras().firstElement().subscribe(cameras::set);
        Ui.waitUntil(() -> cameras.get() != null);
        return cameras.get().stream().filter(camera -> camera.getId() == cameraId).findFirst().orElseThrow();
    }
}
