/*
 * HTTP status codes 200 (OK) and 500 (internal server error) as int constants.
 */
package app.task;

public @interface ResponseCode {
    int OK_CODE = 200;
    int SERVER_ERROR_CODE = 500;
}
