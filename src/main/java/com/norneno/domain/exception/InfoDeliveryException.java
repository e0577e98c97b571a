package com.norneno.domain.exception;

/**
 * The server has no delivery terms for the chosen branch and district.
 */
public class InfoDeliveryException extends Exception {

    public InfoDeliveryException(final String message) {
        super(message);
    }
}
