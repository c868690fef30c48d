package com.zenvalin.mobile_sdk.network_provider.environment;

/**
 * {@link Environment} represents either an Acceptance or a Production
 * environment which the Mobile SDK will connect to.
 */
public interface Environment {
    /**
     * Gets the base url for the environment.
     *
     * @return the base url for the specific environment.
     */
    String getBaseUrl();

    /**
     * Gets the login base URL for the environment.
     *
     * @return Returns the login base URL for the environment.
     */
    String getLoginBaseUrl();
}
