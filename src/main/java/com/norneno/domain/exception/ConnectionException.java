package com.norneno.domain.exception;

/**
 * The app could not talk to the server: no connection, a timeout or a broken answer on the way.
 * The cause is the transport's own exception.
 */
public class ConnectionException extends Exception {

    public ConnectionException(final Throwable cause) {
        super(cause);
    }
}
