/*
 * Maps server status codes to named outcomes, with each constant wrapping one integer exposed by
 * getStatusCode.
 */
package com.lordato.enums;

public enum ResponseCode {
    NONE(0), ACTION_COMPLETE(200), CSV_IMPORTED(205), SHOW_ERROR_MESSAGE(
            201), INVALID_ACCESS_TOKEN(101), PICK_UP_INCOMPLETE(410), BILLING_PLAN_EXPIRED(401), PARAMETER_MISSING(
            100), TASK_DELETED(501), AVAIBALITY_STATUS_CHANGED(210), REQUEST_ERROR(
            400), EXECUTION_ERROR(404), NETWORK_ERROR(
            411), PARSING_ERROR(413);

    private final int statusCode;

    private ResponseCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Scans in declaration order and returns the first constant with a matching code, or NONE when
     * nothing matches. For example, 200 gives ACTION_COMPLETE and an unlisted 302 gives NONE, so
     * callers never receive null.
     */
    public static ResponseCode fromStatusCode(int statusCode) {
        ResponseCode value = NONE;
        for (ResponseCode responseCode : values()) {
            if (responseCode.getStatusCode() == statusCode) {
                value = responseCode;
                break;
            }
        }
        return value;
    }
}
