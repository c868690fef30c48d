/*
 * Builds MobileSdkError instances from a numeric code, pairing it with the matching title constant
 * and an optional detail message and subcode. The overloads all funnel into the three-argument
 * getErrorByCode: some pass empty strings directly, and the five-argument form first composes a
 * dotted subcode from version, module, code and API code. The two add-device helpers first turn a
 * Throwable into a MobileSdkError through NetworkUtils. They then rebuild it with their own module
 * number, keeping its code and detail but replacing its subcode.
 */
package com.zenvalin.mobile_sdk.camera_core.error;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

public class MobileSdkErrorFactory {

    /**
     * Keeps only the code and the detail message of the error that NetworkUtils derives from the
     * throwable. It discards that error's subcode and builds a new one with module CLOUDCAM (1)
     * and the given errorSubcode as the API code part. If that code has no case in the switch, the
     * call throws IllegalArgumentException instead of returning.
     */
    public static MobileSdkError getAddCloudCamError(Throwable throwable, String errorSubcode, int errorVersion) {
        MobileSdkError errorFromException = NetworkUtils.getMobileSdkErrorByThrowable(throwable);
        return MobileSdkErrorFactory.getErrorByCode(
                errorVersion,
                errorFromException.getCode(),
                MobileSdkError.MobileSdkModule.CLOUDCAM.value(),
                errorSubcode,
                errorFromException.getDetailMessage()
        );
    }

    /**
     * Same as the CloudCam variant but with module BRABEVO (2).
     */
    public static MobileSdkError getAddNuboError(Throwable throwable, String errorSubcode, int errorVersion) {
        // Example: with errorVersion 2, a code of 14 and errorSubcode "24", the subcode becomes
        // "2.a.2.14.24".
        MobileSdkError errorFromException = NetworkUtils.getMobileSdkErrorByThrowable(throwable);
        return MobileSdkErrorFactory.getErrorByCode(
                errorVersion,
                errorFromException.getCode(),
                MobileSdkError.MobileSdkModule.BRABEVO.value(),
                errorSubcode,
                errorFromException.getDetailMessage()
        );
    }

    /**
     * Gives an error with an empty detail message and an empty subcode, and throws
     * IllegalArgumentException for a code outside 1 to 15.
     */
    public static MobileSdkError getErrorByCode(int code) {
        return getErrorByCode(code, "", "");
    }

    /**
     * Same as the one-argument form, but keeps the given detail message; the subcode stays empty.
     */
    public static MobileSdkError getErrorByCode(int code, String detailMessage) {
        return getErrorByCode(code, detailMessage, "");
    }

    public static MobileSdkError getErrorByCode(int errorVersion,
                                                int code,
                                                int module,
                                                String apiCode,
                                                String detailMessage) {

        // Formats each value with %s, so the ints print in decimal: version 1, module 1, code 8
        // and API code "21" give "1.a.1.8.21". The letter a is fixed text between version and
        // module.
        String subcode = String.format("%s.a.%s.%s.%s", errorVersion, module, code, apiCode);

        // The code appears both inside the subcode and as the selector for the title, so an
        // unknown code fails here after the subcode has already been formatted.
        return getErrorByCode(code, detailMessage, subcode);
    }

    public static MobileSdkError getErrorByCode(int code, String detailMessage, String subcode) {
        // Each case pairs a CODE_ constant with its TITLE_ constant and passes the detail and
        // subcode through unchanged; the cases are independent, so their order does not matter.
        switch (code) {
            case MobileSdkError.CODE_INTERNAL_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_INTERNAL_ERROR,
                        MobileSdkError.TITLE_INTERNAL_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_PARSING_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_PARSING_ERROR,
                        MobileSdkError.TITLE_PARSING_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_VALIDATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_VALIDATION_ERROR,
                        MobileSdkError.TITLE_VALIDATION_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR,
                        MobileSdkError.TITLE_RESOURCE_NOT_FOUND_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR,
                        MobileSdkError.TITLE_DUPLICATE_RESOURCE_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR,
                        MobileSdkError.TITLE_BUSINESS_RULE_VIOLATION_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR,
                        MobileSdkError.TITLE_SUBSCRIPTION_LIMITS_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_AUTHENTICATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_AUTHENTICATION_ERROR,
                        MobileSdkError.TITLE_AUTHENTICATION_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_AUTHORIZATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_AUTHORIZATION_ERROR,
                        MobileSdkError.TITLE_AUTHORIZATION_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_UNSUPPORTED_OPERATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_UNSUPPORTED_OPERATION_ERROR,
                        MobileSdkError.TITLE_UNSUPPORTED_OPERATION_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR,
                        MobileSdkError.TITLE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_DEVICE_AUTHORIZATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_AUTHORIZATION_ERROR,
                        MobileSdkError.TITLE_DEVICE_AUTHORIZATION_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_DEVICE_INTERNAL_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_INTERNAL_ERROR,
                        MobileSdkError.TITLE_DEVICE_INTERNAL_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_DEVICE_OFFLINE_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR,
                        MobileSdkError.TITLE_DEVICE_OFFLINE_ERROR,
                        detailMessage,
                        subcode
                );

            case MobileSdkError.CODE_SERVER_OFFLINE_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_SERVER_OFFLINE_ERROR,
                        MobileSdkError.TITLE_SERVER_OFFLINE_ERROR,
                        detailMessage,
                        subcode
                );

            // Codes outside the fifteen known constants, such as 0 or 16, are rejected with an
            // unchecked IllegalArgumentException rather than mapped to an internal error. The
            // add-device helpers therefore throw it whenever NetworkUtils yields such a code.
            default:
                throw new IllegalArgumentException("Unsupported error code: " + code);
        }
    }
}
