package com.norneno.domain.exception;

/**
 * The restaurant does not take orders at this time.
 */
public class WorkTimeException extends Exception {

    public WorkTimeException(final String message) {
        super(message);
    }
}
