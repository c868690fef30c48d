/*
 * Defines the SDK's checked exception, which carries a numeric error code, a general title, a
 * detail message and a subcode string. Each CODE_ constant pairs with the TITLE_ text of the same
 * name, and MobileSdkErrorFactory maps each code to its title. The ApiCode, MobileSdkModule and
 * MobileSdkErrorVersion enums provide numbers of the kind the factory formats into the subcode.
 */
package com.zenvalin.mobile_sdk.camera_core.error;

public class MobileSdkError extends Exception {
    /**
     * Codes run from 1 to 15, and each has a TITLE_ text; adding a code also needs a case in
     * MobileSdkErrorFactory.getErrorByCode, whose default throws IllegalArgumentException.
     */
    public static final int CODE_INTERNAL_ERROR = 1;

    public static final int CODE_PARSING_ERROR = 2;

    public static final int CODE_VALIDATION_ERROR = 3;

    public static final int CODE_RESOURCE_NOT_FOUND_ERROR = 4;

    public static final int CODE_DUPLICATE_RESOURCE_ERROR = 5;

    public static final int CODE_BUSINESS_RULE_VIOLATION_ERROR = 6;

    public static final int CODE_SUBSCRIPTION_LIMITS_ERROR = 7;

    public static final int CODE_AUTHENTICATION_ERROR = 8;

    public static final int CODE_AUTHORIZATION_ERROR = 9;

    public static final int CODE_UNSUPPORTED_OPERATION_ERROR = 10;

    public static final int CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR = 11;

    public static final int CODE_DEVICE_AUTHORIZATION_ERROR = 12;

    public static final int CODE_DEVICE_INTERNAL_ERROR = 13;

    public static final int CODE_DEVICE_OFFLINE_ERROR = 14;

    public static final int CODE_SERVER_OFFLINE_ERROR = 15;

    /**
     * Each constant maps to a numeric code plus an optional letter variant. Several constants
     * share a number and differ only by the variant: SUBSCRIPTION_CAPABILITIES and
     * SUBSCRIPTION_CAPABILITIES_A, for example, are both 14.
     */
    public enum ApiCode {
        REGISTER(1),

        DEVICE(2),

        PUT_CARRIERS(3),

        GET_MOBILE(4),

        PUT_MOBILE(5),

        SIMS_CURRENT(6),

        WIFI_SCAN(7),

        WIFI_VISIBLE(8),

        WIFI_VALIDATE(9),

        WIFI_SAVED(10),

        UPDATE_SIM(11),

        MOBILE_STATUS(12),

        SUBSCRIPTION_CAPABILITIES(14),

        SUBSCRIPTION_CAMERA_SLOTS(15),

        DEVICE_TYPES(16),

        ACCOUNT_SECRET(17),

        CAMERA_NEW_SECRET(18),

        GET_CARRIERS(19),

        POST_CAMERAS(20),

        STATUS_POLL(21),

        PING(22),

        PNP_DETAILS(23),

        DELETE_CAMERA(24),

        GET_FIRMWARE(27),

        CGI_DEVICE_TYPE(28),

        CGI_CONFIG(29),

        ADDITION_STATUS_POLL(30),

        SUBSCRIPTION_CAPABILITIES_A(14, "a"),

        SUBSCRIPTION_CAMERA_SLOTS_A(15, "a"),

        DEVICE_TYPES_A(16, "a"),

        ADDITION_STATUS_POLL_A(30, "a"),

        ADDITION_STATUS_POLL_B(30, "b");

        private int code;
        /**
         * Defaults to the empty string, so constants built with the one-argument constructor give
         * a bare number from value().
         */
        private String variant = "";

        ApiCode(int code) {
            this.code = code;
        }

        /**
         * Concatenates the number and the variant: DEVICE_TYPES gives "16", DEVICE_TYPES_A gives
         * "16a" and ADDITION_STATUS_POLL_B gives "30b".
         */
        public String value() {
            return code + variant;
        }

        ApiCode(int code, String variant) {
            this.code = code;
            this.variant = variant;
        }
    }

    /**
     * Numeric module ids; MobileSdkErrorFactory passes the value() of CLOUDCAM and of BRABEVO as
     * the module part of the subcode.
     */
    public enum MobileSdkModule {
        NO_MODULE(-1),
        CLOUDCAM(1),
        BRABEVO(2),
        DOORBELL(3);

        private int module;

        MobileSdkModule(int module) {
            this.module = module;
        }

        public int value() {
            return module;
        }
    }

    /**
     * value() returns the plain number, which has the form of the factory's errorVersion argument;
     * the factory places that argument first in the subcode.
     */
    public enum MobileSdkErrorVersion {
        VERSION_1(1),
        VERSION_2(2);

        private int version;

        MobileSdkErrorVersion(int version) {
            this.version = version;
        }

        public int value() {
            return version;
        }
    }

    public static final String TITLE_INTERNAL_ERROR = "An internal error has occurred. Please try again later.";

    public static final String TITLE_PARSING_ERROR = "The request could not be parsed correctly.";

    public static final String TITLE_VALIDATION_ERROR = "The request was not valid according to semantic rules.";

    public static final String TITLE_RESOURCE_NOT_FOUND_ERROR = "A resource necessary to complete this request does not exist.";

    public static final String TITLE_DUPLICATE_RESOURCE_ERROR = "The new resource could not be created as a resource with the same identifying information already exists.";

    public static final String TITLE_BUSINESS_RULE_VIOLATION_ERROR = "The request violated some business rule.";

    public static final String TITLE_SUBSCRIPTION_LIMITS_ERROR = "The request could not be carried out because of a subscription limit.";

    public static final String TITLE_AUTHENTICATION_ERROR = "Authentication failed while it is required for the request.";

    public static final String TITLE_AUTHORIZATION_ERROR = "You are not authorized for this request.";

    public static final String TITLE_UNSUPPORTED_OPERATION_ERROR = "The request is not supported.";

    public static final String TITLE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR = "The specific resource instance does not support the requested or required capability.";

    public static final String TITLE_DEVICE_AUTHORIZATION_ERROR = "Can't carry out the request as the device reports the configured user credentials are incorrect.";

    public static final String TITLE_DEVICE_INTERNAL_ERROR = "Can't carry out the request as device reported an error or responded in an unexpected way. Please try again and/or restart the device.";

    public static final String TITLE_DEVICE_OFFLINE_ERROR = "Can't carry out request as the device is offline.";

    public static final String TITLE_SERVER_OFFLINE_ERROR = "Can't reach server, request timeouted.";

    /**
     * All four fields are final and set once in the constructor, so an instance never changes
     * after it is created or thrown.
     */
    private final int _code;
    private final String _generalMessage;
    private final String _detailMessage;
    private final String _subcode;

    public MobileSdkError(int code, String generalMessage, String detailMessage, String subcode) {
        // The general message also becomes the Exception message, so getMessage returns the title
        // rather than the detail text.
        super(generalMessage);
        _code = code;
        _generalMessage = generalMessage;
        _detailMessage = detailMessage;
        _subcode = subcode;
    }

    public int getCode() {
        return _code;
    }

    public String getDetailMessage() {
        return _detailMessage;
    }

    public String getGeneralMessage() {
        return _generalMessage;
    }

    public String getSubcode() {
        return _subcode;
    }

    @Override
    public String toString() {
        // Joins code, title and detail with double colons. For example, code 14 gives "14::Can't
        // carry out request as the device is offline.::" followed by the detail. The subcode is
        // left out.
        return getCode() + "::" + getGeneralMessage() + "::" + getDetailMessage();
    }
}
