package com.norneno.domain.exception;

/**
 * The server reported an error the app does not know.
 */
public class UnknownException extends Exception {

    public UnknownException(final String message) {
        super(message);
    }
}
