package com.norneno.domain.exception;

/**
 * An error the server reports with its own text for the user; the message is that text.
 */
public class DebugErrorException extends Exception {

    public DebugErrorException(final String message) {
        super(message);
    }
}
