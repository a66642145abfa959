package com.lordato.retrofit2;

/**
 * A failed request: the reply's status (see enums.ResponseCode) and the message to show.
 */
public class ApiError {

    private final int statusCode;
    private final String message;

    public ApiError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return statusCode + ": " + message;
    }
}
