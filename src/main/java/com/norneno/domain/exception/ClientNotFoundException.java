package com.norneno.domain.exception;

/**
 * The server does not know the client id the app sent.
 */
public class ClientNotFoundException extends Exception {

    public ClientNotFoundException(final String message) {
        super(message);
    }
}
