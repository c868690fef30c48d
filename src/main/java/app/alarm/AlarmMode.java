/*
 * String constants naming the alarm modes; with SOURCE retention the annotation type does not
 * survive compilation.
 */
package app.alarm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlarmMode {
    String ARMED = "ARMED";
    String SILENT = "SILENT";
    String DISARMED = "DISARMED";
    String PRIVATE = "PRIVATE";
    String CUSTOM = "CUSTOM";
}
