/*
 * Supplies the current access token that StreamerItemDecorator appends to media URLs.
 */
package com.zenvalin.mobile_sdk.token_provider;

public interface AccessTokenProvider {
    String getAccessToken();
}
