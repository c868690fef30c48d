/*
 * String values for the detail of an addition status. One means no detail, and the rest name a
 * failed check such as credential setup or validation, device identification, local URL
 * validation, connection, being online, or an unsupported model. The StringDef is source-retained,
 * so it guides lint only and does not limit what Gson stores.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({AddSubStatus.None, AddSubStatus.CredentialSetupFailed, AddSubStatus.CredentialValidationFailed,
        AddSubStatus.DeviceIdentificationFailed, AddSubStatus.LocalUrlValidationFailed, AddSubStatus.NotConnected,
        AddSubStatus.NotOnline, AddSubStatus.UnsupportedModel})
@Retention(RetentionPolicy.SOURCE)
public @interface AddSubStatus {
    String None = "none";
    String CredentialSetupFailed = "credentialSetupFailed";
    String CredentialValidationFailed = "credentialValidationFailed";
    String DeviceIdentificationFailed = "deviceIdentificationFailed";
    String LocalUrlValidationFailed = "localUrlValidationFailed";
    String NotConnected = "notConnected";
    String NotOnline = "notOnline";
    String UnsupportedModel = "unsupportedModel";
}
