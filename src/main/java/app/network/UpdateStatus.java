/*
 * Update state strings in lower-case hyphenated form; compare them with equals, since they are
 * plain String constants.
 */
package app.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UpdateStatus {
    String UP_TO_DATE = "up-to-date";
    String UPGRADABLE = "upgradable";
    String UPGRADING = "upgrading";
    String UNKNOWN = "unknown";
}
