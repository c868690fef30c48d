/*
 * Provides two fixed environments, acceptance and production, each building its REST URL by
 * appending the version path to its host root and using the bare root for login; a static block
 * picks production as the default.
 */
package com.zenvalin.mobile_sdk.network_provider.environment;

/**
 * {@link Environments} defines the static {@link Environment}s
 */
public final class Environments {
    /**
     * Public and not final, so callers can reassign it; until then it holds production.
     */
    public static Environment DEFAULT_ENVIRONMENT;

    private final static String REST_V2 = "rest/v2.2/";

    private static Environment ACCEPTANCE_ENVIRONMENT_CM = new Environment() {
        private final static String BASE_URL = "https://acceptance.camera-service.example:443/";

        @Override
        public String getBaseUrl() {
            return BASE_URL + REST_V2;
        }

        @Override
        public String getLoginBaseUrl() {
            return BASE_URL;
        }
    };

    private static Environment PRODUCTION_ENVIRONMENT_CM = new Environment() {
        private final static String BASE_URL = "https://rest.camera-service.example:443/";

        @Override
        public String getBaseUrl() {
            return BASE_URL + REST_V2;
        }

        @Override
        public String getLoginBaseUrl() {
            return BASE_URL;
        }
    };

    static {
        // The field initializers above run first in textual order, so this never assigns null.
        DEFAULT_ENVIRONMENT = PRODUCTION_ENVIRONMENT_CM;
    }
}
