package com.norneno.domain.exception;

/**
 * The server no longer supports this version of the app.
 */
public class DeprecatedApiException extends Exception {

    public DeprecatedApiException(final String message) {
        super(message);
    }
}
