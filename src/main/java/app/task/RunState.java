/*
 * Three lifecycle label strings; with no @Retention the default CLASS retention applies.
 */
package app.task;

public @interface RunState {
    String CREATED = "Created";
    String RUNNING = "Running";
    String ENDED = "Ended";
}
