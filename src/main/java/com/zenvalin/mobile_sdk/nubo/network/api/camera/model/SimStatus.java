/*
 * Source-only annotation whose constants list the SIM status strings; it is dropped after
 * compilation. Each constant's value equals its own name.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SimStatus
{
    String Auto = "Auto";
    String Confirmed = "Confirmed";
    String Ignored = "Ignored";
    String PinRequired = "PinRequired";
    String Unconfirmed = "Unconfirmed";
    String OwnSimOldFirmware = "OwnSimOldFirmware";
}
