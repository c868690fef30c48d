/*
 * String values of an addition's overall status; the source-retained StringDef only lets lint
 * check assignments to annotated fields.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({AddStatus.Added, AddStatus.Failure, AddStatus.InProgress, AddStatus.Validated})
@Retention(RetentionPolicy.SOURCE)
public @interface AddStatus {
    String Added = "added";
    String Failure = "failure";
    String InProgress = "inProgress";
    String Validated = "validated";
}
