package com.norneno.domain.exception;

/**
 * The server already knows this client, so it cannot be registered again.
 */
public class ClientExistException extends Exception {

    public ClientExistException(final String message) {
        super(message);
    }
}
