/*
 * String labels for connection types, stored as capitalised words rather than upper-case keys.
 */
package app.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NetworkType {
    String ETHERNET = "Ethernet";
    String WIFI = "Wifi";
    String MOBILE = "Mobile";
    String UNKNOWN = "Unknown";
}
