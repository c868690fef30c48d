/*
 * String values for CameraStatus.passwordStatus: verified, incorrect, unchecked, unknown,
 * resetting or a lookup error; the source-retained StringDef guides lint only.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({PasswordStatus.Incorrect, PasswordStatus.LookupError, PasswordStatus.Resetting, PasswordStatus.Unchecked, PasswordStatus.Unknown, PasswordStatus.Verified})
@Retention(RetentionPolicy.SOURCE)
public @interface PasswordStatus {
    String Incorrect = "incorrect";
    String LookupError = "lookupError";
    String Resetting = "resetting";
    String Unchecked = "unchecked";
    String Unknown = "unknown";
    String Verified = "verified";
}
