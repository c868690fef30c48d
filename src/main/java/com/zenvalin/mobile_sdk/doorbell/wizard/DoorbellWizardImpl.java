/*
 * Adds or re-links a doorbell camera by walking the phone through a fixed sequence of server
 * calls, hotspot steps and camera calls, with each step started from the previous step's callback.
 * prepareForConnection loads the device type, default credentials and, when a camera id is given,
 * its cloud credentials, then builds the CameraService and scans for doorbell hotspots. After the
 * caller picks a hotspot, the first connection reads the camera's network interfaces, and the
 * caller then lists and chooses a WiFi network. Once the camera joins it, a new camera is
 * registered and polled, while an existing one is only polled. The mutable fields and atomic flags
 * carry state between these asynchronous callbacks, and every subscription is held in one
 * CompositeDisposable so cancelCurrentOperation can stop whichever step is running.
 */
package com.zenvalin.mobile_sdk.doorbell.wizard;

import android.content.Context;
import android.net.Network;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.api.server.ServerClient;
import com.zenvalin.mobile_sdk.api.server.ServerClientImpl;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.api.server.model.Camera;
import com.zenvalin.mobile_sdk.api.server.model.CameraCredentials;
import com.zenvalin.mobile_sdk.api.server.model.CameraStatus;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.connectivity.CameraHotspotClient;
import com.zenvalin.mobile_sdk.connectivity.CameraHotspotClientImpl;
import com.zenvalin.mobile_sdk.connectivity.connector.OnConnectedToHotspotListener;
import com.zenvalin.mobile_sdk.connectivity.scanner.OnHotspotFoundListener;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.doorbell.network.CameraService;
import com.zenvalin.mobile_sdk.doorbell.network.DoorbellConnectionConfiguration;
import com.zenvalin.mobile_sdk.doorbell.network.cgi.CameraServiceRetroImpl;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.nubo.network.utils.RetryCountPredicate;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;
import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

public class DoorbellWizardImpl extends DoorbellWizard {

   private static final String TAG = "DoorbellWizardImpl";

   /**
    * Only hotspots whose names match this pattern are reported: "Doorbell-" followed by uppercase
    * letters and digits, for example "Doorbell-AB12".
    */
   private static final String DB_HOTSPOT_REGEX = "Doorbell-([A-Z0-9]*)";
   /**
    * Because onScanResult compares the value from getAndIncrement, rescans happen while that value
    * is 0 to 4. An empty result therefore leads to at most five rescans, six scans in all, before
    * the empty list is passed on.
    */
   private static final int MAX_TRIES_TO_SCAN_HOTSPOT = 5;

   private final DoorbellWizardListener _listener;
   private final ServerClient _serverClient;
   private final CameraHotspotClient _cameraHotspotClient;

   /**
    * Shared between scan callbacks; it is reset after results are delivered and again before each
    * new scan in onConnectionConfigurationFetched.
    */
   private final AtomicInteger _scanHotspotRetries = new AtomicInteger(0);
   /**
    * Cleared on every disconnect and before each scan, so that the next onConnected is treated as
    * a fresh connection.
    */
   private final AtomicBoolean _connectedToCameraHotspot = new AtomicBoolean();
   /**
    * Starts as true so that the first hotspot connection of a run starts the interface fetch.
    */
   private final AtomicBoolean _startAgain = new AtomicBoolean(true);

   /**
    * Set when prepareForConnection receives a cameraId. It selects cloud rather than default
    * credentials, skips the add-PnP check, polls the existing camera instead of adding one, and
    * stops a failed camera from being deleted.
    */
   private boolean _reconnectingMode;
   /**
    * Tells onFailedToConnectToCamera whether the one fallback to default credentials has already
    * been used; onError clears it.
    */
   private boolean _defaultCredentialsUsed;
   private CameraService _cameraService;
   private DoorbellConnectionConfiguration _connectionConfiguration;
   /**
    * Built from the camera's network interfaces in fetchCameraNetworkConfiguration and sent in
    * AddCameraBody, so it must be set before addCameraToAccount runs.
    */
   private AddCameraBody.HardwareId _hardwareId;
   /**
    * Stays -1 when no cameraId is given; any value of 0 or more switches on reconnecting mode.
    */
   private long _cameraId;
   private long _zoneId;
   private String _cameraName;

   /**
    * clear() rather than dispose() is used on cancel, which leaves this container usable for the
    * subscriptions of later runs.
    */
   private final CompositeDisposable _compositeDisposable = new CompositeDisposable();

   public DoorbellWizardImpl(@NonNull Context context,
                             @NonNull DoorbellWizardListener listener,
                             @NonNull AccessTokenProvider accessTokenProvider,
                             @NonNull String serverUrl) {
      _listener = listener;
      // getAccessToken is called only once, when the wizard is constructed.
      _serverClient = new ServerClientImpl(serverUrl, accessTokenProvider.getAccessToken(), "application/json", 185L);
      _cameraHotspotClient = new CameraHotspotClientImpl(context,
                                                         DB_HOTSPOT_REGEX,
                                                         new OnHotspotFoundListener() {
                                                            @Override
                                                            public void onScanResult(@NonNull List<CameraHotspot> cameraHotspots) {
                                                               // Example: an empty first scan makes getAndIncrement
                                                               // return 0, which is below 5, so the client scans
                                                               // again. When it returns 5, the else branch resets
                                                               // the counter and forwards the empty list.
                                                               if (cameraHotspots.isEmpty()
                                                                     && _scanHotspotRetries.getAndIncrement()
                                                                     < MAX_TRIES_TO_SCAN_HOTSPOT) {
                                                                  Log.d(TAG, "onScanResult()::No hotspots. Retrying...");
                                                                  _cameraHotspotClient.scan();
                                                               } else {
                                                                  // Both non-empty results and an empty list after the
                                                                  // retries are used up reach the caller, who must
                                                                  // handle an empty list.
                                                                  _scanHotspotRetries.set(0);
                                                                  _listener.onPreparedForConnection(cameraHotspots);
                                                               }
                                                            }
                                                         },
                                                         new OnConnectedToHotspotListener() {
                                                            @Override
                                                            public void onConnected(Network network) {
                                                               // Only the first onConnected after a disconnect
                                                               // acts. _startAgain makes the fetch start once per
                                                               // run; onError, cancelling or finishing sets it back
                                                               // to true.
                                                               if (_connectedToCameraHotspot.compareAndSet(false, true)) {
                                                                  if (_startAgain.getAndSet(false)) {
                                                                     fetchCameraNetworkConfiguration();
                                                                  } else {
                                                                     Log.w(TAG,
                                                                           "OnConnectedToHotspotListener::onConnected()::The process has already started");
                                                                  }
                                                               }
                                                            }

                                                            @Override
                                                            public void onReconnect() {
                                                            }

                                                            @Override
                                                            public void onDisconnected() {
                                                               // Clearing the flag lets the next onConnected act
                                                               // again, for example after the hotspot drops and
                                                               // reconnects.
                                                               _connectedToCameraHotspot.set(false);
                                                            }
                                                         });
   }

   @Override
   public void prepareForConnection(@NonNull Map<String, String> cameraInfo) {
      // A value that Long.parseLong cannot parse, including a key mapped to null, throws
      // NumberFormatException on the caller's thread before any work is scheduled.
      _zoneId = cameraInfo.containsKey("zoneId")
            ? Long.parseLong(cameraInfo.get("zoneId"))
            : -1L;
      _cameraId = cameraInfo.containsKey("cameraId")
            ? Long.parseLong(cameraInfo.get("cameraId"))
            : -1L;
      // Example: {"cameraId":"42"} gives 42, so reconnecting mode is used; with no key the value
      // is -1 and a new camera is added.
      _reconnectingMode = _cameraId > -1L;

      // The work runs on the io scheduler. It drops any hotspot left from an earlier run and
      // clears the connection flag before a new configuration is fetched.
      Schedulers.io()
                .scheduleDirect(() -> {
                   _cameraHotspotClient.disconnect();
                   _connectedToCameraHotspot.set(false);
                   fetchConnectionConfiguration();
                });
   }

   @Override
   public void refreshWifiList() {
      // _cameraService is only assigned in onConnectionConfigurationFetched, so this call must
      // come after prepareForConnection has succeeded.
      _compositeDisposable.add(_cameraService.scanAvailableNetworks()
                                             .subscribe(doorbellVisibleWifis -> {
                                                        List<WifiNetwork> networks = new ArrayList<>();
                                                        // Duplicate SSIDs are collapsed and the first entry
                                                        // wins. For two "Home" entries, only the first one's
                                                        // encryption and strength are kept, and the list
                                                        // order follows the camera's order.
                                                        Set<String> ssids = new HashSet<>();
                                                        for (DoorbellVisibleWifi dbWifi
                                                              : doorbellVisibleWifis) {
                                                           if (ssids.add(dbWifi.getSsid())) {
                                                              networks.add(new WifiNetwork(dbWifi.getSsid(),
                                                                                           dbWifi.getEncryption(),
                                                                                           dbWifi.getStrength()));
                                                           }
                                                        }
                                                        _listener.onWifiListRefresh(networks);
                                                     },
                                                     throwable -> {
                                                        Log.e(TAG,
                                                              "scanAvailableNetworks()::Failed",
                                                              throwable);
                                                        // A failure goes through onError, which re-arms
                                                        // _startAgain, so reconnecting to the hotspot can
                                                        // start the interface fetch again.
                                                        onError(MobileSdkErrorFactory.getErrorByCode(1,
                                                                                                     "Failed to scan WiFi networks"));
                                                     }));
   }

   @Override
   public void connectToCamera(@NonNull CameraHotspot cameraHotspot) {
      // There is no direct result; success arrives through
      // OnConnectedToHotspotListener.onConnected, which may start fetchCameraNetworkConfiguration.
      _cameraHotspotClient.connect(cameraHotspot);
   }

   @Override
   public void disconnectFromDoorbellHotspot() {
      _cameraHotspotClient.disconnect();
      _connectedToCameraHotspot.set(false);
   }

   @Override
   public void cancelCurrentOperation() {
      _compositeDisposable.clear();
      _cameraHotspotClient.cancelScan();
      // Re-arming lets the next hotspot connection start the interface fetch, even if the
      // cancelled fetch had already consumed the flag.
      _startAgain.set(true);
   }

   @Override
   public void connectCameraToNetwork(@NonNull WifiNetwork wifi,
                                      String cameraName) {
      // Kept for addCameraToAccount, which runs later from onCameraConnectedToWifi.
      _cameraName = cameraName;
      // The connected SSID is read only after setNetworkInterfaces completes, and it is only
      // logged; any emitted SSID counts as success.
      _compositeDisposable.add(_cameraService.setNetworkInterfaces(wifi)
                                             .andThen(_cameraService.getConnectedWifi())
                                             .subscribe(ssid -> {
                                                           Log.i(TAG, "setNetworkInterfaces()::Connected WiFi:" + ssid);
                                                           onCameraConnectedToWifi();
                                                        },
                                                        throwable -> {
                                                           Log.e(TAG,
                                                                 "setNetworkInterfaces()::Failed:"
                                                                 + throwable.getMessage());
                                                           // A SocketException is handled like success and
                                                           // continues to onCameraConnectedToWifi. Any other
                                                           // error ends the run through onError.
                                                           if (throwable instanceof SocketException) {
                                                              onCameraConnectedToWifi();
                                                           } else {
                                                              onError(MobileSdkErrorFactory.getErrorByCode(
                                                                    1,
                                                                    "Failed to connect Doorbell to WiFi"));
                                                        }
                                                     }));
   }

   /**
    * Reads state set by earlier steps: the device type from the fetched configuration, _zoneId
    * (possibly -1) and _hardwareId from the interface fetch. It waits for internet access before
    * registering the camera.
    */
   private void addCameraToAccount() {
      AddCameraBody body = new AddCameraBody(_cameraName,
                                             _connectionConfiguration.getDoorbellDeviceTypeId(),
                                             _zoneId,
                                             true,
                                             _hardwareId);
      _compositeDisposable.add(_serverClient.awaitInternetConnection(_cameraHotspotClient)
                                            .flatMap(isConnectedToInternet -> {
                                                        if (isConnectedToInternet) {
                                                           return _serverClient.api()
                                                                               .addCamera(body)
                                                                               .subscribeOn(Schedulers.io());
                                                        }
                                                        // Without internet, no request is made; an empty
                                                        // Camera is emitted, and the subscriber decides by
                                                        // its id.
                                                        return Single.just(new Camera());
                                                     })
                                            .subscribe(camera -> {
                                                          // Any id below zero is reported as error 15;
                                                          // otherwise the new camera's status is polled.
                                                          if (camera.getCameraId() < 0L) {
                                                             onError(MobileSdkErrorFactory.getErrorByCode(15));
                                                          } else {
                                                             pollCameraStatus(camera.getCameraId());
                                                          }
                                                       },
                                                       throwable -> {
                                                          if (throwable instanceof HttpException) {
                                                             HttpException exception = (HttpException) throwable;
                                                             // HTTP 409 is mapped through the exception with code
                                                             // 5. Other HTTP codes are mapped from the status
                                                             // code alone, and non-HTTP failures become code 1.
                                                             if (exception.code() == 409) {
                                                                onError(NetworkUtils.getMobileSdkErrorByHttpException(5,
                                                                                                                      exception));
                                                             } else {
                                                                onError(NetworkUtils.getMobileSdkErrorByHttpCode(exception.code(),
                                                                                                                 "Failed to add camera"));
                                                             }
                                                          } else {
                                                             onError(MobileSdkErrorFactory.getErrorByCode(1,
                                                                                                          "Failed to add camera"));
                                                          }
                                                       }));
   }

   /**
    * Failed attempts are resubscribed as RetryCountPredicate allows; only the error left after
    * that reaches onFailedToConnectToCamera.
    */
   private void fetchCameraNetworkConfiguration() {
      _compositeDisposable.add(_cameraService.getNetworkInterfaces()
                                             .subscribeOn(Schedulers.io())
                                             .observeOn(Schedulers.io())
                                             .retry(new RetryCountPredicate(5, 2000L))
                                             .subscribe(networkIfs -> {
                                                           _hardwareId = AddCameraBody.newNetworkFingerprintHardwareId(
                                                                 networkIfs);
                                                           // This tells the caller that refreshWifiList and
                                                           // connectCameraToNetwork can now be used.
                                                           _listener.onConnectedToCamera();
                                                        },
                                                        throwable -> {
                                                           Log.e(TAG,
                                                                 "getNetworkInterfaces()::Failed",
                                                                 throwable);
                                                           // This may start one more fetch with default
                                                           // credentials, so this method can run twice in one
                                                           // attempt.
                                                           onFailedToConnectToCamera();
                                                        }));
   }

   private void fetchConnectionConfiguration() {
      // zip waits for all three requests, and a failure in any of them ends the chain in the error
      // handler below.
      _compositeDisposable.add(Single.zip(_serverClient.api().getDeviceTypeList(),
                                          _serverClient.api().getCameraSlotsConfiguration(),
                                          _serverClient.api().getSubscriptionCapabilities(),
                                          DoorbellConnectionConfiguration::new)
                                     .flatMap(configuration -> {
                                        // Stored before validation so that later steps in the
                                        // chain, and onConnectionConfigurationError, can read it.
                                        _connectionConfiguration = configuration;
                                        try {
                                           // A device type id of -1 ends the chain with the
                                           // version-2 subscription error. An
                                           // IllegalStateException thrown while resolving the id
                                           // becomes a version-1 error carrying its message.
                                           if (configuration.getDoorbellDeviceTypeId()
                                                 == -1) {
                                              return Single.error(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(),
                                                                                           6,
                                                                                           MobileSdkError.MobileSdkModule.DOORBELL.value(),
                                                                                           MobileSdkError.ApiCode.DEVICE_TYPES_A.value(),
                                                                                           "Your subscription does not support the Video Doorbell. Contact your reseller to upgrade your subscription."));
                                           }
                                        } catch (IllegalStateException exception) {
                                           return Single.error(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.MobileSdkErrorVersion.VERSION_1.value(),
                                                                                        1,
                                                                                        MobileSdkError.MobileSdkModule.DOORBELL.value(),
                                                                                        MobileSdkError.ApiCode.DEVICE_TYPES.value(),
                                                                                        exception.getMessage()));
                                        }
                                        return _serverClient.api()
                                                            .getDefaultCredentials(configuration.getDoorbellDeviceTypeId());
                                     })
                                     .flatMap(defaultCredentials -> {
                                        _connectionConfiguration.setDefaultUsername(defaultCredentials.getUsername());
                                        _connectionConfiguration.setDefaultPassword(defaultCredentials.getPassword());
                                        // In reconnecting mode, a failed credentials lookup is
                                        // replaced by an empty CameraCredentials, so the flow
                                        // still continues; a new camera always gets an empty one.
                                        if (_reconnectingMode) {
                                           return _serverClient.api()
                                                               .getCredentials(_cameraId)
                                                               .onErrorReturnItem(new CameraCredentials());
                                        }
                                        return Single.just(new CameraCredentials());
                                     })
                                     .subscribe(configuration -> {
                                                   // The cloud credentials are only used to build the
                                                   // CameraService in reconnecting mode.
                                                   _connectionConfiguration.setCloudUsername(configuration.getUsername());
                                                   _connectionConfiguration.setCloudPassword(configuration.getPassword());
                                                   onConnectionConfigurationFetched();
                                                },
                                                throwable -> onError(throwable instanceof MobileSdkError
                                                                     ? (MobileSdkError) throwable
                                                                     : MobileSdkErrorFactory.getErrorByCode(15,
                                                                                                          throwable.getMessage()))));
   }

   /**
    * The hotspot is dropped before the next server steps, which first wait for internet through
    * awaitInternetConnection.
    */
   private void onCameraConnectedToWifi() {
      _cameraHotspotClient.disconnect();

      if (_reconnectingMode) {
         pollCameraStatus(_cameraId);
      } else {
         addCameraToAccount();
      }
   }

   private void onCameraOffline(long cameraId,
                                @NonNull CameraStatus cameraStatus) {
      // Example: passwordStatus "incorrect" or "unknown" gives 12. lastConnectionResult
      // "errorOnConnect" gives 13 unless passwordStatus is "lookupError", so "lookupError" with
      // "errorOnConnect" gives 1.
      int errorCode;
      if (cameraStatus.passwordStatus.equals("incorrect")
          || cameraStatus.passwordStatus.equals("unknown")) {
         errorCode = 12;
      } else if (!cameraStatus.passwordStatus.equals("lookupError")
                 && cameraStatus.lastConnectionResult.equals("errorOnConnect")) {
         errorCode = 13;
      } else {
         errorCode = 1;
      }
      onCameraStatusError(cameraId, MobileSdkErrorFactory.getErrorByCode(errorCode));
   }

   private void onCameraStatusError(long cameraId,
                                    @NonNull MobileSdkError mobileSdkError) {
      // Only a camera added in this run is deleted. The delete is not awaited, and its failure is
      // only logged, so onError reaches the listener straight away.
      if (!_reconnectingMode) {
         _compositeDisposable.add(_serverClient.api()
                                               .deleteCamera(cameraId)
                                               .subscribeOn(Schedulers.io())
                                               .toObservable()
                                               .subscribe(result -> {
                                                          },
                                                          throwable -> Log.e(TAG,
                                                                             "deleteCamera()::Failed",
                                                                             throwable)));
      }
      onError(mobileSdkError);
   }

   private void onCameraStatusFetched(final long cameraId,
                                      @NonNull CameraStatus cameraStatus) {
      // Only success re-arms _startAgain here; every failure path does so through onError.
      if (cameraStatus.online) {
         _startAgain.set(true);
         _listener.onFinished(cameraId);
      } else {
         onCameraOffline(cameraId, cameraStatus);
      }
   }

   private void onConnectionConfigurationError() {
      // A missing camera slot gives code 7; otherwise the disallowed add-PnP case is reported as
      // the generic code 1.
      if (!_connectionConfiguration.areSlotsAvailable()) {
         onError(MobileSdkErrorFactory.getErrorByCode(7,
                                                      "You do not have enough camera slots to add new camera to your account."));
      } else {
         onError(MobileSdkErrorFactory.getErrorByCode(1));
      }
   }

   private void onConnectionConfigurationFetched() {
      // Reconnecting tries the cloud credentials first and keeps the defaults as a fallback. A new
      // camera starts with the defaults and marks them used, so no fallback follows.
      if (_reconnectingMode) {
         _cameraService = new CameraServiceRetroImpl(_connectionConfiguration.getCloudUsername(),
                                                     _connectionConfiguration.getCloudPassword());
      } else {
         _cameraService = new CameraServiceRetroImpl(_connectionConfiguration.getDefaultUsername(),
                                                     _connectionConfiguration.getDefaultPassword());
         _defaultCredentialsUsed = true;
      }
      // The add-PnP permission is checked only when adding a new camera. Reconnecting always goes
      // on to a fresh scan with the retry counter and connection flag reset.
      if (!_connectionConfiguration.isAddPnpAllowed() && !_reconnectingMode) {
         onConnectionConfigurationError();
      } else {
         _scanHotspotRetries.set(0);
         _connectedToCameraHotspot.set(false);
         _cameraHotspotClient.scan();
      }
   }

   /**
    * Resets the per-run state, so the next attempt can fall back to default credentials again and
    * start the interface fetch on connection. Subscriptions that are still active are not disposed
    * here.
    */
   private void onError(@NonNull MobileSdkError mobileSdkError) {
      _defaultCredentialsUsed = false;
      _startAgain.set(true);
      _listener.onError(mobileSdkError);
   }

   private void onFailedToConnectToCamera() {
      // The first failure switches to default credentials and fetches again. A second failure
      // gives 12 if the hotspot is still connected and 4 if it is not.
      if (!_defaultCredentialsUsed) {
         _cameraService = new CameraServiceRetroImpl(_connectionConfiguration.getDefaultUsername(),
                                                     _connectionConfiguration.getDefaultPassword());
         _defaultCredentialsUsed = true;
         fetchCameraNetworkConfiguration();
      } else {
         if (_cameraHotspotClient.isConnected()) {
            onError(MobileSdkErrorFactory.getErrorByCode(12));
         } else {
            onError(MobileSdkErrorFactory.getErrorByCode(4));
         }
      }
   }

   /**
    * Every failure goes through onCameraStatusError, so a camera added in this run is deleted. No
    * internet gives 15, an HTTP 504 gives 14, and anything else gives 1.
    */
   private void pollCameraStatus(final long cameraId) {
      _compositeDisposable.add(_serverClient.awaitInternetConnection(_cameraHotspotClient)
                                            .flatMap(isConnectedToInternet -> {
                                                        if (isConnectedToInternet) {
                                                           return _serverClient.api().pollCameraStatus(cameraId);
                                                        }
                                                        return Single.error(
                                                           MobileSdkErrorFactory.getErrorByCode(15));
                                                     })
                                            .subscribe(cameraStatus -> onCameraStatusFetched(cameraId, cameraStatus),
                                                       throwable -> {
                                                          if (throwable instanceof MobileSdkError) {
                                                             onCameraStatusError(cameraId, (MobileSdkError) throwable);
                                                          } else if (throwable instanceof HttpException
                                                                     && ((HttpException) throwable).code() == 504) {
                                                             onCameraStatusError(cameraId,
                                                                                 MobileSdkErrorFactory.getErrorByCode(14));
                                                          } else {
                                                             onCameraStatusError(cameraId,
                                                                                 MobileSdkErrorFactory.getErrorByCode(1));
                                                          }
                                                       }));
   }
}
