/*
 * Int constants for mobile setup modes; only source tools can check them, because the annotation
 * is dropped after compiling.
 */
package com.zenvalin.mobile_sdk.nubo.wizard.pair.configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MobileSetupOption {
	int NotAvailable = 0;
	int OwnSim = 1;
	int PinRequired = 2;
	int NuboSim = 3;
	int Unknown = -1;
}
