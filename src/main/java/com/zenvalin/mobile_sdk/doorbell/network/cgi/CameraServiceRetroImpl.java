/*
 * Implements CameraService on top of CameraServiceApi, built through CgiRetrofitFactory with
 * digest credentials. Read calls return plain-text CGI bodies. Two of them are split into records
 * with CgiParser.parseArray and a per-record parseInput. Call-based endpoints are wrapped by hand
 * into Single or Completable emitters, while Single-based endpoints are shifted onto the io
 * scheduler.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi;

import com.zenvalin.mobile_sdk.doorbell.model.CgiParser;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.doorbell.network.CameraService;
import com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit.CgiRetrofitFactory;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraServiceRetroImpl implements CameraService {
    /**
     * Each pattern picks out records keyed by a bracketed index, for example "netInterface[0]..."
     * or "wlanDevice[3]...".
     */
    private static final Pattern NETWORK_INTERFACE_PATTERN = Pattern.compile("netInterface\\[([0-9]+)](.*)");
    private static final Pattern VISIBLE_WIFI_PATTERN = Pattern.compile("wlanDevice\\[([0-9]+)](.*)");

    private final CameraServiceApi _api;

    public CameraServiceRetroImpl(String username, String password) {
        // System.getProperty returns BASE_URL unless the property named by BASE_URL_SETTING is
        // set.
        _api = CgiRetrofitFactory.getRetrofit(System.getProperty(BASE_URL_SETTING, BASE_URL), username, password)
                .create(CameraServiceApi.class);
    }

    @Override
    public Single<String> getConnectedWifi() {
        // The adapter's Single runs the request on the subscribing thread, so subscribeOn moves
        // the blocking request and the body read onto io. The whole WLan config is returned as raw
        // text.
        return _api.getWlanConfig()
                .subscribeOn(Schedulers.io())
                .map(ResponseBody::string);
    }

    @Override
    public Single<List<DoorbellNetworkInterface>> getNetworkInterfaces() {
        // enqueue runs the request on OkHttp's dispatcher thread, and the callback below settles
        // the Single exactly once.
        return Single.create(emitter -> {
                    _api.getNetworkInterfaces().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Checking isDisposed avoids emitting to a disposed emitter, which
                            // RxJava would route to its global error handler.
                            if (!emitter.isDisposed()) {
                                emitter.onError(t);
                            }
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                List<DoorbellNetworkInterface> interfacesList = new ArrayList<>();

                                // Retrofit leaves body() null for non-2xx responses, so an HTTP
                                // error shows up here as "Response is null".
                                if (response.body() == null) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(new IllegalStateException("Response is null"));
                                    }
                                    return;
                                }

                                // Records keep the order in which parseArray returns them. An
                                // empty result gives an empty list, not an error.
                                List<String> interfaces = CgiParser.parseArray(response.body().string(), NETWORK_INTERFACE_PATTERN);
                                for (String interfaceString : interfaces) {
                                    DoorbellNetworkInterface scheduleInfo = DoorbellNetworkInterface.parseInput(interfaceString);
                                    interfacesList.add(scheduleInfo);
                                }
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(interfacesList);
                                }
                            } catch (IOException ex) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(ex);
                                }
                            }
                        }
                    });
                }
        );
    }

    @Override
    public Single<List<DoorbellVisibleWifi>> scanAvailableNetworks() {
        // map runs downstream of subscribeOn, so the body read and the parsing also run on io. An
        // IOException from string() becomes onError.
        return _api.scanAvailableNetworks()
                .subscribeOn(Schedulers.io())
                .map(responseBody -> {
                    List<DoorbellVisibleWifi> wifiList = new ArrayList<>();

                    List<String> interfaces = CgiParser.parseArray(
                            responseBody.string(),
                            VISIBLE_WIFI_PATTERN
                    );

                    for (String interfaceString : interfaces) {
                        DoorbellVisibleWifi scheduleInfo = DoorbellVisibleWifi.parseInput(interfaceString);
                        wifiList.add(scheduleInfo);
                    }

                    return wifiList;
                });
    }

    @Override
    public Completable setNetworkInterfaces(WifiNetwork wifiNetwork) {
        // A call is enqueued only when the Completable is subscribed, so each subscription sends
        // the configuration again.
        return Completable.create(emitter -> {
            _api.setNetworkConfig(wifiNetwork.getEssid(), wifiNetwork.getEncryption(), wifiNetwork.getPassword()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(t);
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    // A non-2xx status fails with its code, for example a rejected login gives
                    // "Response is not successful: 401". A 2xx response completes without the body
                    // being read.
                    if (!response.isSuccessful()) {
                        emitter.onError(new IllegalStateException("Response is not successful: " + response.code()));
                        return;
                    }
                    emitter.onComplete();
                }
            });
        });
    }
}
