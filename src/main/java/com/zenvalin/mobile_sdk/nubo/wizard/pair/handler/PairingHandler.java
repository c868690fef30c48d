package com.zenvalin.mobile_sdk.nubo.wizard.pair.handler;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;
import com.zenvalin.mobile_sdk.nubo.wizard.listener.BrabeVoWizardListener;
import com.zenvalin.mobile_sdk.nubo.wizard.pair.configuration.PairConfiguration;

import io.reactivex.Single;

/**
 * Interface implemented by the pair handlers.
 */
public interface PairingHandler {

    /**
     * Pairs the camera.
     *
     * @param cameraService
     *            The camera service previously initialized.
     * @param listener
     *            The {@link BrabeVoWizardListener}.
     *
     * @return Once the pairing is complete, returns the configurations of the pairing.
     */
    Single<PairConfiguration> pair(@NonNull CameraService cameraService, @NonNull BrabeVoWizardListener listener);

}
