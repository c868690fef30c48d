/*
 * Pairs a camera by running a fixed chain of camera API steps and collecting their results into a
 * PairConfiguration: check the firmware version, fetch the device, register secrets, push
 * carriers, enable the modem, read the SIM card and mobile info, then pick a mobile setup option.
 * pair resets the per-run fields (service, listener, builder, progress counter), and every step
 * reads or writes that shared builder and reports progress to the listener. Steps are joined with
 * andThen, so each one runs only after the previous one completes, and an error ends the Single
 * unless the step maps or swallows it. Overlapping pair calls on one instance share these fields.
 */
package com.zenvalin.mobile_sdk.nubo.wizard.pair.handler;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.nubo.network.api.NuboConnectionConfiguration;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Mobile;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SecretConfiguration;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SimCard;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;
import com.zenvalin.mobile_sdk.nubo.network.utils.RetryCountPredicate;
import com.zenvalin.mobile_sdk.nubo.wizard.listener.BrabeVoWizardListener;
import com.zenvalin.mobile_sdk.nubo.wizard.pair.configuration.PairConfiguration;
import com.zenvalin.mobile_sdk.nubo.wizard.pair.handler.nubosim.NuboSimChecker;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.HttpException;

/**
 * Default implementation to do the Nubo pairing logic. This class executes the pairing logic every
 * time that the pair method is executed.
 */
public class MobileCamPairingHandler implements PairingHandler {

    /**
     * Each call has a delay and attempt-limit pair that is handed to RetryCountPredicate for that
     * call's retry.
     */
    private static final long ENABLE_MODEM_DELAY_MS = 1000L;
    private static final int ENABLE_MODEM_MAX_TRIES = 20;

    private static final long GET_DEVICE_DELAY_MS = 1000L;
    private static final int GET_DEVICE_MAX_TRIES = 10;

    private static final long GET_FIRMWARE_DELAY_MS = 1000L;
    private static final int GET_FIRMWARE_MAX_TRIES = 10;

    private static final long GET_MOBILE_DELAY_MS = 1000L;
    private static final int GET_MOBILE_MAX_TRIES = 10;

    /**
     * The SIM card call pairs a longer delay with a limit of -1, and its predicate is overridden
     * below so that a 404 stops retrying.
     */
    private static final long GET_SIM_CARD_DELAY_MS = 5000L;
    private static final int GET_SIM_CARD_MAX_RETRIES = -1;

    private static final long UPDATE_CARRIERS_DELAY_MS = 1000L;
    private static final int UPDATE_CARRIERS_MAX_TRIES = 3;

    /**
     * Sentinel stored when the SIM card endpoint answers 404; fetchMobile tells it apart by
     * reference with ==, so it must stay a distinct instance.
     */
    private static final SimCard SIM_NOT_PRESENT = new SimCard();

    /**
     * Sentinel stored for any other SIM card failure, so that step never fails the chain.
     */
    private static final SimCard SIM_OLD_FW = new SimCard();

    private static final String ERROR = "error";

    private static final String NO_SIM_CARD = "no sim card";
    private static final String MIN_FIRMWARE_VERSION = "19.2.1";

    /**
     * A float, so that dividing the step counter by it gives a fraction and not an integer.
     */
    private static final float CONNECTING_TO_CAMERA_STEPS = 7;

    private final NuboConnectionConfiguration _connectionConfiguration;

    /**
     * These fields are assigned only in pair, so the private steps rely on pair having run first.
     */
    private CameraService _cameraService;

    private BrabeVoWizardListener _listener;
    private float _currentConnectingToCameraStep;
    private PairConfiguration.Builder _builder;

    public MobileCamPairingHandler(final NuboConnectionConfiguration connectionConfiguration) {
        super();

        _connectionConfiguration = connectionConfiguration;
    }

    private Boolean checkIfNuboSim(final Mobile mobile) {
        // A new checker is built on every call and is given the carriers from the connection
        // configuration.
        final NuboSimChecker nuboSimChecker = new NuboSimChecker(mobile, _connectionConfiguration.getCarriers());
        return nuboSimChecker.check();
    }

    private Completable enableModem() {
        // Failures are retried and then mapped to a PUT_MOBILE error; progress is reported only on
        // success.
        return _cameraService
                .setModem(new Mobile(true))
                .retry(new RetryCountPredicate(ENABLE_MODEM_MAX_TRIES, ENABLE_MODEM_DELAY_MS))
                .onErrorResumeNext(e -> Completable.error(MobileSdkErrorFactory.getAddNuboError(e,
                        MobileSdkError.ApiCode.PUT_MOBILE.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .doOnComplete(this::onConnectingToCameraProgress);
    }

    private Completable fetchDevice() {
        return _cameraService
                .getDevice()
                .retry(new RetryCountPredicate(GET_DEVICE_MAX_TRIES, GET_DEVICE_DELAY_MS))
                .onErrorResumeNext(e -> Single.error(MobileSdkErrorFactory.getAddNuboError(e,
                        MobileSdkError.ApiCode.DEVICE.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .flatMapCompletable(device -> {
                    // The builder is filled before progress is reported, so the listener never
                    // sees a step counted whose data is missing.
                    _builder.device(device);

                    onConnectingToCameraProgress();

                    return Completable.complete();
                });
    }

    private Completable fetchFirmware() {
        return _cameraService
                .getFirmware()
                .retry(new RetryCountPredicate(GET_FIRMWARE_MAX_TRIES, GET_FIRMWARE_DELAY_MS))
                .onErrorResumeNext(e -> Single.error(MobileSdkErrorFactory.getAddNuboError(e,
                        MobileSdkError.ApiCode.GET_FIRMWARE.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .flatMapCompletable(firmware -> {
                    /*
                     * Firmware is outdated so the user needs to update his firmware
                     */
                    if (isFirmwareOutdated(firmware.getVersion())) {
                        // Version-2 error carrying the reported and minimum versions; raising it
                        // here ends the whole chain before secrets, carriers or modem are touched.
                        return Completable.error(MobileSdkErrorFactory.getErrorByCode(
                                MobileSdkError.MobileSdkErrorVersion.VERSION_2.value(), 6,
                                MobileSdkError.MobileSdkModule.BRABEVO.value(), MobileSdkError.ApiCode.GET_FIRMWARE.value(),
                                String.format("The firmware of the camera is %s, which is lower than the target version: %s", 
                                firmware.getVersion(), MIN_FIRMWARE_VERSION)));
                    }

                    // set it into builder
                    _builder.firmware(firmware);

                    onConnectingToCameraProgress();

                    return Completable.complete();
                });
    }

    private Completable fetchMobile() {
        return _cameraService
                .getMobile()
                .retry(new RetryCountPredicate(GET_MOBILE_MAX_TRIES, GET_MOBILE_DELAY_MS))
                .onErrorResumeNext(e -> Single.error(MobileSdkErrorFactory.getAddNuboError(e,
                        MobileSdkError.ApiCode.GET_MOBILE.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .flatMapCompletable(mobile -> {
                    // set it into builder
                    _builder.mobile(mobile);

                    onConnectingToCameraProgress();

                    final SimCard simCard = _builder.getSimCard();

                    // Covers both a null card and the 404 sentinel; the sentinel is matched by
                    // identity, not by its fields.
                    if (simCard == null || simCard == SIM_NOT_PRESENT) {
                        _builder.mobileSetupOption(0);

                        return Completable.complete();
                    }

                    final String status = simCard.getStatus();

                    if ("PinRequired".equals(status)) {
                        _builder.mobileSetupOption(2);

                        return Completable.complete();
                    }

                    // fetchSimCardStatus runs afterwards and sets the option on every path, so the
                    // value that reaches build comes from there.
                    return Completable.complete();
                });
    }

    private Completable fetchSimCard() {
        return _cameraService
                .getSimCard()
                .retry(new RetryCountPredicate(GET_SIM_CARD_MAX_RETRIES, GET_SIM_CARD_DELAY_MS) {
                    @Override
                    public boolean test(Integer counter, Throwable error) throws Exception {
                        // isNotFoundHttp is checked first, so a 404 ends retrying at once without
                        // consulting the base predicate.
                        return !isNotFoundHttp(error) && super.test(counter, error);
                    }
                })
                .onErrorReturn(error -> isNotFoundHttp(error) ? SIM_NOT_PRESENT : SIM_OLD_FW)
                .flatMapCompletable(simCard -> {
                    _builder.simCard(simCard);

                    onConnectingToCameraProgress();

                    return Completable.complete();
                });
    }

    private Completable fetchSimCardStatus() {
        return Completable.create(e -> {
            final SimCard simCard = _builder.getSimCard();
            // fetchSimCard has already stored either the service result or a sentinel before this
            // lambda runs, because the Completable is created lazily at subscription.
            final String status = simCard.getStatus();

            // A PIN-locked SIM takes precedence over the mobile state and gives option 2.
            if ("PinRequired".equals(status)) {
                _builder.mobileSetupOption(2);

                e.onComplete();

                return;
            }

            final Mobile mobile = _builder.getMobile();

            // With a null mobile, or a state of "error" or "no sim card" in any case, the method
            // falls through to option 0. Otherwise option 3 is chosen when the IMSI is in a Nubo
            // range, and option 1 when it is not.
            if (mobile != null && isMobileUsable(mobile.getState())) {
                final boolean isNuboSim = checkIfNuboSim(mobile);

                if (isNuboSim) {
                    _builder.mobileSetupOption(3);
                } else {
                    _builder.mobileSetupOption(1);
                }

                e.onComplete();

                return;
            }

            _builder.mobileSetupOption(0);

            e.onComplete();
        });
    }

    /**
     * Assesses if the firmware of the camera is up-to-date or if it needs to be updated.
     * The minimum accepted version is 19.2.1.
     * Versions like: 19.5.9, 19.2.4, 19.10.1 are relevant in case of changing the min version.
     * Examples:
     * - versionCompared: 19.2.1, minFirmwareShouldBe: 19.2.1; outdated => false
     * - versionCompared: 19.1.3, minFirmwareShouldBe: 19.2.1; outdated => true
     * - versionCompared: 19.2.3, minFirmwareShouldBe: 19.2.3; outdated => false
     * - versionCompared: 19.1.2, minFirmwareShouldBe: 19.2.1; outdated => true
     * - versionCompared: 19.2.1, minFirmwareShouldBe: 19.2.3; outdated => true
     * - versionCompared: 19.10.2, minFirmwareShouldBe: 19.2.3; outdated => false
     * - versionCompared: 21.1.2, minFirmwareShouldBe: 19.9.4; outdated => false
     * - versionCompared: 19.10.2, minFirmwareShouldBe: 20.2.2; outdated => true
     * - versionCompared: 20.2.1, minFirmwareShouldBe: 19.9.4; outdated => false
     * - versionCompared: 19.9.3, minFirmwareShouldBe: 19.1.6; outdated => false
     * - versionCompared: 19.9.3, minFirmwareShouldBe: 19.9.6; outdated => true
     * 
     * @param versionCompared The version reported by the camera
     * @return True or False if firmware is outdated
     */
    private boolean isFirmwareOutdated(String versionCompared) {
        // versionCompared must be non-null, since split is called on it directly.
        final String[] versionOfCam = versionCompared.split("\\.");
        final String[] minVersionRequired = MIN_FIRMWARE_VERSION.split("\\.");

        int minimumCount;

        // Only as many segments as the shorter version has are compared; the remaining length is
        // handled after the loop.
        if (versionOfCam.length > minVersionRequired.length) {
            minimumCount = minVersionRequired.length;
        } else {
            minimumCount = versionOfCam.length;
        }

        for (int i = 0; i < minimumCount; ++i) {
            int negativeIfCmp1SmallerPositiveIfCmp1Bigger;

            // Compare numerically so that e.g. 10 is bigger than 2; fall back to text otherwise
            try {
                // Numeric comparison. Example: "19.10.2" against "19.2.1" is equal at 19, then 10
                // > 2 returns false, whereas a text comparison would have ranked "10" below "2".
                negativeIfCmp1SmallerPositiveIfCmp1Bigger = Integer.compare(Integer.parseInt(versionOfCam[i]),
                        Integer.parseInt(minVersionRequired[i]));
            } catch (NumberFormatException e) {
                // If either segment is not an integer, String.compareTo orders the two segments by
                // character instead.
                negativeIfCmp1SmallerPositiveIfCmp1Bigger = versionOfCam[i].compareTo(minVersionRequired[i]);
            }

            // The first differing segment decides: lower means outdated and higher means up to
            // date, and later segments are not examined.
            if (negativeIfCmp1SmallerPositiveIfCmp1Bigger < 0) {
                return true;
            }

            if (negativeIfCmp1SmallerPositiveIfCmp1Bigger > 0) {
                return false;
            }
        }

        // Every compared segment was equal, so a version equal to the minimum passes, while one
        // with fewer segments than the minimum is outdated.
        return versionOfCam.length < minVersionRequired.length;
    }

    private boolean isMobileUsable(final String mobileStatus) {
        // equalsIgnoreCase returns false for null, so a null state counts as usable.
        return !ERROR.equalsIgnoreCase(mobileStatus)
                && !NO_SIM_CARD.equalsIgnoreCase(mobileStatus);
    }

    private boolean isNotFoundHttp(Throwable error) {
        // Only a Retrofit HttpException with status 404 qualifies; network or parsing errors do
        // not.
        return error instanceof HttpException && ((HttpException) error).code() == 404;
    }

    private void onConnectingToCameraProgress() {
        // Seven steps call this after pair's initial call and before the final call, so the
        // listener receives 0, 1/7, 2/7 … 7/7.
        _currentConnectingToCameraStep++;

        if (_currentConnectingToCameraStep > CONNECTING_TO_CAMERA_STEPS) {
            // The final call in pair would reach 8; the clamp keeps the progress at 1.0, so the
            // listener gets 1.0 twice.
            _currentConnectingToCameraStep = CONNECTING_TO_CAMERA_STEPS;
        }

        final float progress = _currentConnectingToCameraStep / CONNECTING_TO_CAMERA_STEPS;

        _listener.onConnectingToCameraProgress(progress);
    }

    private Completable registerCameraSecrets() {
        // Sends both the camera secret and the client secret from the connection configuration;
        // there is no retry, and a failure becomes a REGISTER error.
        return _cameraService
                .registerSecrets(new SecretConfiguration(_connectionConfiguration.getCameraSecret(), _connectionConfiguration.getClientSecret()))
                .onErrorResumeNext(e -> Completable.error(MobileSdkErrorFactory.getAddNuboError(e,
                        MobileSdkError.ApiCode.REGISTER.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value())))
                .doOnComplete(this::onConnectingToCameraProgress);
    }

    private Completable updateCarriers() {
        return _cameraService
                .updateCarriers(_connectionConfiguration.getCarriers())
                .retry(new RetryCountPredicate(UPDATE_CARRIERS_MAX_TRIES, UPDATE_CARRIERS_DELAY_MS))
                .onErrorComplete()
                .doOnComplete(this::onConnectingToCameraProgress);
    }

    @Override
    public Single<PairConfiguration> pair(@NonNull final CameraService cameraService,
            @NonNull final BrabeVoWizardListener listener) {
        _cameraService = cameraService;
        _listener = listener;

        _builder = new PairConfiguration.Builder();

        // Starting at -1 makes this first progress call report exactly 0.
        _currentConnectingToCameraStep = -1;
        onConnectingToCameraProgress();

        // Order matters: fetchMobile reads the SIM card stored by fetchSimCard, and
        // fetchSimCardStatus reads both the SIM card and the mobile.
        return fetchFirmware()
                .andThen(fetchDevice())
                .andThen(registerCameraSecrets())
                .andThen(updateCarriers())
                .andThen(enableModem())
                .andThen(fetchSimCard())
                .andThen(fetchMobile())
                .andThen(fetchSimCardStatus())
                .andThen(Single.create(e -> {
                    // The counter is already at 7 here, so this reports 1.0 once more before the
                    // result is emitted.
                    onConnectingToCameraProgress();

                    e.onSuccess(_builder.build());
                }));
    }

}
