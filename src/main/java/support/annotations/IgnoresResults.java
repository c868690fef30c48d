package support.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that starts work whose results it does not wait for.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IgnoresResults {
}
