package com.norneno.domain.exception;

/**
 * The restaurant chain does not take orders through the app at the moment.
 */
public class ChainNotWorkException extends Exception {

    public ChainNotWorkException(final String message) {
        super(message);
    }
}
