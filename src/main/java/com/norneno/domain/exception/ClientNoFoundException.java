package com.norneno.domain.exception;

/**
 * The server does not know the client id the app sent.
 */
public class ClientNoFoundException extends Exception {

    public ClientNoFoundException(final String message) {
        super(message);
    }
}
