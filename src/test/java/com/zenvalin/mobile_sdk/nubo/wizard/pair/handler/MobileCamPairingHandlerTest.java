package com.zenvalin.mobile_sdk.nubo.wizard.pair.handler;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.norlenex.nubo.start.WithStandIns;
import com.zenvalin.mobile_sdk.nubo.network.api.NuboConnectionConfiguration;
import com.zenvalin.mobile_sdk.nubo.network.api.ServiceClientImpl;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.wizard.listener.BrabeVoWizardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import stubs.cloud.SdkRoutes;

/** Pairing with a Nubo camera (the stand-in, over the SDK's HTTPS client) and what it reads from the camera's SIM card. */
@RunWith(RobolectricTestRunner.class)
public class MobileCamPairingHandlerTest extends WithStandIns {

    @Test
    public void setupOptionFollowsTheSimCard() {
        assertEquals(0, pairedOption());
        // A SIM card whose IMSI is in a Nubo range, another one, one that needs its PIN.
        standIns.nubo.sim = SdkRoutes.json("imsi", "240075800000123", "status", "Unconfirmed");
        assertEquals(3, pairedOption());
        standIns.nubo.sim = SdkRoutes.json("imsi", "310260000000001", "status", "Unconfirmed");
        assertEquals(1, pairedOption());
        standIns.nubo.sim = SdkRoutes.json("imsi", "310260000000001", "status", "PinRequired");
        assertEquals(2, pairedOption());
        assertEquals(demo.clientSecret, standIns.nubo.clientSecret);
    }

    private int pairedOption() {
        // Only the carriers and the two secrets are set; the first three arguments are null.
        NuboConnectionConfiguration configuration = new NuboConnectionConfiguration(null, null, null,
                new Gson().fromJson(standIns.cloud.state.carriers, Carrier[].class), "camera secret", demo.clientSecret);
        // A dynamic proxy serves as the wizard listener: every call on it does nothing and returns
        // null.
        BrabeVoWizardListener listener = (BrabeVoWizardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BrabeVoWizardListener.class}, (proxy, method, arguments) -> null);
        // blockingGet holds the test thread until pairing finishes.
        return new MobileCamPairingHandler(configuration)
                .pair(new ServiceClientImpl().getCameraService(RuntimeEnvironment.getApplication(), null, demo.clientSecret), listener)
                .blockingGet().getMobileSetupOption();
    }
}
