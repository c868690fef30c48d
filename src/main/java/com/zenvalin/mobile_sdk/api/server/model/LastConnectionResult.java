/*
 * String values of a camera's last connection attempt, as found in
 * CameraStatus.lastConnectionResult: an error, no attempt yet, or success; the StringDef guides
 * lint only.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({LastConnectionResult.ErrorOnConnect, LastConnectionResult.NeverConnected, LastConnectionResult.SuccessfulConnection})
@Retention(RetentionPolicy.SOURCE)
public @interface LastConnectionResult {
    String ErrorOnConnect = "errorOnConnect";
    String NeverConnected = "neverConnected";
    String SuccessfulConnection = "successfulConnection";
}
