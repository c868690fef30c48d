/*
 * Retrofit interface for the camera's HTTP API. Reads of mobile, device, SIM, firmware and Wi-Fi
 * data return Single results, while writes that need no reply body return Completable. Each path
 * starts with a slash, so Retrofit resolves it from the host root of the base URL rather than
 * appending it to a base path.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.service;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Device;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Firmware;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Mobile;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.MobileStatus;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SecretConfiguration;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SimCard;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SimCardUpdate;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiValidationResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CameraService {

	@GET("/mobile")
	Single<Mobile> getMobile();

	@PUT("/mobile")
	Completable setModem(@NonNull @Body Mobile modem);

	@GET("/device")
	Single<Device> getDevice();

	@GET("/sims/current")
	Single<SimCard> getSimCard();

	/**
	 * The imsi argument is URL-encoded by Retrofit and placed into the path, and the reply body is
	 * parsed as a SimCard.
	 */
	@PUT("/sims/{imsi}")
	Single<SimCard> updateSimCard(@NonNull @Path("imsi") String imsi, @NonNull @Body SimCardUpdate simCard);

	@GET("/mobile/status")
	Single<MobileStatus> getMobileStatus();

	@GET("/wifi/visible")
	Single<List<WifiNetwork>> getVisibleWifiList();

	@GET("/wifi/scan")
	Completable triggerWifiScan();

	/**
	 * The whole WifiNetwork is sent as the body, including its password field, and the returned
	 * code is read by WifiValidationResult.isValid.
	 */
	@POST("/wifi/validate")
	Single<WifiValidationResult> validateWifi(@NonNull @Body WifiNetwork wifiAccessPoint);

	@POST("/wifi/saved")
	Completable saveWifiNetwork(@NonNull @Body WifiNetwork wifiAccessPoint);

	@PUT("/carriers/")
	Completable updateCarriers(@NonNull @Body Carrier[] carriers);

	@GET("/device/firmware")
	Single<Firmware> getFirmware();

	@POST("/registration")
	Completable registerSecrets(@NonNull @Body SecretConfiguration secretConfiguration);
}
