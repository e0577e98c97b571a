package com.norneno.domain.exception;

/**
 * The branch or district the app sent does not exist on the server.
 */
public class FindLocationException extends Exception {

    public FindLocationException(final String message) {
        super(message);
    }
}
