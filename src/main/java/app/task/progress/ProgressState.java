/*
 * String labels for progress stages; SOURCE retention drops the annotation type at compile time,
 * while the constants are inlined where used.
 */
package app.task.progress;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProgressState {
    String INITIALIZING = "Initializing";
    String RETRIEVING = "Retrieving";
    String GENERATING = "Generating";
    String SUCCESS = "Success";
    String ERROR = "Error";
}
