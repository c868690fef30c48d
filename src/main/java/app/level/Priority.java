/*
 * Priority levels as int constants from 0 to 3, ordered so a larger value is a higher level.
 */
package app.level;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Priority {
    int PRIORITY_NONE = 0;
    int PRIORITY_LOW = 1;
    int PRIORITY_MEDIUM = 2;
    int PRIORITY_HIGH = 3;
}
