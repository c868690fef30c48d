/*
 * SIM status strings. NO_SIM_CARD contains spaces while the others are single camel-case words, so
 * any match must use the exact text.
 */
package app.sim;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SimState {
    String CONFIRMED = "Confirmed";
    String UNCONFIRMED = "Unconfirmed";
    String AUTO = "Auto";
    String PIN_REQUIRED = "PinRequired";
    String IGNORED = "Ignored";
    String OWN_SIM_OLD_FIRMWARE = "OwnSimOldFirmware";
    String NO_SIM_CARD = "No SIM Card";
}
