package com.norneno.domain.exception;

/**
 * The server has blocked this client.
 */
public class DeviceBlockedException extends Exception {

    public DeviceBlockedException(final String message) {
        super(message);
    }
}
