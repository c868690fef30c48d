/*
 * Abstract entry point of the wizard. Both static create overloads return a BrabeVoWizardImpl, and
 * the abstract operations start steps whose outcomes arrive through the listener passed in at
 * creation.
 */
package com.zenvalin.mobile_sdk.nubo.wizard;

import android.content.Context;

import com.zenvalin.mobile_sdk.network_provider.environment.Environments;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.NetworkInterface;
import com.zenvalin.mobile_sdk.nubo.wizard.listener.BrabeVoWizardListener;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import java.util.ArrayList;
import java.util.Map;

/**
 * Methods to be implemented by an interface allowing to interact with the BrabeVo wizard.
 *
 * @see BrabeVoWizardImpl
 */
public abstract class BrabeVoWizard {
	/**
	 * Delegates to the four-argument overload, supplying the default environment's base URL as
	 * serverScheme.
	 */
	public static BrabeVoWizard create(
		Context context, BrabeVoWizardListener brabeVoWizardListener, AccessTokenProvider accessTokenProvider
	) {
		return create(
			context,
			brabeVoWizardListener,
			accessTokenProvider,
			Environments.DEFAULT_ENVIRONMENT.getBaseUrl()
		);
	}

	public static BrabeVoWizard create(
		Context context,
		BrabeVoWizardListener brabeVoWizardListener,
		AccessTokenProvider accessTokenProvider,
		String serverScheme
	) {
		// The fourth argument goes through unchanged, so whatever is passed as serverScheme
		// reaches the implementation, in the same slot where the short overload passes a base URL.
		return new BrabeVoWizardImpl(context, brabeVoWizardListener, accessTokenProvider, serverScheme);
	}

	/**
	 * The methods below are implemented by BrabeVoWizardImpl. Results reach the app through the
	 * listener, not through return values.
	 */
	public abstract void addCamera(String cameraNickname, String cameraSerialNumber);

	public abstract void cancelCurrentOperation();

	public abstract void connectCameraToNetwork(NetworkInterface network, String brabeVoWifiPw);

	public abstract void connectToCamera(CameraHotspot cameraHotspot);

	public abstract void disconnectFromBrabeVoWifi();

	/**
	 * Unlike the other operations here, this one returns its result directly as a list instead of
	 * through the listener.
	 */
	public abstract ArrayList<Carrier> getListOfAvailableCarriers(int mobileSetup);

	public abstract void prepareForConnection(Map<String, String> ncCarrierSSIDs);

	public abstract void refreshWifiList();
}
