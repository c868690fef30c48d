/*
 * Lets an object receive the AccessTokenProvider it reads tokens from.
 */
package com.zenvalin.mobile_sdk.token_provider;

public interface AccessTokenProtocol {
    void setProvider(AccessTokenProvider provider);
}
